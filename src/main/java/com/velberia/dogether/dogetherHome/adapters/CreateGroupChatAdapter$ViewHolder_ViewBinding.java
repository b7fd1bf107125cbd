/*
 * Binds the fields of a CreateGroupChatAdapter.ViewHolder to views under one row's root view. It
 * sends clicks on up to three views to the holder's single onClick(View): the select toggle, the
 * retry layout and the row's parent layout. That method then tells them apart by view id. Every
 * lookup is optional, so a user row leaves the footer fields null, the footer leaves the user
 * fields null, and no listener is attached to a view that is missing. The parent layout gets no
 * field; only its click is wired. unbind clears every field and listener it set. A second call
 * throws, because target is then already null.
 */
package com.velberia.dogether.dogetherHome.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.joooonho.SelectableRoundedImageView;
import com.velberia.dogether.R;

public class CreateGroupChatAdapter$ViewHolder_ViewBinding<T extends CreateGroupChatAdapter.ViewHolder> implements Unbinder {

    /**
     * These references exist only so that unbind can detach the listeners. Each one stays null
     * when its view is absent from the inflated layout.
     */
    private View parentLayoutView;
    private View tapToRetryView;
    private View selectButtonView;

   protected T target;

   public CreateGroupChatAdapter$ViewHolder_ViewBinding(final T target, View source) {
      this.target = target;

      target.profile_picture = Utils.findOptionalViewAsType(source, R.id.search_users_list_user_profile, "field 'profile_picture'", SelectableRoundedImageView.class);
      target.fullNameTextView = Utils.findOptionalViewAsType(source, R.id.search_users_list_full_name, "field 'fullNameTextView'", TextView.class);
      target.userNameTextView = Utils.findOptionalViewAsType(source, R.id.search_users_list_user_name, "field 'userNameTextView'", TextView.class);
      // The raw view is kept because it serves both as the typed toggle field and as a click
      // source.
      View nullSource = source.findViewById(R.id.search_users_list_select_button);
      target.selectedToggle = Utils.castView(nullSource, R.id.search_users_list_select_button, "field 'selectedToggle'", ToggleButton.class);
      if (nullSource != null) {
         selectButtonView = nullSource;
         nullSource.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View finisher) {
               // The clicked view is passed on so onClick can branch on its id.
               target.onClick(finisher);
            }
         });
      }
      target.progressBar = Utils.findOptionalViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
      target.noMorePostsText = Utils.findOptionalViewAsType(source, R.id.no_more_posts_text, "field 'noMorePostsText'", TextView.class);
      // The retry layout follows the same pattern as the toggle. A lookup that finds nothing
      // leaves both the field and the listener unset.
      View nullSource1 = source.findViewById(R.id.tap_to_retry_layout);
      target.tapToRetryLayout = Utils.castView(nullSource1, R.id.tap_to_retry_layout, "field 'tapToRetryLayout'", LinearLayout.class);

      if (nullSource1 != null) {
         tapToRetryView = nullSource1;
         nullSource1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View finisher) {
               target.onClick(finisher);
            }
         });
      }

        // Only the click is wired, so tapping anywhere on a user row reaches the same toggle
        // branch as tapping the button.
        View nullSource2 = source.findViewById(R.id.search_users_list_parent_layout);

        if (nullSource2 != null) {
            parentLayoutView = nullSource2;
            nullSource2.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View finisher) {
                    target.onClick(finisher);
                }
            });
        }
    }

   @Override
   public void unbind() {
       T target = this.target;

       // Guards against unbinding twice.
       if (target == null)  {
           throw new IllegalStateException("Bindings already cleared.");
       }

       target.profile_picture = null;
       target.fullNameTextView = null;
       target.userNameTextView = null;
       target.selectedToggle = null;
       target.progressBar = null;
       target.noMorePostsText = null;
       target.tapToRetryLayout = null;

       // Each listener is detached so no view keeps the holder reachable after unbind.
       if (selectButtonView != null) {
           selectButtonView.setOnClickListener(null);
           selectButtonView= null;
       }

       if (tapToRetryView != null) {
           tapToRetryView.setOnClickListener(null);
           tapToRetryView = null;
       }

       if (parentLayoutView != null) {
           parentLayoutView.setOnClickListener(null);
           parentLayoutView = null;
       }

       // Clearing target marks the binding as released for the guard above.
       this.target = null;
   }

}
