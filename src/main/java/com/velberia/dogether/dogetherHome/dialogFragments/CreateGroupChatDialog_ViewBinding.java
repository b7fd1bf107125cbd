/*
 * Connects a CreateGroupChatDialog's view fields to views found by id in its inflated layout and
 * routes retry-button clicks to retryButtonClick. unbind undoes every step. Each lookup is a
 * required one, so the layout must contain every id when the constructor runs. unbind may run only
 * once, because it empties target and a second call throws.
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
import com.velberia.dogether.utils.RippleView;

public class CreateGroupChatDialog_ViewBinding<T extends CreateGroupChatDialog> implements Unbinder {
  /**
   * Non-null from construction until unbind; it doubles as the already-unbound check.
   */
  protected T target;

  /**
   * Kept only so unbind can detach its click listener.
   */
  private View retryActionButton;

  public CreateGroupChatDialog_ViewBinding(final T target, View source) {
    this.target = target;

    // Each field is looked up by id and checked against the expected type; the quoted field name
    // labels the failure if the id is absent or the view has another type.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.new_chat_contacts_recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.searchContact = Utils.findRequiredViewAsType(source, R.id.new_chat_contacts_search_button, "field 'searchContact'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.new_chat_title, "field 'title'", TextView.class);
    target.selectedUsersText = Utils.findRequiredViewAsType(source, R.id.new_chat_contacts_selected_count_text, "field 'selectedUsersText'", TextView.class);
    target.nextButton = Utils.findRequiredViewAsType(source, R.id.new_chat_next_button, "field 'nextButton'", RippleView.class);
    target.backButton = Utils.findRequiredViewAsType(source, R.id.new_chat_back_button, "field 'backButton'", ImageView.class);
    target.emptyListLayout = Utils.findRequiredViewAsType(source, R.id.create_chat_dialog_empty_list_layout, "field 'emptyListLayout'", RelativeLayout.class);
    target.emptyScreenImage = Utils.findRequiredViewAsType(source, R.id.empty_users_list_image, "field 'emptyScreenImage'", ImageView.class);
    target.emptyUsersListText = Utils.findRequiredViewAsType(source, R.id.empty_users_list_text, "field 'emptyUsersListText'", TextView.class);
    target.noInternetLayout = Utils.findRequiredViewAsType(source, R.id.create_chat_dialog_no_internet_connection_layout, "field 'noInternetLayout'", RelativeLayout.class);
    target.noInternetImage = Utils.findRequiredViewAsType(source, R.id.no_internet_image, "field 'noInternetImage'", ImageView.class);
    target.progressbarLayout = Utils.findRequiredViewAsType(source, R.id.create_chat_dialog_progress_bar, "field 'progressbarLayout'", LinearLayout.class);
    target.selectedUsersLayout = Utils.findRequiredViewAsType(source, R.id.new_chat_contacts_selected_count_layout, "field 'selectedUsersLayout'", LinearLayout.class);
    View view;
    // The retry button is not stored on the dialog; only its click is wired, and the quoted method
    // name labels a lookup failure.
    view = Utils.findRequiredView(source, R.id.retry_action_button, "method 'retryButtonClick'");
    retryActionButton = view;
    // The debouncing listener drops a click that arrives right after another, so one tap cannot
    // trigger two reloads.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.retryButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields stops the dialog from holding views of a discarded layout.
    target.recyclerView = null;
    target.searchContact = null;
    target.title = null;
    target.selectedUsersText = null;
    target.nextButton = null;
    target.backButton = null;
    target.emptyListLayout = null;
    target.emptyScreenImage = null;
    target.emptyUsersListText = null;
    target.noInternetLayout = null;
    target.noInternetImage = null;
    target.progressbarLayout = null;
    target.selectedUsersLayout = null;

    // Detaching the listener stops the button from calling into the dialog after unbinding.
    retryActionButton.setOnClickListener(null);
    retryActionButton = null;

    // Marks this binding as cleared for the guard above.
    this.target = null;
  }
}
