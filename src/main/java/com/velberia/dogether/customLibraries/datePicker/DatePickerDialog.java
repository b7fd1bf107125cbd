package com.velberia.dogether.customLibraries.datePicker;

import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * The birthday picker of sign-up: Android's date picker dialog, opening on today, with no date
 * after today. The listener gets the month counted from 1.
 */
public class DatePickerDialog extends android.app.DatePickerDialog {

    public DatePickerDialog(Context context, OnDateSelectedListener listener) {
        this(context, listener, Calendar.getInstance());
    }

    private DatePickerDialog(Context context, OnDateSelectedListener listener, Calendar today) {
        super(context, forward(listener), today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                today.get(Calendar.DAY_OF_MONTH));
        getDatePicker().setMaxDate(today.getTimeInMillis());
    }

    private static OnDateSetListener forward(final OnDateSelectedListener listener) {
        return new OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                if (listener != null) listener.onDateSelected(year, month + 1, dayOfMonth);
            }
        };
    }

    public interface OnDateSelectedListener {
        /** monthOfYear runs from 1 (January) to 12. */
        void onDateSelected(int year, int monthOfYear, int dayOfMonth);
    }
}
