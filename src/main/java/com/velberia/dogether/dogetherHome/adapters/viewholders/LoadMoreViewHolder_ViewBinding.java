/*
 * Wires LoadMoreViewHolder's fields and click handlers to views in the item view. Required views
 * go through Utils lookups that throw when a view is missing or of the wrong type, while the
 * divider and the extra space use plain findViewById and may stay null. The retry row and the
 * action button are kept so unbind can detach their listeners; unbind then nulls every field and
 * the target, and a second call throws.
 */
package com.velberia.dogether.dogetherHome.adapters.viewholders;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velberia.dogether.R;

public class LoadMoreViewHolder_ViewBinding<T extends LoadMoreViewHolder> implements Unbinder {
  /**
   * Set back to null by unbind, which is how a repeated unbind is detected.
   */
  protected T target;

  private View retryLayoutView;

  private View emptyScreenButtonView;

  public LoadMoreViewHolder_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_layout, "field 'progressLayout'", RelativeLayout.class);
    target.progressBarLayout = Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field 'progressBarLayout'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.noMorePostsText = Utils.findRequiredViewAsType(source, R.id.no_more_posts_text, "field 'noMorePostsText'", TextView.class);
    // One lookup supplies both the retry field and the click source; the description names the
    // method so a missing view is reported against it.
    view = Utils.findRequiredView(source, R.id.tap_to_retry_layout, "method 'retry'");
    target.tapToRetryLayout = Utils.castView(view, R.id.tap_to_retry_layout, "field 'tapToRetryLayout'", LinearLayout.class);
    retryLayoutView = view;
    // The debouncing listener ignores a click that comes right after another, so quick repeated
    // taps do not each call retry.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.retry();
      }
    });
    target.progressBarExtraDivider = source.findViewById(R.id.progress_bar_extra_divider);
    target.emptyPostsImage = Utils.findRequiredViewAsType(source, R.id.empty_posts_image, "field 'emptyPostsImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.empty_screen_action_button, "method 'emptyScreenAction'");
    target.emptyScreenButton = Utils.castView(view, R.id.empty_screen_action_button, "field 'emptyScreenButton'", Button.class);
    emptyScreenButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The clicked view is cast to TextView before the call; the bound Button passes because
        // Button extends TextView.
        target.emptyScreenAction(Utils.<TextView>castParam(v, "doClick",
          0, "emptyScreenAction", 0, TextView.class));
      }
    });
    target.emptyScreenExtraSpace = source.findViewById(R.id.empty_screen_extra_space);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.progressLayout = null;
    target.progressBarLayout = null;
    target.progressBar = null;
    target.noMorePostsText = null;
    target.tapToRetryLayout = null;
    target.progressBarExtraDivider = null;
    target.emptyPostsImage = null;
    target.emptyScreenButton = null;
    target.emptyScreenExtraSpace = null;

    // Clearing the listeners stops the views from holding on to the holder after unbinding.
    retryLayoutView.setOnClickListener(null);
    retryLayoutView = null;
    emptyScreenButtonView.setOnClickListener(null);
    emptyScreenButtonView = null;

    this.target = null;
  }
}
