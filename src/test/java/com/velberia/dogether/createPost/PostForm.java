package com.velberia.dogether.createPost;

import static com.velberia.dogether.TestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.TimePicker;

import com.velberia.dogether.R;
import com.velberia.dogether.TestSupport;
import com.velberia.dogether.createPost.activities.CreatePostActivity;

import org.robolectric.RuntimeEnvironment;

/** The post form (CreatePostActivity) as a user fills it: its fields, the location picker's answer, the date and time pickers, the category menu. */
public final class PostForm {

    private PostForm() {
    }

    /** The form, open as a todo: fills its title, place, date, time (24-hour) and category and taps publish. */
    public static void publishTodo(CreatePostActivity screen, String title, int year, int month, int day, int hour, int minute) {
        assertFalse(screen.isFinishing());
        assertEquals("Post todo to public", ((TextView) screen.findViewById(R.id.create_todo_experience_title)).getText().toString());
        RecyclerView form = screen.findViewById(R.id.create_experience_recycler_view);
        ((EditText) field(form, R.id.create_post_title_text)).setText(title);
        pickLocation(screen, form, "Red Rocks", 39.66, -105.2);
        pickDate(screen, form, year, month, day);
        pickTime(screen, form, hour, minute);
        pickCategory(form, 4, "Sports");
        click(screen.findViewById(R.id.create_todo_accept_button));
    }

    public static View field(RecyclerView form, int id) {
        return laidOut(form).findViewHolderForAdapterPosition(0).itemView.findViewById(id);
    }

    /** The list after a layout pass, so its rows show the adapter's latest data. */
    public static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    public static void pickLocation(Activity screen, RecyclerView form, String place, double lat, double lng) {
        click(field(form, R.id.create_post_at_text));
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("results", place).putExtra("lat", lat).putExtra("lng", lng));
        idle();
    }

    public static void pickDate(Activity screen, RecyclerView form, int year, int month, int day) {
        click(field(form, R.id.create_post_on_date_text));
        confirmDate(screen.getFragmentManager(), year, month, day);
    }

    public static void confirmDate(android.app.FragmentManager fragments, int year, int month, int day) {
        AlertDialog dialog = shownPicker(fragments, "DatePickerDialog");
        ((DatePicker) find(dialog.getWindow().getDecorView(), DatePicker.class)).updateDate(year, month, day);
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        idle();
    }

    public static void pickTime(Activity screen, RecyclerView form, int hour, int minute) {
        click(field(form, R.id.create_post_on_time_text));
        confirmTime(screen.getFragmentManager(), hour, minute);
    }

    @SuppressWarnings("deprecation")
    public static void confirmTime(android.app.FragmentManager fragments, int hour, int minute) {
        AlertDialog dialog = shownPicker(fragments, "TimePickerDialog");
        TimePicker picker = find(dialog.getWindow().getDecorView(), TimePicker.class);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        idle();
    }

    private static AlertDialog shownPicker(android.app.FragmentManager fragments, String tag) {
        fragments.executePendingTransactions();
        idle();
        return (AlertDialog) ((android.app.DialogFragment) fragments.findFragmentByTag(tag)).getDialog();
    }

    public static void pickCategory(RecyclerView form, int id, String name) {
        View category = field(form, R.id.create_post_category_text);
        click(category);
        pickMenuItem((android.support.v7.widget.PopupMenu.OnMenuItemClickListener) form.findViewHolderForAdapterPosition(0), id, name);
    }

    /** What the category popup does when an item is tapped: the item goes to the screen's listener. */
    public static void pickMenuItem(android.support.v7.widget.PopupMenu.OnMenuItemClickListener listener, int id, String title) {
        Context app = RuntimeEnvironment.getApplication();
        MenuItem item = new PopupMenu(app, new View(app)).getMenu().add(1, id, id, title);
        listener.onMenuItemClick(item);
        idle();
    }

    /** Taps a view and lets what it started run (the bound click listeners take one tap per looper turn). */
    public static void click(View view) {
        view.performClick();
        idle();
    }

    /** Runs the main looper's due tasks, moving its clock on a little for the screens' click delays. */
    static void idle() {
        TestSupport.idle(100);
    }
}
