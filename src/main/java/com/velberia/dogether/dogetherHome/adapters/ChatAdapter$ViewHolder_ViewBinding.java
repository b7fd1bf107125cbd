/*
 * Wires the views of one chat row into the fields of a ChatAdapter.ViewHolder and routes taps on
 * its image, resend and retry views to the holder's onClick. The constructor looks up every id in
 * the given row view, so a field whose id the inflated layout lacks ends up null. unbind then
 * clears those fields and detaches only the click listeners the constructor attached. The
 * constructor must run before any field is read, and unbind may run only once, since a second call
 * finds target already cleared and throws.
 */
package com.velberia.dogether.dogetherHome.adapters;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.flyco.roundview.RoundTextView;
import com.joooonho.SelectableRoundedImageView;
import com.velberia.dogether.R;

public class ChatAdapter$ViewHolder_ViewBinding<T extends ChatAdapter.ViewHolder> implements Unbinder {
    /**
     * The holder being filled; set in the constructor and cleared last in unbind, so a null here
     * means the bindings were already released.
     */
    protected T target;
    /**
     * Each of these six keeps a clickable view that received a listener, so unbind can detach
     * exactly those; it stays null when that view was absent from the row's layout.
     */
    private View otherUserFirstImageView;
    private View otherUserImageView;
    private View currentUserFirstImageView;
    private View currentUserImageView;
    private View resendButtonView;
    private View tapToRetryView;

    /**
     * source is the inflated row the holder wraps; every lookup below searches it, and nothing
     * else is read.
     */
    public ChatAdapter$ViewHolder_ViewBinding(final T target, final View source) {
        this.target = target;

        // Optional lookups give null when the id is absent, which is expected because the same
        // holder class wraps four different row layouts, e.g. a current-user row has no other-user
        // views. A view that is present but of the wrong type makes the lookup throw.
        target.OtherUserFirstMessageLayout = Utils
                .findOptionalViewAsType(source, R.id.other_user_first_message_layout, "field 'OtherUserFirstMessageLayout'", LinearLayout.class);
        target.OtherUserFirstMessageUsername = Utils.findOptionalViewAsType(source, R.id.other_user_first_message_username, "field 'OtherUserFirstMessageUsername'", TextView.class);
        target.OtherUserFirstMessageProfileImage =
                Utils.findOptionalViewAsType(source, R.id.other_user_profile_image, "field 'OtherUserFirstMessageProfileImage'", SelectableRoundedImageView.class);
        // Clickable views are fetched directly so the same reference can be cast into the field
        // and also kept for listener setup and later removal.
        View otherUserFirstImageMessage =
                source.findViewById(R.id.other_user_first_image_message);
        target.OtherUserFirstImageMessage =
                Utils.castView(otherUserFirstImageMessage, R.id.other_user_first_image_message, "field 'OtherUserFirstImageMessage'",
                        SelectableRoundedImageView.class);
        // Only views that exist in this layout get a listener; without the null check, a row
        // lacking this id would fail on setOnClickListener.
        if (otherUserFirstImageMessage != null) {
            otherUserFirstImageView = otherUserFirstImageMessage;
            // Taps go through a debouncing listener to target.onClick, which switches on the view
            // id, so all six listeners share one handler.
            otherUserFirstImageMessage.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(final View view) {
                    target.onClick(view);
                }
            });
        }
        View otherUserImageMessage =
                source.findViewById(R.id.other_user_image_message);
        target.OtherUserImageMessage =
                Utils.castView(otherUserImageMessage, R.id.other_user_image_message, "field 'OtherUserImageMessage'",
                        SelectableRoundedImageView.class);
        if (otherUserImageMessage != null) {
            otherUserImageView = otherUserImageMessage;
            otherUserImageMessage.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(final View view) {
                    target.onClick(view);
                }
            });
        }
        // Thumbs-up, text and date views have no click handler, so they are bound as plain
        // optional fields with no kept reference.
        target.OtherUserFirstThumbsUpMessage =
                Utils.findOptionalViewAsType(source, R.id.other_user_first_message_thumbsup, "field 'OtherUserFirstThumbsUpMessage'", ImageView.class);
        target.OtherUserThumbsUpMessage = Utils.findOptionalViewAsType(source, R.id.other_user_thumbs_up_message, "field 'OtherUserThumbsUpMessage'", ImageView.class);
        target.OtherUserFirstTextMessage = Utils.findOptionalViewAsType(source, R.id.other_user_first_text_message, "field 'OtherUserFirstTextMessage'", TextView.class);
        target.OtherUserTextMessage = Utils.findOptionalViewAsType(source, R.id.other_user_text_message, "field 'OtherUserTextMessage'", TextView.class);
        target.OtherUserDateLayout = Utils.findOptionalViewAsType(source, R.id.other_user_date_textview, "field 'OtherUserDateLayout'", TextView.class);
        target.CurrentUserFirstMessageLayout =
                Utils.findOptionalViewAsType(source, R.id.current_user_first_message_layout, "field 'CurrentUserFirstMessageLayout'", FrameLayout.class);
        View currentUserFirstImageMessage =
                source.findViewById(R.id.current_user_first_image_message);
        target.CurrentUserFirstImageMessage =
                Utils.castView(currentUserFirstImageMessage, R.id.current_user_first_image_message, "field 'CurrentUserFirstImageMessage'",
                        SelectableRoundedImageView.class);
        if (currentUserFirstImageMessage != null) {
            currentUserFirstImageView = currentUserFirstImageMessage;
            currentUserFirstImageMessage.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(final View view) {
                    target.onClick(view);
                }
            });
        }
        View currentUserImageMessage =
                source.findViewById(R.id.current_user_image_message);
        target.CurrentUserImageMessage =
                Utils.castView(currentUserImageMessage, R.id.current_user_image_message, "field 'CurrentUserImageMessage'",
                        SelectableRoundedImageView.class);
        if (currentUserImageMessage != null) {
            currentUserImageView = currentUserImageMessage;
            currentUserImageMessage.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(final View view) {
                    target.onClick(view);
                }
            });
        }
        target.CurrentUserFirstThumbsUpMessage =
                Utils.findOptionalViewAsType(source, R.id.current_user_first_thumbs_up_message, "field 'CurrentUserFirstThumbsUpMessage'", ImageView.class);
        target.CurrentUserThumbsUpMessage = Utils.findOptionalViewAsType(source, R.id.current_user_thumbs_up_message, "field 'CurrentUserThumbsUpMessage'", ImageView.class);
        // The resend button's tap makes the holder send a failed message again, choosing the group
        // or direct endpoint there.
        View currentUserResendButton =
                source.findViewById(R.id.current_user_resend_button);
        target.resendButton =
                Utils.castView(currentUserResendButton, R.id.current_user_resend_button, "field 'resendButton'", ImageView.class);
        if (currentUserResendButton != null) {
            resendButtonView = currentUserResendButton;
            currentUserResendButton.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(final View view) {
                    target.onClick(view);
                }
            });
        }
        target.CurrentUserFirstTextMessage = Utils.findOptionalViewAsType(source, R.id.current_user_first_text_message, "field 'CurrentUserFirstTextMessage'", TextView.class);
        target.CurrentUserTextMessage = Utils.findOptionalViewAsType(source, R.id.current_user_text_message, "field 'CurrentUserTextMessage'", TextView.class);
        target.CurrentUserDateLayout = Utils.findOptionalViewAsType(source, R.id.current_user_date_textview, "field 'CurrentUserDateLayout'", TextView.class);
        // These fields serve system-message and footer rows; in any row whose layout lacks the id
        // they stay null.
        target.systemMessageText = Utils.findOptionalViewAsType(source, R.id.system_message, "field 'systemMessageText'", RoundTextView.class);
        target.progressBar = Utils.findOptionalViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        target.noMorePostsText = Utils.findOptionalViewAsType(source, R.id.no_more_posts_text, "field 'noMorePostsText'", TextView.class);
        // The retry layout is wired like the image and resend views; its tap reaches the adapter's
        // RetryListener through target.onClick.
        View tapToRetryLayout =
                source.findViewById(R.id.tap_to_retry_layout);
        target.tapToRetryLayout = Utils.castView(tapToRetryLayout, R.id.tap_to_retry_layout, "field 'tapToRetryLayout'", LinearLayout.class);
        if (tapToRetryLayout != null) {
            tapToRetryView = tapToRetryLayout;
            tapToRetryLayout.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(final View view) {
                    target.onClick(view);
                }
            });
        }
    }

    @Override
    public void unbind() {
        // Reading into a local lets one null check guard all the clearing; a second unbind sees
        // null and throws rather than silently doing nothing.
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling every bound field drops the holder's references to this row's views.
        target.OtherUserFirstMessageLayout = null;
        target.OtherUserFirstMessageUsername = null;
        target.OtherUserFirstMessageProfileImage = null;
        target.OtherUserFirstImageMessage = null;
        target.OtherUserImageMessage = null;
        target.OtherUserFirstThumbsUpMessage = null;
        target.OtherUserThumbsUpMessage = null;
        target.OtherUserFirstTextMessage = null;
        target.OtherUserTextMessage = null;
        target.OtherUserDateLayout = null;
        target.CurrentUserFirstMessageLayout = null;
        target.CurrentUserFirstImageMessage = null;
        target.CurrentUserImageMessage = null;
        target.CurrentUserFirstThumbsUpMessage = null;
        target.CurrentUserThumbsUpMessage = null;
        target.resendButton = null;
        target.CurrentUserFirstTextMessage = null;
        target.CurrentUserTextMessage = null;
        target.CurrentUserDateLayout = null;
        target.systemMessageText = null;
        target.progressBar = null;
        target.noMorePostsText = null;
        target.tapToRetryLayout = null;
        // Listeners are removed only from views that got one in the constructor, then the kept
        // reference is released; views that were never wired stay null and are skipped.
        if (otherUserFirstImageView != null) {
            otherUserFirstImageView.setOnClickListener(null);
            otherUserFirstImageView = null;
        }
        if (otherUserImageView != null) {
            otherUserImageView.setOnClickListener(null);
            otherUserImageView = null;
        }
        if (currentUserFirstImageView != null) {
            currentUserFirstImageView.setOnClickListener(null);
            currentUserFirstImageView = null;
        }
        if (currentUserImageView != null) {
            currentUserImageView.setOnClickListener(null);
            currentUserImageView = null;
        }
        if (resendButtonView != null) {
            resendButtonView.setOnClickListener(null);
            resendButtonView = null;
        }
        if (tapToRetryView != null) {
            tapToRetryView.setOnClickListener(null);
            tapToRetryView = null;
        }

        // Cleared last, so the check at the top of unbind fires on any later call.
        this.target = null;
    }
}
