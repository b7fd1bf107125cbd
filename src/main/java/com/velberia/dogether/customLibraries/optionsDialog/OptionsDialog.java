/*
 * Builds a vertical list of text rows from the options stored in the fragment's argument bundle.
 * newInstance writes the bundle and onCreateView reads it back, so the options survive the
 * fragment being re-created. A tap reports the row's index to the listener. The listener is a
 * field rather than an argument, so after re-creation it stays null until setListener is called
 * again, and taps are ignored until then.
 */
package com.velberia.dogether.customLibraries.optionsDialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A list of options; the one picked goes to the listener. It may mark the selected option.
 */
public class OptionsDialog extends DialogFragment {

    private static final String OPTIONS = "options";
    private static final String SELECTED_INDEX = "selected_index";
    private static final String SHOW_CHECK = "show_check";

    private OptionsDialogListener listener;

    public static OptionsDialog newInstance(String[] options) {
        // An index of -1 matches no row, so no check mark is drawn.
        return newInstance(options, -1, false);
    }

    public static OptionsDialog newInstance(String[] options, int selectedIndex, boolean showCheck) {
        OptionsDialog dialog = new OptionsDialog();
        Bundle arguments = new Bundle();
        arguments.putStringArray(OPTIONS, options);
        arguments.putInt(SELECTED_INDEX, selectedIndex);
        arguments.putBoolean(SHOW_CHECK, showCheck);
        dialog.setArguments(arguments);
        return dialog;
    }

    public void setListener(OptionsDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String[] options = getArguments().getStringArray(OPTIONS);
        int selectedIndex = getArguments().getInt(SELECTED_INDEX);
        boolean showCheck = getArguments().getBoolean(SHOW_CHECK);
        // 16 dp converted to pixels; at density 2.0 this gives 32 px on every side of each row.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        for (int index = 0; index < options.length; index++) {
            // A final copy of the loop index for the click handler; the value reported is the
            // index into options.
            final int position = index;
            TextView option = new TextView(getContext());
            option.setPadding(padding, padding, padding, padding);
            // The mark is added only when showCheck is on and this row is the selected one, so
            // selectedIndex 1 marks the second row.
            option.setText(showCheck && index == selectedIndex ? "\u2713 " + options[index] : options[index]);
            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onOptionSelected(position);
                    }
                }
            });
            list.addView(option);
        }
        return list;
    }
}
