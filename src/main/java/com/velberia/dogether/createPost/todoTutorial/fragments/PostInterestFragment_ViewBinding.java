/*
 * Binds PostInterestFragment's category text view by id and sends its clicks to selectInterests.
 * unbind removes the listener, nulls the field and rejects a second call.
 */
package com.velberia.dogether.createPost.todoTutorial.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velberia.dogether.R;

public class PostInterestFragment_ViewBinding<T extends PostInterestFragment> implements Unbinder {
  protected T target;

  /**
   * Held apart from target.texField so the listener can still be removed after that field is
   * nulled.
   */
  private View texFieldView;

  public PostInterestFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.texField = Utils.castView(view = Utils.findRequiredView(source, R.id.todo_tutorial_text_field, "field 'texField' and method 'selectInterests'"), R.id.todo_tutorial_text_field, "field 'texField'", TextView.class);
    texFieldView = view;
    // Debounced, so a quick double tap opens a single popup menu.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.selectInterests();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.texField = null;

    texFieldView.setOnClickListener(null);
    texFieldView = null;

    this.target = null;
  }
}
