/*
 * Wires the text and icon views of one search-suggestion row into its holder's fields by id, and
 * clears them again on unbind. The constructor looks up both views in the row view; unbind nulls
 * them and the stored target, so calling unbind a second time throws.
 */
package com.velberia.dogether.dogetherHome.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velberia.dogether.R;

public class SearchPreSuggestionsAdapter$ViewHolder_ViewBinding<T extends SearchPreSuggestionsAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public SearchPreSuggestionsAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.suggestedSearchText = Utils.findOptionalViewAsType(source, R.id.search_suggestion_text, "field 'suggestedSearchText'", TextView.class);
    target.suggestedSearchType = Utils.findOptionalViewAsType(source, R.id.search_suggestion_type, "field 'suggestedSearchType'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run, and a repeat call is rejected rather than
    // ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.suggestedSearchText = null;
    target.suggestedSearchType = null;

    this.target = null;
  }
}
