/*
 * Connects a DedicatedPostDialog to its inflated layout. The constructor finds each required view
 * by resource id and stores it in a field of the target. It also hooks three clickable views
 * (send, back, retry) to the target's single onClick method through debouncing listeners. The
 * binding keeps the target and those three views so that unbind can later null the fields and
 * detach the listeners. It must be built after the layout exists, and unbind may run only once,
 * because the target reference is what it checks.
 */
package com.velberia.dogether.dogetherHome.dialogFragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.velberia.dogether.R;

public class DedicatedPostDialog_ViewBinding<T extends DedicatedPostDialog> implements Unbinder {
  /**
   * Held until unbind clears it; a null here marks the bindings as already released.
   */
  protected T target;

  /**
   * Kept only so unbind can remove the send button's listener after the target's typed field has
   * been nulled.
   */
  private View sendCommentButtonView;

  private View backButtonView;

  private View retryButtonView;

  public DedicatedPostDialog_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused for each view that needs a listener, since findRequiredView returns a plain View that
    // may still need casting for a field.
    View view;
    target.dedicatedPostRecyclerView = Utils.findRequiredViewAsType(source, R.id.dedicated_post_recycler_view, "field 'dedicatedPostRecyclerView'", RecyclerView.class);
    target.dedicatedPostActivityTitle = Utils.findRequiredViewAsType(source, R.id.dedicated_activity_title, "field 'dedicatedPostActivityTitle'", TextView.class);
    target.dedicatedPostBottomSheetLayout = Utils.findRequiredViewAsType(source, R.id.get_request_bottom_sheet, "field 'dedicatedPostBottomSheetLayout'", BottomSheetLayout.class);
    target.dedicatedPostCommentField = Utils.findRequiredViewAsType(source, R.id.dedicated_post_new_comment, "field 'dedicatedPostCommentField'", EditText.class);
    // The description string goes into the library's error if the id is missing from the layout,
    // naming both the field and the method that depend on it.
    view = Utils.findRequiredView(source, R.id.dedicated_post_comment_send_button, "field 'dedicatedPostSendCommentButton' and method 'onClick'");
    // castView checks that the found view is an ImageView before it is stored on the target; the
    // untyped reference is kept separately below.
    target.dedicatedPostSendCommentButton = Utils.castView(view, R.id.dedicated_post_comment_send_button, "field 'dedicatedPostSendCommentButton'", ImageView.class);
    sendCommentButtonView = view;
    // DebouncingOnClickListener ignores clicks that follow one another too quickly, so a burst of
    // taps reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed through unchanged, so one handler on the target can serve all
        // three buttons.
        target.onClick(p0);
      }
    });
    target.dedicatedPostCommentsLayout = Utils.findRequiredViewAsType(source, R.id.dedicated_post_comments_layout, "field 'dedicatedPostCommentsLayout'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.dedicated_post_progress_bar, "field 'progressBar'", LinearLayout.class);
    target.noInternetConnectionLayout = Utils.findRequiredViewAsType(source, R.id.dedicated_post_no_internet_layout, "field 'noInternetConnectionLayout'", ScrollView.class);
    target.noInternetImage = Utils.findRequiredViewAsType(source, R.id.no_internet_image, "field 'noInternetImage'", ImageView.class);
    target.taggingUsersWindow = Utils.findRequiredViewAsType(source, R.id.dedicated_post_tagging_users_window, "field 'taggingUsersWindow'", FrameLayout.class);
    target.taggingUsersRecyclerView = Utils.findRequiredViewAsType(source, R.id.dedicated_post_tagging_users_recycler_view, "field 'taggingUsersRecyclerView'", RecyclerView.class);
    // The back button has no field on the target; it is bound only for its click.
    view = Utils.findRequiredView(source, R.id.dedicated_post_back_button, "method 'onClick'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.retry_action_button, "method 'onClick'");
    retryButtonView = view;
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
    // A second unbind finds the target already null and fails here instead of touching views that
    // were released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.dedicatedPostRecyclerView = null;
    target.dedicatedPostActivityTitle = null;
    target.dedicatedPostBottomSheetLayout = null;
    target.dedicatedPostCommentField = null;
    target.dedicatedPostSendCommentButton = null;
    target.dedicatedPostCommentsLayout = null;
    target.progressBar = null;
    target.noInternetConnectionLayout = null;
    target.noInternetImage = null;
    target.taggingUsersWindow = null;
    target.taggingUsersRecyclerView = null;

    // Listeners are removed before the references are dropped, so the views no longer hold the
    // target through the anonymous listeners.
    sendCommentButtonView.setOnClickListener(null);
    sendCommentButtonView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    retryButtonView.setOnClickListener(null);
    retryButtonView = null;

    // Cleared last, so any later unbind call fails the check above.
    this.target = null;
  }
}
