/*
 * Stand-in for Flyco RoundView's RoundFrameLayout (com.flyco.roundview:FlycoRoundView_Lib), which the
 * registry does not serve: a FrameLayout that lays out its children, with the rounded background its layout's
 * rv_* attributes describe.
 */
package com.flyco.roundview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RoundFrameLayout extends FrameLayout {

    public RoundFrameLayout(Context context) {
        this(context, null);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        RoundBackground.apply(this, attrs);
    }
}
