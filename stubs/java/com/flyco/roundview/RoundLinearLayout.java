/*
 * Stand-in for Flyco RoundView's RoundLinearLayout (com.flyco.roundview:FlycoRoundView_Lib), which the
 * registry does not serve: a LinearLayout that lays out its children, with the rounded background its layout's
 * rv_* attributes describe.
 */
package com.flyco.roundview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RoundLinearLayout extends LinearLayout {

    public RoundLinearLayout(Context context) {
        this(context, null);
    }

    public RoundLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        RoundBackground.apply(this, attrs);
    }
}
