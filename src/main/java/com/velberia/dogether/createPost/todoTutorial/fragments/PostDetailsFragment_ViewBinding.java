/*
 * Binds PostDetailsFragment's description field by id and wires the skip button's clicks to
 * skipThisScreen. unbind undoes both and throws if called twice.
 */
package com.velberia.dogether.createPost.todoTutorial.fragments;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velberia.dogether.R;

public class PostDetailsFragment_ViewBinding<T extends PostDetailsFragment> implements Unbinder {
  protected T target;

  /**
   * Only the button is kept, because the description field gets no listener here and needs no
   * detaching.
   */
  private View skipButtonView;

  public PostDetailsFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.descriptionTextField = Utils.findRequiredViewAsType(source, R.id.todo_tutorial_text_field, "field 'descriptionTextField'", EditText.class);
    View view;
    // The button is looked up but not assigned to the fragment, since the fragment uses it only as
    // a click target.
    view = Utils.findRequiredView(source, R.id.todo_tutorial_skip_screen_button, "method 'skipThisScreen'");
    skipButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.skipThisScreen();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.descriptionTextField = null;

    skipButtonView.setOnClickListener(null);
    skipButtonView = null;

    this.target = null;
  }
}
