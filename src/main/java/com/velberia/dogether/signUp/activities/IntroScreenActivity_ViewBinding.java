/*
 * Binds IntroScreenActivity's views in ButterKnife style. The constructor looks up each view by id
 * in source, casts it and assigns it to the target's field, and gives the three buttons a
 * debouncing click listener that forwards to target.onClick. The button views are kept so unbind
 * can detach their listeners. unbind then nulls every bound field and can run only once.
 */
package com.velberia.dogether.signUp.activities;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velberia.dogether.R;
import com.velberia.dogether.customLibraries.customViewPager.CustomViewPager;
import com.velberia.dogether.utils.RippleView;

public class IntroScreenActivity_ViewBinding<T extends IntroScreenActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can detach this button's listener; the same applies to nextView and
   * skipView.
   */
  private View getStartedView;

  private View nextView;

  private View skipView;

  public IntroScreenActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // The description string names the field in the error raised when the view is missing or has
    // the wrong type.
    target.imageSlider = Utils.findRequiredViewAsType(source, R.id.intro_screen_image_slider, "field 'imageSlider'", CustomViewPager.class);
    View view;
    view = Utils.findRequiredView(source, R.id.intro_screen_continue_button, "field 'getStartedButton' and method 'onClick'");
    target.getStartedButton = Utils.castView(view, R.id.intro_screen_continue_button, "field 'getStartedButton'", RippleView.class);
    getStartedView = view;
    // The debouncing listener drops rapid repeat clicks before forwarding the click to
    // target.onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.intro_screen_next_button, "field 'nextButton' and method 'onClick'");
    target.nextButton = Utils.castView(view, R.id.intro_screen_next_button, "field 'nextButton'", RippleView.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.intro_screen_skip_button, "field 'skipButton' and method 'onClick'");
    target.skipButton = Utils.castView(view, R.id.intro_screen_skip_button, "field 'skipButton'", RippleView.class);
    skipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.pagerIndicator = Utils.findRequiredViewAsType(source, R.id.intro_screen_indicator, "field 'pagerIndicator'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imageSlider = null;
    target.getStartedButton = null;
    target.nextButton = null;
    target.skipButton = null;
    target.pagerIndicator = null;

    // Detaching the listeners stops these views from keeping a reference to the target after
    // unbinding.
    getStartedView.setOnClickListener(null);
    getStartedView = null;
    nextView.setOnClickListener(null);
    nextView = null;
    skipView.setOnClickListener(null);
    skipView = null;

    this.target = null;
  }
}
