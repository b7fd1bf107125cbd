/*
 * Connects a FollowFBFriendsAdapter.ViewHolder to whichever row layout it was created from. The
 * constructor looks up views by id in the given source view and stores them in the holder's
 * fields. It routes taps on the follow button, the retry layout and the row layout to the holder's
 * onClick, and taps on the invite button to openInviteDialog. One holder type serves the friend
 * row, the invite card and the progress footer, so any view missing from the inflated layout
 * leaves its field null and gets no listener. unbind may run at most once after the constructor;
 * it nulls the holder's fields, detaches each listener it attached and drops the holder reference.
 */
package com.velberia.dogether.dogetherHome.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.joooonho.SelectableRoundedImageView;
import com.velberia.dogether.R;

@SuppressWarnings("unchecked")
public class FollowFBFriendsAdapter$ViewHolder_ViewBinding<T extends FollowFBFriendsAdapter.ViewHolder>
		implements Unbinder {

	/**
	 * Holder being bound; unbind sets it to null, which is how a second unbind call is detected.
	 */
	protected T target;
	/**
	 * Views that received a click listener, kept so unbind can detach exactly those; each stays
	 * null when its view is absent from the inflated layout.
	 */
	private View followButtonView;
	private View tapToRetryView;
	private View layoutView;
	private View inviteButtonView;

	public FollowFBFriendsAdapter$ViewHolder_ViewBinding(final T target, View source) {
		this.target = target;

		View view;
		view = source.findViewById(R.id.follow_fb_friends_follow_button);
		target.followButton = Utils.castView(view, R.id.follow_fb_friends_follow_button, "field 'followButton'", ImageView.class);
		// The listener is attached only when the follow button exists in this layout; the
		// debouncing wrapper lets only the first of rapid repeated taps reach onClick.
		if (view != null) {
			this.followButtonView = view;
			view.setOnClickListener(new DebouncingOnClickListener() {

				@Override
				public void doClick(View p0) {
					target.onClick(p0);
				}
			});
		}
		target.profileImage = Utils.findOptionalViewAsType(source, R.id.follow_fb_friends_profile_image, "field 'profileImage'", SelectableRoundedImageView.class);
		target.fullName = Utils.findOptionalViewAsType(source, R.id.follow_fb_friends_full_name, "field 'fullName'", TextView.class);
		target.userName = Utils.findOptionalViewAsType(source, R.id.follow_fb_friends_user_name, "field 'userName'", TextView.class);
		target.progressBar = Utils.findOptionalViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
		target.noMorePostsText = Utils.findOptionalViewAsType(source, R.id.no_more_posts_text, "field 'noMorePostsText'", TextView.class);
		view = source.findViewById(R.id.tap_to_retry_layout);
		target.tapToRetryLayout = Utils.castView(view, R.id.tap_to_retry_layout, "field 'tapToRetryLayout'", LinearLayout.class);
		if (view != null) {
			this.tapToRetryView = view;
			view.setOnClickListener(new DebouncingOnClickListener() {

				@Override
				public void doClick(View p0) {
					target.onClick(p0);
				}
			});
		}
		// The row layout is not stored in any holder field; it serves only as a click target, and
		// onClick tells it apart from the other views by its id.
		view = source.findViewById(R.id.follow_fb_friends_layout);
		if (view != null) {
			this.layoutView = view;
			view.setOnClickListener(new DebouncingOnClickListener() {

				@Override
				public void doClick(View p0) {
					target.onClick(p0);
				}
			});
		}
		view = source.findViewById(R.id.invite_facebook_friends_card_invite_button);
		if (view != null) {
			this.inviteButtonView = view;
			view.setOnClickListener(new DebouncingOnClickListener() {

				@Override
				public void doClick(View p0) {
					target.openInviteDialog();
				}
			});
		}
	}

	@Override
	public void unbind() {
		T target = this.target;
		// A second unbind fails at once instead of silently doing nothing.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.followButton = null;
		target.profileImage = null;
		target.fullName = null;
		target.userName = null;
		target.progressBar = null;
		target.noMorePostsText = null;
		target.tapToRetryLayout = null;

		if (this.followButtonView != null) {
			this.followButtonView.setOnClickListener(null);
			this.followButtonView = null;
		}
		if (this.tapToRetryView != null) {
			this.tapToRetryView.setOnClickListener(null);
			this.tapToRetryView = null;
		}
		if (this.layoutView != null) {
			this.layoutView.setOnClickListener(null);
			this.layoutView = null;
		}
		if (this.inviteButtonView != null) {
			this.inviteButtonView.setOnClickListener(null);
			this.inviteButtonView = null;
		}

		this.target = null;
	}
}
