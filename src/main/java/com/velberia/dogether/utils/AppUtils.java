package com.velberia.dogether.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.velberia.dogether.BuildConfig;
import com.velberia.dogether.dogetherHome.models.TaggedUser;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's shared helpers: the logged-in user, the network, the server's addresses and headers,
 * leaving a session that the server refused, screen sizes, the keyboard, short messages, and the
 * mentions in comments. A mention is sent as "@[id:name]" and shown as the name in bold.
 */
public final class AppUtils {

    public static final long CLICK_DELAY = 300;
    public static final long BACK_PRESS_DELAY = 300;
    public static final long DIALOG_DELAY = 300;
    public static final long LOAD_MORE_DELAY = 500;
    public static final long DELAY_MILLIS = 300;
    public static final long AUTO_REFRESH_INTERVAL = 30 * 60 * 1000L;
    public static final long FEEDS_EXPIRY_INTERVAL = 30 * 60 * 1000L;
    public static final long SESSION_TIMEOUT = 30 * 60 * 1000L;

    public static final String IMAGE_DIRECTORY =
            new File(Environment.getExternalStorageDirectory(), "Dogether").getPath();

    public static final String CONTENT_URL = getServerUrl() + "/app";
    public static final String IMAGE_URL = getServerUrl() + "/app/invite.png";
    public static final String INVITE_APP_LINK = CONTENT_URL;
    public static final String INVITE_IMAGE_URL = IMAGE_URL;
    public static final String SHARE_APP_MESSAGE = "Let's do things together. Join me on Dogether: " + CONTENT_URL;
    /** Splits a deep link into the site and the path after it. */
    public static final String DEEP_LINK_SEPARATOR = "\\.[a-z]+/";

    public static final RetryPolicy retryPolicy = new DefaultRetryPolicy(30000, 0, 1f);

    /** The profile shown last; -1 when none. */
    public static int currentUserId = -1;

    private static final int REQUEST_GOOGLE_PLAY_SERVICES = 1002;

    private static final Pattern MENTION = Pattern.compile("@\\[(\\d+):([^\\]]*)\\]");
    private static final Pattern MENTION_QUERY = Pattern.compile("@([^@\\s\\[\\]]*)$");
    private static final Pattern BOLD = Pattern.compile("<b>(.*?)</b>");

    private AppUtils() {
    }

    /** The server's base address: the system property dogether.server, else the build's. */
    public static String getServerUrl() {
        return System.getProperty("dogether.server", BuildConfig.SERVER_URL);
    }

    public static String getCreatePostUrl() {
        return getServerUrl() + "/posts";
    }

    public static String getProfileUrl(long userId) {
        return getServerUrl() + "/users/" + userId + "/profile";
    }

    public static String getNotificationsUrl() {
        return getServerUrl() + "/notifications";
    }

    public static String getFollowRequestUrl(long userId) {
        return getServerUrl() + "/users/me/follow_requests/" + userId;
    }

    public static String getUserUrl(long userId, boolean withPosts, Context context) {
        return getServerUrl() + "/users/" + userId + (withPosts ? "/profile" : "");
    }

    public static String getLeaveChatUrl(long chatId) {
        return getServerUrl() + "/chats/" + chatId + "/members/me";
    }

    /** A group is left; a one-to-one chat is deleted. */
    public static String getDeleteChatUrl(long chatId, boolean isGroup) {
        return isGroup ? getLeaveChatUrl(chatId) : getServerUrl() + "/chats/" + chatId;
    }

    public static String getAccessToken(Context context) {
        return SessionManager.getInstance(context).getAuthToken();
    }

    /** The headers of a request made for the logged-in user. */
    public static Map<String, String> getHeaders(Context context) {
        Map<String, String> headers = new HashMap<>();
        String token = getAccessToken(context);
        if (token != null) {
            headers.put("Authorization", "Token " + token);
        }
        return headers;
    }

    /** The id of the logged-in user, 0 when logged out. */
    public static long getUserId(Context context) {
        String userId = SessionManager.getInstance(context).getUserId();
        return userId == null || userId.isEmpty() ? 0 : Long.parseLong(userId);
    }

    /** Leaves a session that the server no longer accepts: forgets it and opens the login. */
    public static void logout(Context context) {
        SessionManager.getInstance(context).clear();
        Intent intent = new Intent();
        intent.setClassName(context, "com.velberia.dogether.signUp.activities.LoginActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void handleServiceUnavailable(Context context) {
        Toast.makeText(context, "The service is unavailable. Please try again later.", Toast.LENGTH_LONG).show();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean isGooglePlayServicesAvailable(Context context) {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /** Tells the user about a Google Play services error. */
    public static void showPlayServicesErrorDialog(int errorCode, Activity activity) {
        GoogleApiAvailability.getInstance().getErrorDialog(activity, errorCode, REQUEST_GOOGLE_PLAY_SERVICES).show();
    }

    /** Files are shared through a FileProvider from Android 7. */
    public static boolean shouldUseFileProvider() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static Executor getExecutor() {
        return AsyncTask.THREAD_POOL_EXECUTOR;
    }

    /** The click id of the install referrer the app was installed through, or null. */
    public static String getClickMomentId(Context context) {
        String referrer = SessionManager.getInstance(context).getReferrerUri();
        return referrer == null ? null : Uri.parse("?" + referrer).getQueryParameter("clickid");
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The device's first IPv4 address that isn't a loopback, or null. */
    public static String getIpAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Drawable getDrawable(Context context, int resourceId) {
        return ContextCompat.getDrawable(context, resourceId);
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidthDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.round(metrics.widthPixels / metrics.density);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** How far a post's bottom sheet opens at first. */
    public static float getPeekHeight(Context context) {
        return getScreenHeight(context) * 0.65f;
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Context context, EditText editText) {
        editText.requestFocus();
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showNoInternetMessage(Context context) {
        Toast.makeText(context, "No internet connection.", Toast.LENGTH_SHORT).show();
    }

    public static void showDoersOnlyMessage(Context context, boolean isTodo) {
        Toast.makeText(context, "Only the " + (isTodo ? "doers" : "people") + " of this "
                + (isTodo ? "todo" : "experience") + " can comment.", Toast.LENGTH_SHORT).show();
    }

    public static void showCommentingDisabledMessage(Context context) {
        Toast.makeText(context, "Commenting is disabled for your account.", Toast.LENGTH_SHORT).show();
    }

    public static void showPostCreateDisabled(Context context) {
        Toast.makeText(context, "Creating posts is disabled for your account.", Toast.LENGTH_LONG).show();
    }

    // Mentions. Sent as "@[id:name]", edited and shown as "<b>name</b>".

    public static boolean containsMentions(String text) {
        return text != null && MENTION.matcher(text).find();
    }

    /** The users mentioned in a message. */
    public static List<TaggedUser> getMentionedUsers(String text) {
        List<TaggedUser> users = new ArrayList<>();
        Matcher matcher = MENTION.matcher(text == null ? "" : text);
        while (matcher.find()) {
            TaggedUser user = new TaggedUser();
            user.setId(Long.parseLong(matcher.group(1)));
            user.setName(matcher.group(2));
            users.add(user);
        }
        return users;
    }

    /** The message with each mention as the bare name. */
    public static String getMentionDisplayText(String text) {
        return MENTION.matcher(text).replaceAll("$2");
    }

    /** The message with each mention as the name in bold markup. */
    public static String formatMessage(String text) {
        return text == null ? null : MENTION.matcher(text).replaceAll("<b>$2</b>");
    }

    /** The message as plain text, each mention as the bare name. */
    public static String getPlainText(String text) {
        return text == null ? null : getMentionDisplayText(text).replaceAll("<.*?>", "");
    }

    /** Whether the text ends in an "@" being typed, which starts a search for users to tag. */
    public static boolean hasMentionQuery(String text) {
        return text != null && MENTION_QUERY.matcher(text).find();
    }

    /** What was typed after the last "@". */
    public static String getMentionQuery(String text) {
        Matcher matcher = MENTION_QUERY.matcher(text == null ? "" : text);
        return matcher.find() ? matcher.group(1) : "";
    }

    /** The text with the parts in bold markup set in the typeface, and the markup removed. */
    public static CharSequence buildMentionText(String markedUpText, Context context, List<TaggedUser> taggedUsers,
                                                Typeface typeface) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        Matcher matcher = BOLD.matcher(markedUpText);
        int last = 0;
        while (matcher.find()) {
            builder.append(markedUpText, last, matcher.start());
            int start = builder.length();
            builder.append(matcher.group(1));
            builder.setSpan(new TypefaceSpan(typeface), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            last = matcher.end();
        }
        builder.append(markedUpText, last, markedUpText.length());
        return builder;
    }

    /** A comment as shown: the mentioned users' names set in the typeface. */
    public static CharSequence linkMentions(String formattedText, Context context, List<TaggedUser> mentions,
                                            Typeface typeface) {
        return buildMentionText(formattedText == null ? "" : formattedText, context, mentions, typeface);
    }

    private static class TypefaceSpan extends MetricAffectingSpan {

        private final Typeface typeface;

        TypefaceSpan(Typeface typeface) {
            this.typeface = typeface;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            apply(paint);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            apply(paint);
        }

        private void apply(TextPaint paint) {
            if (typeface != null) {
                paint.setTypeface(typeface);
            } else {
                paint.setFakeBoldText(true);
            }
        }
    }
}
