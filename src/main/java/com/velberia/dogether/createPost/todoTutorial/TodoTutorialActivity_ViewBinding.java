package com.velberia.dogether.createPost.todoTutorial;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velberia.dogether.R;
import com.velberia.dogether.customLibraries.customViewPager.NonSwipeableViewpager;

public class TodoTutorialActivity_ViewBinding<T extends com.velberia.dogether.createPost.todoTutorial.TodoTutorialActivity>
implements Unbinder {
  protected T target;

  private View nextButtonView;

  private View closeButtonView;

  /**
   * The next and close buttons are looked up once and used both as fields and as click sources;
   * castView fails if they are not ImageViews.
   */
  public TodoTutorialActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.todo_tutorial_viewpager, "field 'viewPager'",
        NonSwipeableViewpager.class);
    view = Utils.findRequiredView(source, R.id.todo_tutorial_next_button, "field 'nextButton' and method 'moveToNextScreen'");
    target.nextButton = Utils.castView(view, R.id.todo_tutorial_next_button, "field 'nextButton'", ImageView.class);
    nextButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.moveToNextScreen();
      }
    });
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.todo_tutorial_toolbar_title, "field 'titleTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.todo_tutorial_close_button, "field 'closeButton' and method 'closeTutorial'");
    target.closeButton = Utils.castView(view, R.id.todo_tutorial_close_button, "field 'closeButton'", ImageView.class);
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeTutorial();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target was set to null at the end of the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.viewPager = null;
    target.nextButton = null;
    target.titleTextView = null;
    target.closeButton = null;

    // Removing the click listeners stops a stray click from reaching the activity after its fields
    // are null.
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;

    this.target = null;
  }
}
