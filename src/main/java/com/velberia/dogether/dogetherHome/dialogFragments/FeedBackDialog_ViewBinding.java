/*
 * Connects FeedBackDialog's annotated fields to views in the inflated layout, routes clicks to its
 * onClick, and undoes all of it in unbind. The constructor looks up each view by id and throws if
 * a required view is missing or of the wrong type. It keeps the three clickable views so their
 * listeners can be cleared later. FeedBackDialog gets an instance through ButterKnife.bind and
 * calls unbind from onDestroyView.
 */
package com.velberia.dogether.dogetherHome.dialogFragments;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velberia.dogether.R;
import com.velberia.dogether.utils.RippleView;

public class FeedBackDialog_ViewBinding<T extends FeedBackDialog> implements Unbinder {
  protected T target;

  private View editFieldLayoutView;

  private View sendButtonView;

  private View backArrowView;

  public FeedBackDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.feedbackEditText = Utils.findRequiredViewAsType(source, R.id.feedback_edit_text_field, "field 'feedbackEditText'", EditText.class);
    // The edit-field layout is both a bound field and a click target, so it is looked up once and
    // then cast.
    view = Utils.findRequiredView(source, R.id.feedback_edit_field_layout, "field 'feedbackEditFieldLayout' and method 'onClick'");
    target.feedbackEditFieldLayout = Utils.castView(view, R.id.feedback_edit_field_layout, "field 'feedbackEditFieldLayout'", RelativeLayout.class);
    editFieldLayoutView = view;
    // DebouncingOnClickListener ignores repeat clicks until the first one has been handled, so a
    // quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.sendButtonRipple = Utils.findRequiredViewAsType(source, R.id.feedback_layout_save_text_ripple, "field 'sendButtonRipple'", RippleView.class);
    view = Utils.findRequiredView(source, R.id.feedback_layout_send_text, "field 'sendButton' and method 'onClick'");
    target.sendButton = Utils.castView(view, R.id.feedback_layout_send_text, "field 'sendButton'", TextView.class);
    sendButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The back arrow has a click route but no field in the dialog, so only the view is kept, for
    // unbinding.
    view = Utils.findRequiredView(source, R.id.feedback_layout_back_arrow, "method 'onClick'");
    backArrowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind is rejected, because target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.feedbackEditText = null;
    target.feedbackEditFieldLayout = null;
    target.sendButtonRipple = null;
    target.sendButton = null;

    // Removing the listeners stops the detached views from pointing back into the dialog.
    editFieldLayoutView.setOnClickListener(null);
    editFieldLayoutView = null;
    sendButtonView.setOnClickListener(null);
    sendButtonView = null;
    backArrowView.setOnClickListener(null);
    backArrowView = null;

    this.target = null;
  }
}
