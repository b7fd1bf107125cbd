/*
 * Connects a DoersInvitedListDialog to its layout: it stores the tabs, pager, invite text, ripple
 * and title views on the target, and routes the invite text and back arrow to the target's onClick
 * through debouncing listeners. unbind nulls those fields, removes both listeners and forgets the
 * target, so a second call throws IllegalStateException.
 */
package com.velberia.dogether.dogetherHome.dialogFragments;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velberia.dogether.R;
import com.velberia.dogether.utils.RippleView;

public class DoersInvitedListDialog_ViewBinding<T extends DoersInvitedListDialog> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can remove the listener after the target's typed field is nulled.
   */
  private View inviteTextView;

  private View backArrowView;

  public DoersInvitedListDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.customDoersListTabs = Utils.findRequiredViewAsType(source, R.id.doers_list_dialog_tabs, "field 'customDoersListTabs'", TabLayout.class);
    target.customDoersListViewPager = Utils.findRequiredViewAsType(source, R.id.doers_list_dialog_view_pager, "field 'customDoersListViewPager'", ViewPager.class);
    // This one view is both a field and a click source, so it is found untyped first and then cast
    // to TextView.
    view = Utils.findRequiredView(source, R.id.doers_list_dialog_invite_text, "field 'addMorePeopleText' and method 'onClick'");
    target.addMorePeopleText = Utils.castView(view, R.id.doers_list_dialog_invite_text, "field 'addMorePeopleText'", TextView.class);
    inviteTextView = view;
    // DebouncingOnClickListener ignores clicks that follow one another too quickly, so the delayed
    // actions in onClick are not queued twice by a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.addMorePeopleRipple = Utils.findRequiredViewAsType(source, R.id.doers_list_dialog_invite_text_ripple, "field 'addMorePeopleRipple'", RippleView.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.doers_list_dialog_title_textview, "field 'titleText'", TextView.class);
    // The back arrow has no field on the target; it is bound only for its click.
    view = Utils.findRequiredView(source, R.id.doers_list_dialog_back_arrow, "method 'onClick'");
    backArrowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // The target is null only after an earlier unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.customDoersListTabs = null;
    target.customDoersListViewPager = null;
    target.addMorePeopleText = null;
    target.addMorePeopleRipple = null;
    target.titleText = null;

    // Listeners are removed before the references are dropped, so these views no longer hold the
    // target.
    inviteTextView.setOnClickListener(null);
    inviteTextView = null;
    backArrowView.setOnClickListener(null);
    backArrowView = null;

    this.target = null;
  }
}
