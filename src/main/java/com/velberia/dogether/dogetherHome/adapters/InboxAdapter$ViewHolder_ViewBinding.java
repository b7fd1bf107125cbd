/*
 * Connects one InboxAdapter row to whichever layout it was inflated from, a chat row or the
 * footer. Every lookup is optional, so any view that is absent from that layout leaves its holder
 * field null. Where the overlay or the retry layout exists, a debounced click listener forwards
 * taps to the holder's onClick. unbind nulls every field, removes the listeners it attached and
 * throws if it is called a second time.
 */
package com.velberia.dogether.dogetherHome.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.joooonho.SelectableRoundedImageView;
import com.velberia.dogether.R;

public class InboxAdapter$ViewHolder_ViewBinding<T extends InboxAdapter.ViewHolder> implements Unbinder {
  protected T target;

  private View overlayView;

  private View retryLayoutView;

  @UiThread
  public InboxAdapter$ViewHolder_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.circleImageView = Utils.findOptionalViewAsType(source, R.id.inbox_profile_image, "field 'circleImageView'", SelectableRoundedImageView.class);
    target.userName = Utils.findOptionalViewAsType(source, R.id.inbox_user_name, "field 'userName'", TextView.class);
    target.inboxMessage = Utils.findOptionalViewAsType(source, R.id.inbox_message, "field 'inboxMessage'", TextView.class);
    target.inboxMessageTime = Utils.findOptionalViewAsType(source, R.id.inbox_message_time, "field 'inboxMessageTime'", TextView.class);
    // A plain findViewById is used because the overlay exists only in the chat layout. The null
    // check below decides whether a tap listener is attached.
    view = source.findViewById(R.id.inbox_adapter_overlay);
    target.overlay = Utils.castView(view, R.id.inbox_adapter_overlay, "field 'overlay'", FrameLayout.class);
    if (view != null) {
      overlayView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
    }
    // unreadView is typed as a plain View, so it is assigned without a cast. It stays null for
    // footer rows.
    target.unreadView = source.findViewById(R.id.inbox_unread_indicator);
    target.progressBar = Utils.findOptionalViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.noMorePostsText = Utils.findOptionalViewAsType(source, R.id.no_more_posts_text, "field 'noMorePostsText'", TextView.class);
    // The retry layout exists only in the footer layout, so for chat rows this is null and no
    // listener is attached.
    view = source.findViewById(R.id.tap_to_retry_layout);
    target.tapToRetryLayout = Utils.castView(view, R.id.tap_to_retry_layout, "field 'tapToRetryLayout'", LinearLayout.class);
    if (view != null) {
      retryLayoutView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.circleImageView = null;
    target.userName = null;
    target.inboxMessage = null;
    target.inboxMessageTime = null;
    target.overlay = null;
    target.unreadView = null;
    target.progressBar = null;
    target.noMorePostsText = null;
    target.tapToRetryLayout = null;

    // These fields are null when the layout lacked the view, so listeners are removed only where
    // they were attached.
    if (overlayView != null) {
      overlayView.setOnClickListener(null);
      overlayView = null;
    }
    if (retryLayoutView != null) {
      retryLayoutView.setOnClickListener(null);
      retryLayoutView = null;
    }

    this.target = null;
  }
}
