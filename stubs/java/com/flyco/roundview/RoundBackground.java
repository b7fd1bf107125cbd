/*
 * Part of the stand-in for Flyco RoundView (com.flyco.roundview:FlycoRoundView_Lib), which the
 * registry does not serve. Reads the rv_* attributes a layout gives a round view (by their names,
 * so they only need declaring in the app's attrs) and sets a rounded background drawn from them.
 */
package com.flyco.roundview;

import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

final class RoundBackground {

    private RoundBackground() {
    }

    static void apply(final View view, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        Integer color = null, strokeColor = null;
        float radius = 0, strokeWidth = 0;
        boolean halfHeight = false;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            int attrId = attrs.getAttributeNameResource(i);
            if (name == null || !name.startsWith("rv_") || attrId == 0) {
                continue;
            }
            TypedArray a = view.getContext().obtainStyledAttributes(attrs, new int[]{attrId});
            switch (name) {
                case "rv_backgroundColor": color = a.getColor(0, 0); break;
                case "rv_strokeColor": strokeColor = a.getColor(0, 0); break;
                case "rv_cornerRadius": radius = a.getDimension(0, 0); break;
                case "rv_strokeWidth": strokeWidth = a.getDimension(0, 0); break;
                case "rv_isRadiusHalfHeight": halfHeight = a.getBoolean(0, false); break;
                default: break;
            }
            a.recycle();
        }
        if (color == null && strokeColor == null) {
            return;
        }
        final GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color != null ? color : 0);
        drawable.setCornerRadius(radius);
        if (strokeColor != null) {
            drawable.setStroke((int) strokeWidth, strokeColor);
        }
        if (halfHeight) {
            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                    drawable.setCornerRadius((b - t) / 2f);
                }
            });
        }
        view.setBackground(drawable);
    }
}
