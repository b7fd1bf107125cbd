/*
 * Stand-in for Flyco RoundView's RoundTextView (com.flyco.roundview:FlycoRoundView_Lib), which the
 * registry does not serve: a TextView, with the rounded background its layout's
 * rv_* attributes describe.
 */
package com.flyco.roundview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class RoundTextView extends TextView {

    public RoundTextView(Context context) {
        this(context, null);
    }

    public RoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        RoundBackground.apply(this, attrs);
    }
}
