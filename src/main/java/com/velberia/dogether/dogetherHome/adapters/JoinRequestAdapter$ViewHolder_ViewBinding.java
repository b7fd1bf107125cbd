/*
 * Connects the views of one row layout to the fields of a JoinRequestAdapter.ViewHolder and sends
 * their clicks to its onClick. The constructor looks up each id in the row view, so one binding
 * serves both the join-request layout and the footer layout. An id the inflated layout lacks
 * leaves its field null and gets no listener. Views that did get a listener are kept in fields so
 * that unbind can detach them. unbind clears every target field and may run once; a second call
 * throws.
 */
package com.velberia.dogether.dogetherHome.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.joooonho.SelectableRoundedImageView;
import com.velberia.dogether.R;

public class JoinRequestAdapter$ViewHolder_ViewBinding<T extends JoinRequestAdapter.ViewHolder> implements Unbinder {
  /**
   * Holds the holder whose fields are filled; unbind sets it to null, which is what marks the
   * binding as cleared.
   */
  protected T target;

  /**
   * Each of these five fields is set only when its view was found, so unbind detaches listeners
   * only from views that exist.
   */
  private View viewProfileImage;

  private View viewUserName;

  private View viewTapToRetry;

  private View viewAcceptButton;

  private View viewDeclineButton;

  public JoinRequestAdapter$ViewHolder_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = source.findViewById(R.id.join_request_profile_image);
    // castView passes a null view through as null, which is why the listener is attached only
    // inside the null check.
    target.joinRequestProfileImage = Utils.castView(view, R.id.join_request_profile_image, "field 'joinRequestProfileImage'", SelectableRoundedImageView.class);
    if (view != null) {
      viewProfileImage = view;
      // The debouncing listener ignores further clicks on any bound view until the main thread
      // runs its next queued task, so a burst of taps reaches onClick once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onClick(clickedView);
        }
      });
    }
    view = source.findViewById(R.id.join_request_user_name);
    target.joinRequestUserName = Utils.castView(view, R.id.join_request_user_name, "field 'joinRequestUserName'", TextView.class);
    if (view != null) {
      viewUserName = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onClick(clickedView);
        }
      });
    }
    // These four views are only displayed, never clicked, so they are looked up without keeping a
    // view for unbind.
    target.joinRequestFullName = Utils.findOptionalViewAsType(source, R.id.join_request_full_name, "field 'joinRequestFullName'", TextView.class);
    target.acceptDeclineLayout = Utils.findOptionalViewAsType(source, R.id.join_request_accept_decline_layout, "field 'acceptDeclineLayout'", RelativeLayout.class);
    target.progressBarLayout = Utils.findOptionalViewAsType(source, R.id.join_request_progress_layout, "field 'progressBarLayout'", RelativeLayout.class);
    target.progressBar = Utils.findOptionalViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    view = source.findViewById(R.id.tap_to_retry_layout);
    target.tapToRetryLayout = Utils.castView(view, R.id.tap_to_retry_layout, "field 'tapToRetryLayout'", LinearLayout.class);
    if (view != null) {
      viewTapToRetry = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onClick(clickedView);
        }
      });
    }
    // The accept and decline buttons have no holder field; they are looked up only to attach the
    // click listener.
    view = source.findViewById(R.id.join_request_accept_button);
    if (view != null) {
      viewAcceptButton = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onClick(clickedView);
        }
      });
    }
    view = source.findViewById(R.id.join_request_decline_button);
    if (view != null) {
      viewDeclineButton = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onClick(clickedView);
        }
      });
    }
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.joinRequestProfileImage = null;
    target.joinRequestUserName = null;
    target.joinRequestFullName = null;
    target.acceptDeclineLayout = null;
    target.progressBarLayout = null;
    target.progressBar = null;
    target.tapToRetryLayout = null;

    // Listeners are removed so the row views no longer call into the holder after unbind.
    if (viewProfileImage != null) {
      viewProfileImage.setOnClickListener(null);
      viewProfileImage = null;
    }
    if (viewUserName != null) {
      viewUserName.setOnClickListener(null);
      viewUserName = null;
    }
    if (viewTapToRetry != null) {
      viewTapToRetry.setOnClickListener(null);
      viewTapToRetry = null;
    }
    if (viewAcceptButton != null) {
      viewAcceptButton.setOnClickListener(null);
      viewAcceptButton = null;
    }
    if (viewDeclineButton != null) {
      viewDeclineButton.setOnClickListener(null);
      viewDeclineButton = null;
    }

    this.target = null;
  }
}
