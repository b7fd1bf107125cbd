/*
 * Binds the onboarding pager into OnBoardingDialog as an optional view, so a layout without that
 * id leaves onBoardingViewPager null instead of failing. unbind nulls it again and throws if
 * repeated.
 */
package com.velberia.dogether.signUp.dialogFragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velberia.dogether.R;
import com.velberia.dogether.customLibraries.customViewPager.NonSwipeableViewpager;

public class OnBoardingDialog_ViewBinding<T extends OnBoardingDialog> implements Unbinder {
  protected T target;

  public OnBoardingDialog_ViewBinding(T target, View source) {
    this.target = target;

    target.onBoardingViewPager = Utils.findOptionalViewAsType(source, R.id.onboarding_viewpager, "field 'onBoardingViewPager'", NonSwipeableViewpager.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.onBoardingViewPager = null;

    this.target = null;
  }
}
