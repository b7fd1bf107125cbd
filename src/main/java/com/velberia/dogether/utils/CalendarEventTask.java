package com.velberia.dogether.utils;

import android.os.AsyncTask;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.calendar.Calendar;
import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.EventDateTime;
import com.velberia.dogether.dogetherHome.interfaces.ApiErrorCallback;
import com.velberia.dogether.dogetherHome.interfaces.CalendarEventCallback;
import com.velberia.dogether.hive.Post;

import org.joda.time.format.DateTimeFormat;

import java.util.Date;

/**
 * Adds a post to the chosen account's Google Calendar as an event: the post's title, its place
 * and its date and time (a post with a date and no time is an all-day event). The Calendar
 * client is pointed at the app's server through its root URL. Success reports a message to the
 * CalendarEventCallback; a failure (no account, refused authorization, no Play services, an
 * HTTP error) goes to the ApiErrorCallback.
 */
public class CalendarEventTask extends AsyncTask<Post, Void, String> {

    private static final long ONE_HOUR = 60 * 60 * 1000;

    private final Calendar service;
    private final CalendarEventCallback callback;
    private final ApiErrorCallback errorCallback;
    private Exception error;

    public CalendarEventTask(GoogleAccountCredential credential, CalendarEventCallback callback, ApiErrorCallback errorCallback) {
        this.callback = callback;
        this.errorCallback = errorCallback;
        service = new Calendar.Builder(AndroidHttp.newCompatibleTransport(), JacksonFactory.getDefaultInstance(), credential)
                .setRootUrl(AppUtils.getServerUrl() + "/")
                .setApplicationName("Dogether")
                .build();
    }

    @Override
    protected String doInBackground(Post... posts) {
        try {
            Post post = posts[0];
            if (post.getActivityOnDate() == null || post.getActivityOnDate().equals("")) {
                return "You can add calendar event once the date of the todo is set.";
            }
            Event event = new Event()
                    .setSummary(post.getTitle())
                    .setLocation(post.getFormattedAddress())
                    .setDescription(post.getDescription());
            // the stored forms, as the feeds read the date and the form shows the time
            if (post.getActivityOnTime() == null || post.getActivityOnTime().equals("")) {
                String date = DateTimeFormat.forPattern("dd#MMM''yy#EEE").parseDateTime(post.getActivityOnDate()).toString("yyyy-MM-dd");
                event.setStart(new EventDateTime().setDate(new DateTime(date)));
                event.setEnd(new EventDateTime().setDate(new DateTime(date)));
            } else {
                Date start = DateTimeFormat.forPattern("dd#MMM''yy#EEE hh:mm a")
                        .parseDateTime(post.getActivityOnDate() + " " + post.getActivityOnTime()).toDate();
                event.setStart(new EventDateTime().setDateTime(new DateTime(start)));
                event.setEnd(new EventDateTime().setDateTime(new DateTime(start.getTime() + ONE_HOUR)));
            }
            service.events().insert("primary", event).execute();
            return "Event added to your calendar successfully.";
        } catch (Exception e) {
            e.printStackTrace();
            error = e;
        }
        cancel(true);
        return null;
    }

    @Override
    protected void onPostExecute(String message) {
        callback.showMessage(message);
    }

    @Override
    protected void onCancelled() {
        errorCallback.onError(error);
    }
}
