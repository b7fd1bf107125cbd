/*
 * Binds the fields of a CreateChatAdapter.ViewHolder to views found under one row's root view, and
 * sends clicks on the retry layout to the holder's tapToRetry. Every lookup is optional, so a
 * field stays null when the inflated layout has no view with that id. A user row leaves the footer
 * fields null, and the footer leaves the user fields null. The constructor runs once per holder.
 * unbind reverses all of it and may run only once.
 */
package com.velberia.dogether.dogetherHome.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.joooonho.SelectableRoundedImageView;
import com.velberia.dogether.R;

public class CreateChatAdapter$ViewHolder_ViewBinding<T extends CreateChatAdapter.ViewHolder> implements Unbinder {

    /**
     * Keeps the retry view so unbind can detach its listener. It stays null when the layout has no
     * retry layout.
     */
    private View tapToRetryView;

   protected T target;

   public CreateChatAdapter$ViewHolder_ViewBinding(final T target, View source) {
      this.target = target;

      target.fullName = Utils.findOptionalViewAsType(source, R.id.create_chat_full_name, "field 'fullName'", TextView.class);
      target.userName = Utils.findOptionalViewAsType(source, R.id.create_chat_user_name, "field 'userName'", TextView.class);
      target.profileImage = Utils.findOptionalViewAsType(source, R.id.create_chat_user_profile, "field 'profileImage'", SelectableRoundedImageView.class);
      target.progressBar = Utils.findOptionalViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
      target.noMorePostsText = Utils.findOptionalViewAsType(source, R.id.no_more_posts_text, "field 'noMorePostsText'", TextView.class);
      // Looked up directly because the raw view is needed twice: once for the typed field and once
      // to attach the click listener.
      View nullSource = source.findViewById(R.id.tap_to_retry_layout);
      target.tapToRetryLayout = Utils.castView(nullSource, R.id.tap_to_retry_layout, "field 'tapToRetryLayout'", LinearLayout.class);

      if (nullSource != null) {
         tapToRetryView = nullSource;
         // The debouncing listener drops rapid repeat taps, so a burst of taps does not start
         // several retries.
         nullSource.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View finisher) {
               target.tapToRetry();
            }
         });
      }
   }

   @Override
   public void unbind() {
       T target = this.target;

       // A second unbind finds target already null and fails here.
       if (target == null)  {
           throw new IllegalStateException("Bindings already cleared.");
       }

       target.fullName = null;
       target.userName = null;
       target.profileImage = null;
       target.progressBar = null;
       target.noMorePostsText = null;
       target.tapToRetryLayout = null;

       // Detaching the listener stops the retry view from holding a reference to the old holder
       // through the anonymous listener.
       if (tapToRetryView != null) {
           tapToRetryView.setOnClickListener(null);
           tapToRetryView = null;
       }

       this.target = null;
   }

}
