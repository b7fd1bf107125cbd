/*
 * Connects a PostPrivacyFragment to its inflated view by looking up the required text field,
 * storing it in privacyText and routing its debounced clicks to showPrivacyChangeDialog; unbind
 * reverses all of this.
 */
package com.velberia.dogether.createPost.todoTutorial.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velberia.dogether.R;

public class PostPrivacyFragment_ViewBinding<T extends PostPrivacyFragment> implements Unbinder {
  protected T target;

  private View privacyTextView;

  public PostPrivacyFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The lookup fails with an error naming this field and method when the layout lacks the id.
    view = Utils.findRequiredView(source, R.id.todo_tutorial_text_field, "field 'privacyText' and method 'showPrivacyChangeDialog'");
    target.privacyText = Utils.castView(view, R.id.todo_tutorial_text_field, "field 'privacyText'", TextView.class);
    privacyTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showPrivacyChangeDialog();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind is rejected, so each binding can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.privacyText = null;

    privacyTextView.setOnClickListener(null);
    privacyTextView = null;
    this.target = null;
  }
}
