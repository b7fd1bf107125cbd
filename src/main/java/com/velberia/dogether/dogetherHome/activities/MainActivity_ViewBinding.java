/*
 * Looks up each view of MainActivity's layout by id inside the given root view and stores it in
 * the matching activity field, then sets those fields back to null on unbind. The constructor
 * needs the inflated layout as source, because every lookup is required and fails when an id is
 * missing or the view has another type. Unbind may run once: it clears target at the end, so a
 * second call throws.
 */
package com.velberia.dogether.dogetherHome.activities;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flyco.tablayout.CommonTabLayout;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.velberia.dogether.R;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  /**
   * Held only so unbind can reach the same activity; its null value also marks the bindings as
   * cleared.
   */
  protected T target;

  public MainActivity_ViewBinding(T target, View source) {
    this.target = target;

    // The quoted string only names the field in the error raised when the id is absent from source
    // or the view has the wrong type.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.main_activity_toolbar_viewpager, "field 'mViewPager'", ViewPager.class);
    target.toolbarTabLayout = Utils.findRequiredViewAsType(source, R.id.main_activity_toolbar_tabs, "field 'toolbarTabLayout'", CommonTabLayout.class);
    target.messageNotify = Utils.findRequiredViewAsType(source, R.id.toolbar_new_message_indicator, "field 'messageNotify'", FrameLayout.class);
    target.notificationNotify = Utils.findRequiredViewAsType(source, R.id.toolbar_new_notification_indicator, "field 'notificationNotify'", FrameLayout.class);
    target.fabPlusButton = Utils.findRequiredViewAsType(source, R.id.fab_plus_button, "field 'fabPlusButton'", FloatingActionMenu.class);
    target.fabCreateTodo = Utils.findRequiredViewAsType(source, R.id.fab_create_todos, "field 'fabCreateTodo'", FloatingActionButton.class);
    target.fabShareExp = Utils.findRequiredViewAsType(source, R.id.fab_share_exp, "field 'fabShareExp'", FloatingActionButton.class);
    target.fabCreateNewMessage = Utils.findRequiredViewAsType(source, R.id.fab_create_message, "field 'fabCreateNewMessage'", FloatingActionButton.class);
    target.duplicateFabPlus = Utils.findRequiredViewAsType(source, R.id.dublicate_fab_plus_button, "field 'duplicateFabPlus'", FloatingActionButton.class);
    target.fabChangeLocation = Utils.findRequiredViewAsType(source, R.id.fab_change_location, "field 'fabChangeLocation'", FloatingActionButton.class);
    // Each required lookup stops the constructor at the first missing view, so the fields after it
    // stay unset.
    target.createCalendarEventBottomSheetLayout = Utils.findRequiredViewAsType(source, R.id.create_event_bottom_sheet, "field 'createCalendarEventBottomSheetLayout'", BottomSheetLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind; without it the nulling below would dereference a null
    // target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mViewPager = null;
    target.toolbarTabLayout = null;
    target.messageNotify = null;
    target.notificationNotify = null;
    target.fabPlusButton = null;
    target.fabCreateTodo = null;
    target.fabShareExp = null;
    target.fabCreateNewMessage = null;
    target.duplicateFabPlus = null;
    target.fabChangeLocation = null;
    target.createCalendarEventBottomSheetLayout = null;

    // Cleared last so the guard above rejects any later call.
    this.target = null;
  }
}
