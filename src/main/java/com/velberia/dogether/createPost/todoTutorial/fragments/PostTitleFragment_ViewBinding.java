/*
 * Connects a PostTitleFragment to its inflated view. It looks up the title EditText, the
 * suggestions RecyclerView and the shuffle ImageButton, each required by id and type, and routes
 * debounced shuffle clicks to shuffleSuggestions.
 */
package com.velberia.dogether.createPost.todoTutorial.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velberia.dogether.R;

public class PostTitleFragment_ViewBinding<T extends PostTitleFragment> implements Unbinder {
  protected T target;

  /**
   * This reference is kept apart from target.shuffleButton so that unbind can still remove the
   * click listener.
   */
  private View shuffleButtonView;

  public PostTitleFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.titleText = Utils.findRequiredViewAsType(source, R.id.fragment_todo_tutorial_title_edittext, "field 'titleText'", EditText.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_todo_tutorial_title_suggestions_recycler_view, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.fragment_todo_tutorial_title_suggestions_shuffle_button, "field 'shuffleButton' and method 'shuffleSuggestions'");
    target.shuffleButton = Utils.castView(view, R.id.fragment_todo_tutorial_title_suggestions_shuffle_button, "field 'shuffleButton'", ImageButton.class);
    shuffleButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.shuffleSuggestions();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Clearing twice throws. After this call the fragment's three view fields are null, which its
    // pending network callbacks may then see.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleText = null;
    target.recyclerView = null;
    target.shuffleButton = null;

    shuffleButtonView.setOnClickListener(null);
    shuffleButtonView = null;
    this.target = null;
  }
}
