/*
 * Looks up the pager and tab views in the inflated layout and stores them in the fragment's
 * fields; unbind nulls them again and drops the fragment. A second unbind throws
 * IllegalStateException.
 */
package com.velberia.dogether.dogetherHome.fragments;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velberia.dogether.R;

public class HomeFragment_ViewBinding<T extends HomeFragment> implements Unbinder {
  protected T target;

  public HomeFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is absent or the view has another type.
    target.homeViewPager = Utils.findRequiredViewAsType(source, R.id.home_fragment_view_pager, "field 'homeViewPager'", ViewPager.class);
    target.homeTabs = Utils.findRequiredViewAsType(source, R.id.home_fragment_tabs, "field 'homeTabs'", TabLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.homeViewPager = null;
    target.homeTabs = null;

    this.target = null;
  }
}
