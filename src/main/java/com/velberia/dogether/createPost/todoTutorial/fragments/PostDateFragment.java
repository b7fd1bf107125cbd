package com.velberia.dogether.createPost.todoTutorial.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.velberia.dogether.R;
import com.velberia.dogether.createPost.data.CreatePostState;
import com.velberia.dogether.createPost.todoTutorial.TodoTutorialActivity;
import com.velberia.dogether.customLibraries.customDateTimePicker.date.DatePickerDialog;
import com.velberia.dogether.customLibraries.customDateTimePicker.time.RadialPickerLayout;
import com.velberia.dogether.customLibraries.customDateTimePicker.time.TimePickerDialog;

import java.util.Calendar;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.format.DateTimeFormat;

public class PostDateFragment extends Fragment implements DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener {

    @BindView(R.id.todo_tutorial_text_field)
    TextView dateTextField;

    @BindView(R.id.todo_tutorial_text_field_2)
    TextView timeTextField;

    /**
     * Set in onViewCreated and released in onDestroyView. The bound text fields are null after
     * that.
     */
    Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_todo_tutorial_date, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        // Keeps a tap on the date field from taking focus, so the tap goes straight to pickDate.
        dateTextField.setFocusable(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick(R.id.todo_tutorial_text_field)
    void pickDate() {
        // When now.getHourOfDay() is 23 or more, both the initial day and the minimum date use now.plusDays(1)
        // instead of now, so the initial day is always selectable.
        DateTime now = new DateTime();
        // The month is passed zero-based (getMonthOfYear() - 1), and onDateSet adds the 1 back
        // when it builds its date string.
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                this, now.getYear(), now.getMonthOfYear() - 1, (now.getHourOfDay() >= 23) ? now.plusDays(1).getDayOfMonth() : now.getDayOfMonth()
        );
        dpd.setThemeDark(true);
        dpd.setAccentColor(getResources().getColor(R.color.colorPrimary));
        dpd.setYearRange(1900, 2100);
        dpd.setMinDate((now.getHourOfDay() >= 23) ? now.plusDays(1).toCalendar(Locale.getDefault()) : now.toCalendar(Locale.getDefault()));
        dpd.show(getActivity().getFragmentManager(), "DatePickerDialog");
    }

    @OnClick(R.id.todo_tutorial_text_field_2)
    void pickTime() {
        DateTime now = new DateTime();
        // The picker opens one hour ahead of now, keeping the current minute. For example, 14:35
        // opens on 15:35, and 23:35 wraps to 00:35.
        TimePickerDialog tpd = TimePickerDialog.newInstance(this, now.plusHours(1).getHourOfDay(), now.getMinuteOfHour(), false);
        tpd.setThemeDark(true);
        tpd.setAccentColor(getTutorialActivity().getResources().getColor(R.color.colorPrimary));

        // Limit the selectable time when the chosen date is today
        if (!CreatePostState.dateText.equals("")) {
            // Past event: if 00:01 on the saved date is not after now, the date is today or
            // earlier, so times later than now are blocked.
            if (CreatePostState.isPastEvent && !DateTime
                    .parse(CreatePostState.date, DateTimeFormat.forPattern("dd/MM/YYYY")).plusMinutes(1).isAfterNow()) {
                tpd.setMaxTime(now.getHourOfDay(), now.getMinuteOfHour(), now.getSecondOfMinute());
            } else if (!CreatePostState.isPastEvent && Days.daysBetween(
                    new DateTime().withTimeAtStartOfDay(),
                    DateTime.parse(CreatePostState.date, DateTimeFormat.forPattern("dd/MM/YYYY"))
            ).getDays() < 1) {
                tpd.setMinTime(now.getHourOfDay(), now.getMinuteOfHour(), now.getSecondOfMinute());
            }
        }
        tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                Log.d("TimePicker", "Dialog was cancelled");
            }
        });
        tpd.show(getTutorialActivity().getFragmentManager(), "TimePickerDialog");
    }

    private TodoTutorialActivity getTutorialActivity() {
        return (TodoTutorialActivity) getActivity();
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth, Calendar endtime) {
        // Day, 1-based month and year are joined with spaces. For example, dayOfMonth 5 and
        // monthOfYear 2 become day 5 of month 3.
        String date = dayOfMonth + " " + (monthOfYear + 1) + " " + year;
        DateTime dt = DateTime.parse(date, DateTimeFormat.forPattern("dd MM YYYY"));
        // dateText is the display form with the full month name. date is the dd/MM form that
        // pickTime parses back.
        CreatePostState.dateText = dt.toString("dd MMMMM YYYY");
        CreatePostState.date = dt.toString("dd/MM/YYYY");

        dateTextField.setText(CreatePostState.dateText);
        // Setting a date completes the page, while onTimeSet never touches pageCompletion.
        getTutorialActivity().nextButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        getTutorialActivity().pageCompletion.put(this.getClass(), true);

        // Clear a previously chosen time that no longer fits the new date
        if(!CreatePostState.timeText.equals("")) {
            // Combines the new date string with the saved 12-hour display time, so the comparison
            // with now uses the newly chosen day.
            DateTime timePoint = DateTime.parse(date + " " + CreatePostState.timeText, DateTimeFormat.forPattern("dd MM YYYY hh:mm aa"));
            // A past event may not land in the future, and an upcoming one may not land in the
            // past. Either mismatch empties timeText and the time field.
            if (CreatePostState.isPastEvent && timePoint.isAfterNow()) {
                CreatePostState.timeText = "";
                timeTextField.setText(CreatePostState.timeText);
            } else if (!CreatePostState.isPastEvent && timePoint.isBeforeNow()) {
                CreatePostState.timeText = "";
                timeTextField.setText(CreatePostState.timeText);
            }
        }
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
        String time = hourOfDay + "/" + minute + "/" + second;
        // The numbers are joined with slashes and parsed as a 24-hour time. Only the time of day
        // is read back out below.
        DateTime dt = DateTime.parse(time, DateTimeFormat.forPattern("HH/mm/ss"));
        // timeText is the 12-hour display form that onDateSet parses again, and time is the
        // 24-hour form. For example, hour 15 and minute 5 give 03:05 with its AM/PM marker, and
        // 15:05.
        CreatePostState.timeText = dt.toString("hh:mm aa");
        CreatePostState.time = dt.toString("HH:mm");

        timeTextField.setText(CreatePostState.timeText);
    }

}
