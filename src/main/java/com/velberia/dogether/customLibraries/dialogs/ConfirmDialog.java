/*
 * Builds its whole layout in code with no window title: a vertical column of title, message and an
 * end-aligned button row, padded 16dp. Both buttons share this class as their click listener. A
 * click dismisses the dialog first, then tells the listener whether the positive button was
 * pressed.
 */
package com.velberia.dogether.customLibraries.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A yes/no dialog: a title, a message and two buttons; a button closes it and its answer goes to
 * the listener. A title or a button set to null is hidden.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private final TextView title;
    private final TextView message;
    private final Button positiveButton;
    private final Button negativeButton;
    private ConfirmDialogListener listener;

    public ConfirmDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16dp in pixels: at density 2.0 that is 32, and the message gets half of it, 16, above
        // and below.
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        title = new TextView(context);
        title.setTextSize(18);
        // Hidden until setTitle receives a non-null text.
        title.setVisibility(View.GONE);
        message = new TextView(context);
        message.setPadding(0, padding / 2, 0, padding / 2);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        negativeButton = new Button(context);
        positiveButton = new Button(context);
        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
        // Negative is added first, so it sits left of positive at the end of the row.
        buttons.addView(negativeButton);
        buttons.addView(positiveButton);
        content.addView(title);
        content.addView(message);
        content.addView(buttons);
        setContentView(content);
        // Defaults so both buttons are visible even if no setter is called.
        setPositiveText("OK");
        setNegativeText("Cancel");
    }

    public void setListener(ConfirmDialogListener listener) {
        this.listener = listener;
    }

    public void setTitle(String text) {
        title.setText(text);
        // Only null hides it; an empty string keeps it visible with no text.
        title.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    public void setMessage(String text) {
        message.setText(text);
    }

    public void setPositiveText(String text) {
        positiveButton.setText(text);
        positiveButton.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    public void setNegativeText(String text) {
        negativeButton.setText(text);
        negativeButton.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // The dialog is already closing when the listener runs, and any click not on the positive
        // button reports false.
        dismiss();
        if (listener != null) {
            listener.onResult(view == positiveButton);
        }
    }
}
