/*
 * Animates ViewPager page changes by setting each page's alpha, translation and scale from its
 * position, where 0 is centred and ±1 is a full page away.
 */
package com.velberia.dogether.utils;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages slide in over the page before, which fades out and shrinks as it leaves.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        if (position < -1 || position > 1) {
            view.setAlpha(0);
        } else if (position <= 0) {
            view.setAlpha(1);
            view.setTranslationX(0);
            view.setScaleX(1);
            view.setScaleY(1);
        } else {
            view.setAlpha(1 - position);
            // Cancelling the pager's own slide keeps this page in place while it shrinks; at
            // position 0.5, alpha is 0.5 and scale is 0.75 + 0.25 × 0.5 = 0.875.
            view.setTranslationX(pageWidth * -position);
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        }
    }
}
