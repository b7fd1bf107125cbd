/*
 * Links each view field of a ChatDialog to its view in the inflated layout and clears those links
 * again. The constructor looks up each of the ten ids in the source view, and the lookup fails if
 * a view is missing or has the wrong type. unbind sets the same ten fields back to null and can
 * run only once per binding.
 */
package com.velberia.dogether.dogetherHome.abstractClasses;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.joooonho.SelectableRoundedImageView;
import com.velberia.dogether.R;
import com.velberia.dogether.utils.RippleView;

public class ChatDialog_ViewBinding<T extends ChatDialog> implements Unbinder {
  protected T target;

  /**
   * All ten fields are assigned here, so they are non-null once this constructor returns.
   */
  public ChatDialog_ViewBinding(T target, View source) {
    this.target = target;

    target.bottomSheetLayout = Utils.findRequiredViewAsType(source, R.id.inbox_chat_bottom_sheet, "field 'bottomSheetLayout'", BottomSheetLayout.class);
    target.chatMessage = Utils.findRequiredViewAsType(source, R.id.inbox_chat_new_message, "field 'chatMessage'", EditText.class);
    target.chatImage = Utils.findRequiredViewAsType(source, R.id.inbox_chat_image, "field 'chatImage'", SelectableRoundedImageView.class);
    target.backButton = Utils.findRequiredViewAsType(source, R.id.inbox_chat_back_button, "field 'backButton'", ImageView.class);
    target.thumbsUpButton = Utils.findRequiredViewAsType(source, R.id.inbox_chat_thumbs_up_button, "field 'thumbsUpButton'", ImageView.class);
    target.sendImageButton = Utils.findRequiredViewAsType(source, R.id.inbox_chat_send_image, "field 'sendImageButton'", ImageView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.inbox_chat_user_name, "field 'userName'", TextView.class);
    target.chatRecyclerView = Utils.findRequiredViewAsType(source, R.id.inbox_chat_recycler_view, "field 'chatRecyclerView'", RecyclerView.class);
    target.optionsButton = Utils.findRequiredViewAsType(source, R.id.inbox_chat_more_button, "field 'optionsButton'", RippleView.class);
    target.messageBar = Utils.findRequiredViewAsType(source, R.id.inbox_chat_message_bar, "field 'messageBar'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call to unbind finds target already null and throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.bottomSheetLayout = null;
    target.chatMessage = null;
    target.chatImage = null;
    target.backButton = null;
    target.thumbsUpButton = null;
    target.sendImageButton = null;
    target.userName = null;
    target.chatRecyclerView = null;
    target.optionsButton = null;
    target.messageBar = null;

    // Dropping target lets the dialog be garbage-collected and marks this binding as cleared.
    this.target = null;
  }
}
