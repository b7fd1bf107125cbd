/*
 * Binds a CreateChatDialog to its inflated layout. The constructor resolves eight required views
 * by id into the target's fields and routes debounced clicks on the back button to the target's
 * no-argument onClick. Only the back button is kept in a private field, so unbind can remove its
 * listener after nulling the target's view fields; calling unbind again throws.
 */
package com.velberia.dogether.dogetherHome.dialogFragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velberia.dogether.R;

public class CreateChatDialog_ViewBinding<T extends CreateChatDialog> implements Unbinder {
  protected T target;

  private View viewBackButton;

  public CreateChatDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of the wrong type throws with the quoted description, naming which
    // field could not be bound.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.new_chat_contacts_recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.searchContact = Utils.findRequiredViewAsType(source, R.id.new_chat_contacts_search_button, "field 'searchContact'", TextView.class);
    target.emptyListLayout = Utils.findRequiredViewAsType(source, R.id.create_chat_dialog_empty_list_layout, "field 'emptyListLayout'", RelativeLayout.class);
    target.emptyScreenImage = Utils.findRequiredViewAsType(source, R.id.empty_users_list_image, "field 'emptyScreenImage'", ImageView.class);
    target.emptyUsersListText = Utils.findRequiredViewAsType(source, R.id.empty_users_list_text, "field 'emptyUsersListText'", TextView.class);
    target.noInternetLayout = Utils.findRequiredViewAsType(source, R.id.create_chat_dialog_no_internet_connection_layout, "field 'noInternetLayout'", RelativeLayout.class);
    target.noInternetImage = Utils.findRequiredViewAsType(source, R.id.no_internet_image, "field 'noInternetImage'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.create_chat_dialog_progress_bar, "field 'progressBar'", LinearLayout.class);
    // The back button has no field on the target; it is looked up only to attach the click
    // handler.
    view = Utils.findRequiredView(source, R.id.new_chat_back_button, "method 'onClick'");
    viewBackButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran; calling it again throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;
    target.searchContact = null;
    target.emptyListLayout = null;
    target.emptyScreenImage = null;
    target.emptyUsersListText = null;
    target.noInternetLayout = null;
    target.noInternetImage = null;
    target.progressBar = null;

    // Removing the listener releases the anonymous class, which holds the target.
    viewBackButton.setOnClickListener(null);
    viewBackButton = null;

    this.target = null;
  }
}
