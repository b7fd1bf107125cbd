/*
 * Binds PostLocationFragment's location field by id as an EditText and sends its clicks to
 * pickLocation. unbind clears the field and the listener, and throws on a second call.
 */
package com.velberia.dogether.createPost.todoTutorial.fragments;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velberia.dogether.R;

public class PostLocationFragment_ViewBinding<T extends PostLocationFragment> implements Unbinder {
  protected T target;

  /**
   * Kept separately so unbind can detach the click listener after target.locationTextField is
   * nulled.
   */
  private View locationTextFieldView;

  public PostLocationFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the given description if the layout lacks this id, and castView
    // fails the same way if the view is not an EditText.
    target.locationTextField = Utils.castView(view = Utils.findRequiredView(source, R.id.todo_tutorial_text_field, "field 'locationTextField' and method 'pickLocation'"), R.id.todo_tutorial_text_field, "field 'locationTextField'", EditText.class);
    locationTextFieldView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.pickLocation();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.locationTextField = null;

    locationTextFieldView.setOnClickListener(null);
    // Dropping the reference here, together with target below, lets the next unbind call hit the
    // already-cleared check.
    locationTextFieldView = null;

    this.target = null;
  }
}
