/*
 * Connects TutorialDialog's image slider, skip button and continue button fields to views found by
 * id in the given root view, and clears them again. The constructor fills all three fields at
 * once. unbind nulls them and the target reference, so it can succeed only once per binding.
 */
package com.velberia.dogether.signUp.dialogFragments;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.flyco.roundview.RoundTextView;
import com.velberia.dogether.R;
import com.velberia.dogether.customLibraries.customViewPager.CustomViewPager;

public class TutorialDialog_ViewBinding<T extends TutorialDialog> implements Unbinder {
    protected T target;

    public TutorialDialog_ViewBinding(T target, View source) {
        this.target = target;

        target.imageSlider = Utils.findRequiredViewAsType(source, R.id.tutorial_screen_image_slider, "field 'imageSlider'", CustomViewPager.class);
        target.skipButton = Utils.findRequiredViewAsType(source, R.id.tutorial_screen_skip_button, "field 'skipButton'", ImageView.class);
        target.continueButton = Utils.findRequiredViewAsType(source, R.id.tutorial_screen_continue_button, "field 'continueButton'", RoundTextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind finds target already null and throws instead of clearing the fields
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.imageSlider = null;
        target.skipButton = null;
        target.continueButton = null;

        this.target = null;
    }
}
