/*
 * Binds PostDateFragment's date and time text views by id and routes their clicks to pickDate and
 * pickTime. unbind nulls both fields, removes both listeners, and may run only once per binding.
 */
package com.velberia.dogether.createPost.todoTutorial.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velberia.dogether.R;

public class PostDateFragment_ViewBinding<T extends PostDateFragment> implements Unbinder {
  protected T target;

  /**
   * Both views are held apart from the target fields so unbind can detach their listeners after
   * nulling those fields.
   */
  private View dateTextFieldView;

  private View timeTextFieldView;

  public PostDateFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.dateTextField = Utils.castView(view = Utils.findRequiredView(source, R.id.todo_tutorial_text_field, "field 'dateTextField' and method 'pickDate'"), R.id.todo_tutorial_text_field, "field 'dateTextField'", TextView.class);
    dateTextFieldView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.pickDate();
      }
    });
    // The local view is reused for this second lookup, so the first view must already be saved in
    // dateTextFieldView.
    target.timeTextField = Utils.castView(view = Utils.findRequiredView(source, R.id.todo_tutorial_text_field_2, "field 'timeTextField' and method 'pickTime'"), R.id.todo_tutorial_text_field_2, "field 'timeTextField'", TextView.class);
    timeTextFieldView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.pickTime();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Rejects a second unbind, because the first one nulls target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.dateTextField = null;
    target.timeTextField = null;

    dateTextFieldView.setOnClickListener(null);
    dateTextFieldView = null;
    timeTextFieldView.setOnClickListener(null);
    timeTextFieldView = null;

    this.target = null;
  }
}
