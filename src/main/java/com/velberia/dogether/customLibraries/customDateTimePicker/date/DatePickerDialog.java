package com.velberia.dogether.customLibraries.customDateTimePicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.widget.Button;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * A date picker dialog on Android's own DatePicker, kept within a year range and an optional
 * earliest and latest date. The picked date goes to OnDateSetListener when the user confirms
 * it. Months are zero-based, as in Calendar. Shown with a framework FragmentManager.
 */
public class DatePickerDialog extends DialogFragment implements DatePicker.OnDateChangedListener {

    private OnDateSetListener callback;

    private int initialYear;
    private int initialMonth;
    private int initialDay;
    private int minYear = 1900;
    private int maxYear = 2100;
    private Calendar minDate;
    private Calendar maxDate;
    private boolean themeDark = false;
    private boolean vibrate = true;
    private Integer accentColor = null;

    private DatePicker datePicker;

    public DatePickerDialog() {
        // Required empty public constructor
    }

    public static DatePickerDialog newInstance(OnDateSetListener callback, int year,
                                               int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.callback = callback;
        dialog.initialYear = year;
        dialog.initialMonth = monthOfYear;
        dialog.initialDay = dayOfMonth;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (e.g. on rotation) without the listener: close instead of
        // showing a picker whose OK does nothing.
        if (callback == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    public void setAccentColor(int color) {
        accentColor = color;
    }

    public void setThemeDark(boolean dark) {
        themeDark = dark;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    /** Only dates from the first day of minYear to the last day of maxYear can be picked. */
    public void setYearRange(int minYear, int maxYear) {
        this.minYear = minYear;
        this.maxYear = maxYear;
    }

    /** The earliest date that can be picked. */
    public void setMinDate(Calendar calendar) {
        minDate = calendar;
    }

    /** The latest date that can be picked. */
    public void setMaxDate(Calendar calendar) {
        maxDate = calendar;
    }

    @Override
    @SuppressWarnings("deprecation")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        datePicker = new DatePicker(getActivity());
        datePicker.init(initialYear, initialMonth, initialDay, this);
        applyLimits();

        return new AlertDialog.Builder(getActivity(), themeDark
                ? AlertDialog.THEME_DEVICE_DEFAULT_DARK : AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setView(datePicker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        notifyOnDateSet();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .create();
    }

    /**
     * The year range and the min and max dates together: the later of the two lower limits and
     * the earlier of the two upper ones.
     */
    private void applyLimits() {
        Calendar lower = Calendar.getInstance();
        lower.clear();
        lower.set(minYear, Calendar.JANUARY, 1);
        if (minDate != null && minDate.after(lower)) lower = minDate;

        Calendar upper = Calendar.getInstance();
        upper.clear();
        upper.set(maxYear, Calendar.DECEMBER, 31, 23, 59, 59);
        if (maxDate != null && maxDate.before(upper)) upper = maxDate;

        if (!lower.after(upper)) {
            datePicker.setMinDate(lower.getTimeInMillis());
            datePicker.setMaxDate(upper.getTimeInMillis());
        }
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        if (vibrate) view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (accentColor != null && getDialog() instanceof AlertDialog) {
            AlertDialog dialog = (AlertDialog) getDialog();
            for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                Button button = dialog.getButton(which);
                if (button != null) button.setTextColor(accentColor);
            }
        }
    }

    private void notifyOnDateSet() {
        if (callback == null) return;
        datePicker.clearFocus();
        int year = datePicker.getYear();
        int month = datePicker.getMonth();
        int day = datePicker.getDayOfMonth();
        Calendar picked = Calendar.getInstance();
        picked.clear();
        picked.set(year, month, day);
        callback.onDateSet(this, year, month, day, picked);
    }

    public interface OnDateSetListener {
        /** The last argument is the picked day as a Calendar, at its start. */
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth, Calendar date);
    }
}
