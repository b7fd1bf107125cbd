/*
 * Connects the views of one suggested-section row to its holder and routes taps on the retry
 * layout and on the list item to the holder's onClick. Every lookup is optional: a missing view
 * leaves its field null and gets no listener. This lets one holder type serve the header, card and
 * footer layouts. The views that received a listener are remembered, so unbind can detach them
 * before it drops the target.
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

public class SuggestedSectionListAdapter$ViewHolder_ViewBinding<T extends SuggestedSectionListAdapter.ViewHolder> implements Unbinder {
  protected T target;

  private View tapToRetryView;

  private View listItemView;

  public SuggestedSectionListAdapter$ViewHolder_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.headerImage = Utils.findOptionalViewAsType(source, R.id.suggested_section_list_header_image, "field 'headerImage'", ImageView.class);
    target.headerText = Utils.findOptionalViewAsType(source, R.id.suggested_section_list_header_text, "field 'headerText'", TextView.class);
    target.listItemImage = Utils.findOptionalViewAsType(source, R.id.suggested_section_list_item_imageview, "field 'listItemImage'", ImageView.class);
    target.listItemTitle = Utils.findOptionalViewAsType(source, R.id.suggested_section_list_item_title, "field 'listItemTitle'", TextView.class);
    target.noMorePostsText = Utils.findOptionalViewAsType(source, R.id.no_more_posts_text, "field 'noMorePostsText'", TextView.class);
    target.progressBar = Utils.findOptionalViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    // The retry layout is looked up once, and that result both sets the field and receives the
    // click listener.
    view = source.findViewById(R.id.tap_to_retry_layout);
    target.tapToRetryLayout = Utils.castView(view, R.id.tap_to_retry_layout, "field 'tapToRetryLayout'", LinearLayout.class);
    if (view != null) {
      tapToRetryView = view;
      // The debouncing wrapper suppresses repeated taps in quick succession before it forwards
      // them to the holder's onClick.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
    view = source.findViewById(R.id.suggested_section_list_item);
    if (view != null) {
      listItemView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headerImage = null;
    target.headerText = null;
    target.listItemImage = null;
    target.listItemTitle = null;
    target.noMorePostsText = null;
    target.progressBar = null;
    target.tapToRetryLayout = null;

    // Listeners are cleared only on views that received one, so a row without a list-item view
    // skips that step.
    if (tapToRetryView != null) {
      tapToRetryView.setOnClickListener(null);
      tapToRetryView = null;
    }
    if (listItemView != null) {
      listItemView.setOnClickListener(null);
      listItemView = null;
    }

    this.target = null;
  }
}
