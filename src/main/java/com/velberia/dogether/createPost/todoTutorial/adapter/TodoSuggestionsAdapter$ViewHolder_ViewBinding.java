/*
 * Binds the suggestion row's text view to the holder by id and sends its clicks to the holder's
 * onSuggestionClicked. unbind undoes both, and each binding can be unbound only once.
 */
package com.velberia.dogether.createPost.todoTutorial.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velberia.dogether.R;

public class TodoSuggestionsAdapter$ViewHolder_ViewBinding<T extends TodoSuggestionsAdapter.ViewHolder> implements Unbinder {
  protected T target;

  /**
   * Kept apart from target.suggestedText so unbind can still detach the click listener after that
   * field is nulled.
   */
  private View suggestedTextView;

  public TodoSuggestionsAdapter$ViewHolder_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.suggestedText = Utils.castView(view = Utils.findRequiredView(source, R.id.todo_suggestions_list_item_textview, "field 'suggestedText' and method 'onSuggestionClicked'"), R.id.todo_suggestions_list_item_textview, "field 'suggestedText'", TextView.class);
    suggestedTextView = view;
    // Butter Knife's debouncing listener lets one click through per frame, so a double tap calls
    // onSuggestionClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSuggestionClicked();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of passing silently, because the first one nulls target at
    // its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.suggestedText = null;

    suggestedTextView.setOnClickListener(null);
    suggestedTextView = null;

    this.target = null;
  }
}
