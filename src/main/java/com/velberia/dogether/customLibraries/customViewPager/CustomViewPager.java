/*
 * Replaces ViewPager's private scroller with a FactorScroller through reflection, reusing
 * ViewPager's own static interpolator so the easing curve stays the same. Every startScroll then
 * stretches its duration by the factor from setScrollDurationFactor. If any reflective step fails,
 * scroller is null, the pager keeps its own scroller and the factor is ignored.
 */
package com.velberia.dogether.customLibraries.customViewPager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager whose page scrolls can be slowed down by a factor.
 */
public class CustomViewPager extends ViewPager {

    private FactorScroller scroller;

    public CustomViewPager(Context context) {
        super(context);
        setScroller();
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScroller();
    }

    private void setScroller() {
        try {
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            // The interpolator field is static, hence get(null).
            scroller = new FactorScroller(getContext(), (Interpolator) interpolatorField.get(null));
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scrollerField.set(this, scroller);
        } catch (Exception e) {
            // Also reached if only the final set fails, so the factor can never go to a scroller
            // the pager does not use.
            scroller = null;
        }
    }

    /** Page scrolls take this many times their usual duration. */
    public void setScrollDurationFactor(int scrollFactor) {
        if (scroller != null) {
            scroller.scrollFactor = scrollFactor;
        }
    }

    private static class FactorScroller extends Scroller {

        private double scrollFactor = 1;

        FactorScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // With factor 3 a requested duration of d milliseconds runs for 3d; the default factor
            // 1 keeps it unchanged.
            super.startScroll(startX, startY, dx, dy, (int) (duration * scrollFactor));
        }
    }
}
