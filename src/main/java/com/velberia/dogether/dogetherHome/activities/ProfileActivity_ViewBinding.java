/*
 * Binds ProfileActivity's views to its fields and wires five click handlers to its methods, then
 * undoes both on unbind. Eight views are only stored in activity fields. The options ripple is
 * both stored and clickable. The back button, the two fab entries and the retry button are only
 * clickable, so this binder keeps them in private fields of its own. Each click goes through a
 * DebouncingOnClickListener whose doClick calls one activity method. The constructor needs the
 * inflated layout as source, and unbind may run only once.
 */
package com.velberia.dogether.dogetherHome.activities;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.github.clans.fab.FloatingActionMenu;
import com.velberia.dogether.R;
import com.velberia.dogether.utils.RippleView;

public class ProfileActivity_ViewBinding<T extends ProfileActivity> implements Unbinder {
  protected T target;

  /**
   * These private views are the click sources; they are kept so unbind can detach their listeners.
   */
  private View optionsButtonRipple;

  private View backButton;

  private View createTodosButton;

  private View shareExpButton;

  private View retryButton;

  public ProfileActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Scratch variable reused for each clickable view before it is stored and wired.
    View view;
    target.bottomSheetLayout = Utils.findRequiredViewAsType(source, R.id.profile_bottom_sheet, "field 'bottomSheetLayout'", BottomSheetLayout.class);
    target.noInternetLayout = Utils.findRequiredViewAsType(source, R.id.other_user_no_internet_connection_layout, "field 'noInternetLayout'", RelativeLayout.class);
    target.noInternetImage = Utils.findRequiredViewAsType(source, R.id.no_internet_image, "field 'noInternetImage'", ImageView.class);
    target.progressBarLayout = Utils.findRequiredViewAsType(source, R.id.other_user_progress_bar, "field 'progressBarLayout'", RelativeLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.other_profile_recycler_view, "field 'recyclerView'", RecyclerView.class);
    // One lookup serves both the field and the click handler; castView then requires a RippleView,
    // so a view of another type with this id fails here.
    view = Utils.findRequiredView(source, R.id.profile_options_button_ripple, "field 'optionsButton' and method 'showProfileOptions'");
    target.optionsButton = Utils.castView(view, R.id.profile_options_button_ripple, "field 'optionsButton'", RippleView.class);
    optionsButtonRipple = view;
    // The anonymous listener captures target, which is why the constructor parameter is final;
    // doClick forwards the click to the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showProfileOptions();
      }
    });
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.profile_swipe_to_refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.profile_title, "field 'titleText'", TextView.class);
    target.fabPlusButton = Utils.findRequiredViewAsType(source, R.id.profile_fab_plus_button, "field 'fabPlusButton'", FloatingActionMenu.class);
    // Method-only binding: no activity field receives this view, only backButton here.
    view = Utils.findRequiredView(source, R.id.profile_back_button, "method 'goBack'");
    backButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_fab_create_todos, "method 'createTodo'");
    createTodosButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createTodo();
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_fab_share_exp, "method 'shareExperience'");
    shareExpButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareExperience();
      }
    });
    view = Utils.findRequiredView(source, R.id.retry_action_button, "method 'retryButtonClick'");
    retryButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.retryButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, when target and the private views are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.bottomSheetLayout = null;
    target.noInternetLayout = null;
    target.noInternetImage = null;
    target.progressBarLayout = null;
    target.recyclerView = null;
    target.optionsButton = null;
    target.swipeRefreshLayout = null;
    target.titleText = null;
    target.fabPlusButton = null;

    // Listeners are removed because each one captures the activity; nulling the field alone would
    // leave the view still calling into it.
    optionsButtonRipple.setOnClickListener(null);
    optionsButtonRipple = null;
    backButton.setOnClickListener(null);
    backButton = null;
    createTodosButton.setOnClickListener(null);
    createTodosButton = null;
    shareExpButton.setOnClickListener(null);
    shareExpButton = null;
    retryButton.setOnClickListener(null);
    retryButton = null;

    // Cleared last so the guard rejects any later unbind.
    this.target = null;
  }
}
