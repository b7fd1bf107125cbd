/*
 * Binds the views of one row into AllSuggestedSectionAdapter.ViewHolder. The adapter builds this
 * holder over different layouts, so every id here is optional: a missing id leaves the field null
 * and skips its listener. Clicks on the image and on the retry layout go to the holder's onClick.
 * unbind clears the fields and any listeners that were set, and throws if it is called twice.
 */
package com.velberia.dogether.dogetherHome.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velberia.dogether.R;

public class AllSuggestedSectionAdapter$ViewHolder_ViewBinding<T extends AllSuggestedSectionAdapter.ViewHolder> implements Unbinder {
  protected T target;

  private View suggestedSectionImageView;
  private View tapToRetryLayoutView;

  public AllSuggestedSectionAdapter$ViewHolder_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findViewById returns null when the inflated layout has no such id, which is how optional
    // views are detected.
    view = source.findViewById(R.id.home_suggested_activity_image);
    target.suggestedSectionImage = Utils.castView(view, R.id.home_suggested_activity_image, "field 'suggestedSectionImage'", ImageView.class);
    // The listener is attached and the view remembered only when found, so unbind knows which
    // listeners exist.
    if (view != null) {
      suggestedSectionImageView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
    }
    // findOptionalViewAsType yields null instead of throwing when the id is absent.
    target.suggestedSectionText = Utils.findOptionalViewAsType(source, R.id.home_suggested_activity_text, "field 'suggestedSectionText'", TextView.class);
    target.progressBar = Utils.findOptionalViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.suggestionEndText = Utils.findOptionalViewAsType(source, R.id.no_more_posts_text, "field 'suggestionEndText'", TextView.class);
    view = source.findViewById(R.id.tap_to_retry_layout);
    target.tapToRetryLayout = Utils.castView(view, R.id.tap_to_retry_layout, "field 'tapToRetryLayout'", LinearLayout.class);
    if (view != null) {
      tapToRetryLayoutView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
    }
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.suggestedSectionImage = null;
    target.suggestedSectionText = null;
    target.progressBar = null;
    target.suggestionEndText = null;
    target.tapToRetryLayout = null;

    // Null check needed because a view missing from the layout never received a listener.
    if (suggestedSectionImageView != null) {
      suggestedSectionImageView.setOnClickListener(null);
      suggestedSectionImageView = null;
    }
    if (tapToRetryLayoutView != null) {
      tapToRetryLayoutView.setOnClickListener(null);
      tapToRetryLayoutView = null;
    }

    this.target = null;
  }
}
