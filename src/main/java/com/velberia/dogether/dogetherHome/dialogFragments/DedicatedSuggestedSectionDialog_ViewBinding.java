/*
 * Connects a DedicatedSuggestedSectionDialog to its layout: it stores the required RecyclerView on
 * the target and routes the back button and the share text to the target's onClick through
 * debouncing listeners. unbind nulls the field and removes both listeners, and a second call
 * throws IllegalStateException.
 */
package com.velberia.dogether.dogetherHome.dialogFragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velberia.dogether.R;

public class DedicatedSuggestedSectionDialog_ViewBinding<T extends DedicatedSuggestedSectionDialog> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove this view's listener; the target has no field for it.
   */
  private View backButtonView;

  private View shareTextView;

  public DedicatedSuggestedSectionDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.suggested_section_dedicated_dialog_recylerview, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.suggested_section_dedicated_dialog_back_button, "method 'onClick'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed through, so one onClick on the target handles both the back
        // button and the share text.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.suggested_section_dedicated_dialog_share_text, "method 'onClick'");
    shareTextView = view;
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
    // The target is null only after an earlier unbind, so this stops a repeated release.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;

    // Listeners are removed so these views no longer hold the target.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    shareTextView.setOnClickListener(null);
    shareTextView = null;

    this.target = null;
  }
}
