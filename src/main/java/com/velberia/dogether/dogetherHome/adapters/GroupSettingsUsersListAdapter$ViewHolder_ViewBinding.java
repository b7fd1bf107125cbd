/*
 * Connects a GroupSettingsUsersListAdapter.ViewHolder to either the member row layout or the
 * progress footer layout. Views found by id are written into the holder's fields, and a missing
 * view leaves its field null. Taps on the retry layout and on the member row go to the holder's
 * onClick. The member row also forwards long presses to onLongClick, whose return value decides
 * whether the press is consumed. unbind may run only once; it nulls the fields and removes every
 * listener it attached.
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

@SuppressWarnings("unchecked")
public class GroupSettingsUsersListAdapter$ViewHolder_ViewBinding<T extends GroupSettingsUsersListAdapter.ViewHolder>
		implements Unbinder {

	protected T target;
	private View tapToRetryView;
	/**
	 * Kept so that unbind can clear both its click listener and its long-click listener.
	 */
	private View chatItemView;

	public GroupSettingsUsersListAdapter$ViewHolder_ViewBinding(final T target, View source) {
		this.target = target;

		View view;
		target.fullName = Utils.findOptionalViewAsType(source, R.id.create_chat_full_name, "field 'fullName'", TextView.class);
		target.userName = Utils.findOptionalViewAsType(source, R.id.create_chat_user_name, "field 'userName'", TextView.class);
		target.profileImage = Utils.findOptionalViewAsType(source, R.id.create_chat_user_profile, "field 'profileImage'", SelectableRoundedImageView.class);
		target.adminIndicator = Utils.findOptionalViewAsType(source, R.id.create_chat_dialog_admin_indicator, "field 'adminIndicator'", TextView.class);
		target.progressBar = Utils.findOptionalViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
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
		view = source.findViewById(R.id.create_chat_item);
		if (view != null) {
			this.chatItemView = view;
			view.setOnClickListener(new DebouncingOnClickListener() {

				@Override
				public void doClick(View p0) {
					target.onClick(p0);
				}
			});
			// Returning the holder's result lets the holder decide whether the press is consumed;
			// when it returns false, the normal click still follows on release.
			view.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View p0) {
					return target.onLongClick();
				}
			});
		}
	}

	@Override
	public void unbind() {
		T target = this.target;
		// A second unbind finds target already null and throws.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.fullName = null;
		target.userName = null;
		target.profileImage = null;
		target.adminIndicator = null;
		target.progressBar = null;
		target.tapToRetryLayout = null;

		if (this.tapToRetryView != null) {
			this.tapToRetryView.setOnClickListener(null);
			this.tapToRetryView = null;
		}
		if (this.chatItemView != null) {
			this.chatItemView.setOnClickListener(null);
			this.chatItemView.setOnLongClickListener(null);
			this.chatItemView = null;
		}

		this.target = null;
	}
}
