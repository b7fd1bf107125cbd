package com.velberia.dogether.customLibraries.customDateTimePicker.time;

import android.content.Context;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.widget.FrameLayout;
import android.widget.TimePicker;

/**
 * The clock face of TimePickerDialog: Android's own TimePicker, kept between an optional earliest
 * and latest time of the day. It is handed to OnTimeSetListener.onTimeSet.
 */
public class RadialPickerLayout extends FrameLayout implements TimePicker.OnTimeChangedListener {

    static final int NO_LIMIT = -1;

    private TimePicker timePicker;
    /** Limits in seconds of the day, or NO_LIMIT. */
    private int minTime = NO_LIMIT;
    private int maxTime = NO_LIMIT;
    private boolean vibrate = true;
    private boolean adjusting = false;

    public RadialPickerLayout(Context context) {
        super(context);
        init(context);
    }

    public RadialPickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        timePicker = new TimePicker(context);
        addView(timePicker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                android.view.Gravity.CENTER));
    }

    @SuppressWarnings("deprecation")
    void initialize(int hourOfDay, int minute, boolean is24HourMode, int minTime, int maxTime,
                    boolean vibrate) {
        this.minTime = minTime;
        this.maxTime = maxTime;
        this.vibrate = vibrate;
        timePicker.setOnTimeChangedListener(null);
        timePicker.setIs24HourView(is24HourMode);
        timePicker.setCurrentHour(hourOfDay);
        timePicker.setCurrentMinute(minute);
        timePicker.setOnTimeChangedListener(this);
        // The first time shown already keeps to the limits.
        keepWithinLimits();
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        if (adjusting) return;
        if (vibrate) performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        keepWithinLimits();
    }

    /** Moves the shown time back inside the limits, to the minute. */
    @SuppressWarnings("deprecation")
    private void keepWithinLimits() {
        int shown = (timePicker.getCurrentHour() * 60 + timePicker.getCurrentMinute()) * 60;
        int allowed = limit(shown) / 60 * 60;
        if (allowed != shown) {
            adjusting = true;
            timePicker.setCurrentHour(allowed / 3600);
            timePicker.setCurrentMinute(allowed / 60 % 60);
            adjusting = false;
        }
    }

    private int limit(int secondOfDay) {
        if (minTime != NO_LIMIT && secondOfDay < minTime) return minTime;
        if (maxTime != NO_LIMIT && secondOfDay > maxTime) return maxTime;
        return secondOfDay;
    }

    /** The picked time in seconds of the day, within the limits. */
    @SuppressWarnings("deprecation")
    int getSelectedTime() {
        return limit((timePicker.getCurrentHour() * 60 + timePicker.getCurrentMinute()) * 60);
    }
}
