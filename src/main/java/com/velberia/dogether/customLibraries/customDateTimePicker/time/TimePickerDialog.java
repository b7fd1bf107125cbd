/*
 * Wraps a RadialPickerLayout in an AlertDialog held by a DialogFragment. newInstance stores the
 * listener and starting time, and the setters store limits, theme, vibration and accent colour in
 * fields. onCreateDialog copies those fields into a new picker, so setters called after the dialog
 * is built do not reach it, except the accent colour, which is applied in onStart. OK reads the
 * clamped time from the picker and splits it into hour, minute and second for the listener. Cancel
 * and back both end in onCancel, which forwards to the cancel listener.
 */
package com.velberia.dogether.customLibraries.customDateTimePicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;

/**
 * A time picker dialog. The picked time goes to OnTimeSetListener when the user confirms it;
 * cancelling reaches the listener set with setOnCancelListener. Shown with a framework
 * FragmentManager.
 */
public class TimePickerDialog extends DialogFragment {

    private OnTimeSetListener callback;
    private DialogInterface.OnCancelListener onCancelListener;

    private int initialHour;
    private int initialMinute;
    private boolean is24HourMode;
    /**
     * Seconds of the day; NO_LIMIT (-1) means that side is open, and RadialPickerLayout clamps the
     * shown and returned time to these.
     */
    private int minTime = RadialPickerLayout.NO_LIMIT;
    private int maxTime = RadialPickerLayout.NO_LIMIT;
    private boolean themeDark = false;
    private boolean vibrate = true;
    private Integer accentColor = null;

    private RadialPickerLayout timePicker;

    public TimePickerDialog() {
        // Required empty public constructor
    }

    /**
     * The only place the callback is set, and nothing here writes it to a Bundle, so an instance
     * rebuilt through the empty constructor has a null callback and is closed in onCreate.
     */
    public static TimePickerDialog newInstance(OnTimeSetListener callback, int hourOfDay,
                                               int minute, boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.callback = callback;
        dialog.initialHour = hourOfDay;
        dialog.initialMinute = minute;
        dialog.is24HourMode = is24HourMode;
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

    /** The earliest time that can be picked. */
    public void setMinTime(int hour, int minute, int second) {
        // Not range-checked: setMinTime(8, 30, 15) gives 30615, and setMinTime(25, 0, 0) gives
        // 90000, past the end of a day.
        minTime = hour * 3600 + minute * 60 + second;
    }

    /** The latest time that can be picked. */
    public void setMaxTime(int hour, int minute, int second) {
        maxTime = hour * 3600 + minute * 60 + second;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    @Override
    @SuppressWarnings("deprecation")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        timePicker = new RadialPickerLayout(getActivity());
        // A fresh picker is built on each dialog creation, so the current field values are what it
        // starts with.
        timePicker.initialize(initialHour, initialMinute, is24HourMode, minTime, maxTime, vibrate);

        return new AlertDialog.Builder(getActivity(), themeDark
                ? AlertDialog.THEME_DEVICE_DEFAULT_DARK : AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setView(timePicker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        notifyOnTimeSet();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel() rather than dismiss() makes the fragment's onCancel run, so
                        // this button and the back key reach the same listener.
                        dialog.cancel();
                    }
                })
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The buttons exist only once the dialog has been shown, which is why the colour is set
        // here and getButton may still return null.
        if (accentColor != null && getDialog() instanceof AlertDialog) {
            AlertDialog dialog = (AlertDialog) getDialog();
            for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                Button button = dialog.getButton(which);
                if (button != null) button.setTextColor(accentColor);
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (onCancelListener != null) onCancelListener.onCancel(dialog);
    }

    private void notifyOnTimeSet() {
        if (callback == null) return;
        int time = timePicker.getSelectedTime();
        // A limit's seconds survive here: with minTime 30615 and 8:00 shown, time is 30615, giving
        // 30615 / 3600 = 8, 30615 / 60 % 60 = 30 and 30615 % 60 = 15.
        callback.onTimeSet(timePicker, time / 3600, time / 60 % 60, time % 60);
    }

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second);
    }
}
