/*
 * Builds its layout in code in onCreate: a label and a radio group for each of the two choices,
 * then a Done button. Each group lists its labels in the same order as the matching code array, so
 * Done turns the index of each checked button into a code. Both groups start with their first
 * button checked, so Done always has a value to report for each. Only Done calls the listener.
 */
package com.velberia.dogether.customLibraries.privacy;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * Picks who can see a post ("pub" public, "fol" followers, "tag" tagged people) and which gender
 * it is visible to ("all", "male", "female"). Done reports both to the listener; Back closes
 * without a choice.
 */
public class PrivacyDialog extends Dialog {

    /**
     * Each code array is index-aligned with its label array; reordering one without the other
     * reports the wrong code.
     */
    private static final String[] VISIBILITY_CODES = {"pub", "fol", "tag"};
    private static final String[] VISIBILITY_LABELS = {"Public", "Followers", "Tagged"};
    private static final String[] GENDER_CODES = {"all", "male", "female"};
    private static final String[] GENDER_LABELS = {"Visible to all", "Visible to male", "Visible to female"};

    private final PrivacyListener listener;
    private RadioGroup visibilityGroup;
    private RadioGroup genderGroup;

    public interface PrivacyListener {
        void onPrivacySelected(String visibility, String gender);
    }

    public PrivacyDialog(Context context, PrivacyListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        int padding = Math.round(16 * getContext().getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        layout.addView(createLabel("Who can see this post"));
        visibilityGroup = createChoices(VISIBILITY_LABELS);
        layout.addView(visibilityGroup);
        layout.addView(createLabel("Visible to"));
        genderGroup = createChoices(GENDER_LABELS);
        layout.addView(genderGroup);

        Button doneButton = new Button(getContext());
        doneButton.setText("Done");
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking the second visibility button and the third gender button reports "fol"
                // and "female".
                listener.onPrivacySelected(VISIBILITY_CODES[checkedIndex(visibilityGroup)],
                        GENDER_CODES[checkedIndex(genderGroup)]);
                // The dialog closes only after the listener has received both values.
                dismiss();
            }
        });
        layout.addView(doneButton);

        setContentView(layout);
    }

    private TextView createLabel(String text) {
        TextView label = new TextView(getContext());
        label.setText(text);
        return label;
    }

    /**
     * One radio button per label, the first one checked.
     */
    private RadioGroup createChoices(String[] labels) {
        RadioGroup group = new RadioGroup(getContext());
        for (String label : labels) {
            RadioButton button = new RadioButton(getContext());
            // RadioGroup.check and getCheckedRadioButtonId work by view id, and buttons created in
            // code have none until one is given here.
            button.setId(View.generateViewId());
            button.setText(label);
            group.addView(button);
        }
        // Needs at least one label: getChildAt(0) returns null for an empty group.
        group.check(group.getChildAt(0).getId());
        return group;
    }

    private int checkedIndex(RadioGroup group) {
        // Turns the checked id into its button and then into its child index; the group's children
        // are only its radio buttons, so the index lines up with the label order.
        return group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()));
    }
}
