/*
 * Binds the views of one create-post list row to the fields of a CreatePostAdapter.ViewHolder and
 * routes their clicks to the holder's handler methods. One holder class serves both the details
 * row and the photo row, so each lookup tolerates a missing view: the field stays null and no
 * listener is attached. Views that get a click listener are also kept in this object's own fields,
 * so that unbind can detach exactly those listeners later. unbind clears the holder's view fields,
 * removes the listeners and drops the target. A second call then fails.
 */
package com.velberia.dogether.createPost.adapter;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.flyco.roundview.RoundFrameLayout;
import com.joooonho.SelectableRoundedImageView;
import com.velberia.dogether.R;

public class CreatePostAdapter$ViewHolder_ViewBinding<T extends CreatePostAdapter.ViewHolder> implements Unbinder {
	/**
	 * The holder being filled in. It is set to null at the end of unbind, and unbind checks for
	 * that null to reject a second call.
	 */
	protected T target;

	/**
	 * Each of these fields holds a view only if it was found and given a click listener. It stays
	 * null when the inflated row layout lacks that id.
	 */
	private View viewTitleText;
	private View viewWithText;
	private View viewAtText;
	private View viewOnDateText;
	private View viewOnTimeText;
	private View viewDoersCommentCheckbox;
	private View viewCategoryText;
	private View viewRemoveImageButton;
	private View viewAddFilterButton;
	private View viewWithImage;
	private View viewOnImage;
	private View viewAtImage;

	public CreatePostAdapter$ViewHolder_ViewBinding(final T target, View source) {
		this.target = target;

		View view;
		// A photo row has no title view, so this lookup can return null. castView passes the null
		// through to the field, and the null check below skips the listener.
		view = source.findViewById(R.id.create_post_title_text);
		target.titleText = Utils.castView(view, R.id.create_post_title_text, "field 'titleText'", EditText.class);
		if (view != null) {
			viewTitleText = view;
			// The debouncing listener ignores a click that arrives before the previous one has
			// been handled, so a double tap cannot open a dialog twice.
			view.setOnClickListener(new DebouncingOnClickListener() {
				@Override
				public void doClick(View v) {
					target.onTitleClicked();
				}
			});
		}
		// Views that take no clicks are looked up as optional and become null when absent, so no
		// reference to them is kept here.
		target.descriptionText = Utils.findOptionalViewAsType(source, R.id.create_post_content_text, "field 'descriptionText'", EditText.class);
		view = source.findViewById(R.id.create_post_with_text);
		target.with = Utils.castView(view, R.id.create_post_with_text, "field 'with'", EditText.class);
		if (view != null) {
			viewWithText = view;
			view.setOnClickListener(new DebouncingOnClickListener() {
				@Override
				public void doClick(View v) {
					target.onClick(v);
				}
			});
		}
		view = source.findViewById(R.id.create_post_at_text);
		target.at = Utils.castView(view, R.id.create_post_at_text, "field 'at'", EditText.class);
		if (view != null) {
			viewAtText = view;
			view.setOnClickListener(new DebouncingOnClickListener() {
				@Override
				public void doClick(View v) {
					target.onClick(v);
				}
			});
		}
		view = source.findViewById(R.id.create_post_on_date_text);
		target.activity_on_date = Utils.castView(view, R.id.create_post_on_date_text, "field 'activity_on_date'", EditText.class);
		if (view != null) {
			viewOnDateText = view;
			view.setOnClickListener(new DebouncingOnClickListener() {
				@Override
				public void doClick(View v) {
					// The date field first runs the shared onClick handler and then opens the date
					// picker. The time field below does the same with the time picker.
					target.onClick(v);
					target.pickDate();
				}
			});
		}
		view = source.findViewById(R.id.create_post_on_time_text);
		target.activity_on_time = Utils.castView(view, R.id.create_post_on_time_text, "field 'activity_on_time'", EditText.class);
		if (view != null) {
			viewOnTimeText = view;
			view.setOnClickListener(new DebouncingOnClickListener() {
				@Override
				public void doClick(View v) {
					target.onClick(v);
					target.pickTime();
				}
			});
		}
		// The profile picture, comment label, content image and remove frame are only looked up
		// and assigned. They never get a listener.
		target.profile_picture = Utils.findOptionalViewAsType(source, R.id.create_post_profile_picture, "field 'profile_picture'", SelectableRoundedImageView.class);
		target.doersCommentText = Utils.findOptionalViewAsType(source, R.id.create_post_doers_comment_text, "field 'doersCommentText'", TextView.class);
		view = source.findViewById(R.id.create_post_doers_comment_checkbox);
		target.doersCommentCheckBox = Utils.castView(view, R.id.create_post_doers_comment_checkbox, "field 'doersCommentCheckBox'", ToggleButton.class);
		if (view != null) {
			viewDoersCommentCheckbox = view;
			view.setOnClickListener(new DebouncingOnClickListener() {
				@Override
				public void doClick(View v) {
					target.onClick(v);
				}
			});
		}
		view = source.findViewById(R.id.create_post_category_text);
		target.interestCategoryDropdown = Utils.castView(view, R.id.create_post_category_text, "field 'interestCategoryDropdown'", TextView.class);
		if (view != null) {
			viewCategoryText = view;
			view.setOnClickListener(new DebouncingOnClickListener() {
				@Override
				public void doClick(View v) {
					// The clicked view is passed on because it becomes the anchor of the category
					// popup.
					target.showInterestPicker(v);
				}
			});
		}
		target.contentImage = Utils.findOptionalViewAsType(source, R.id.create_experience_todo_imageview, "field 'contentImage'", ImageView.class);
		view = source.findViewById(R.id.create_experience_todo_remove_image_button);
		target.discardButton = Utils.castView(view, R.id.create_experience_todo_remove_image_button, "field 'discardButton'", ImageView.class);
		if (view != null) {
			viewRemoveImageButton = view;
			view.setOnClickListener(new DebouncingOnClickListener() {
				@Override
				public void doClick(View v) {
					target.onClick(v);
				}
			});
		}
		view = source.findViewById(R.id.create_experience_todo_add_filter_button);
		target.addFiltersButton = Utils.castView(view, R.id.create_experience_todo_add_filter_button, "field 'addFiltersButton'", RelativeLayout.class);
		if (view != null) {
			viewAddFilterButton = view;
			view.setOnClickListener(new DebouncingOnClickListener() {
				@Override
				public void doClick(View v) {
					target.onClick(v);
				}
			});
		}
		target.discardButtonFrame = Utils.findOptionalViewAsType(source, R.id.create_experience_todo_remove_frame, "field 'discardButtonFrame'", RoundFrameLayout.class);
		// The three icons have no holder field. They are bound only so that a click on them goes
		// to onClick with their own view id.
		view = source.findViewById(R.id.create_post_with_image);
		if (view != null) {
			viewWithImage = view;
			view.setOnClickListener(new DebouncingOnClickListener() {
				@Override
				public void doClick(View v) {
					target.onClick(v);
				}
			});
		}
		view = source.findViewById(R.id.create_post_on_image);
		if (view != null) {
			viewOnImage = view;
			view.setOnClickListener(new DebouncingOnClickListener() {
				@Override
				public void doClick(View v) {
					target.onClick(v);
				}
			});
		}
		view = source.findViewById(R.id.create_post_at_image);
		if (view != null) {
			viewAtImage = view;
			view.setOnClickListener(new DebouncingOnClickListener() {
				@Override
				public void doClick(View v) {
					target.onClick(v);
				}
			});
		}
	}

	@Override
	public void unbind() {
		T target = this.target;
		// A second unbind, or one after the target was cleared, throws instead of touching a
		// holder that was already released.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		// Clearing these fields keeps the holder from holding on to the views after the binding
		// ends.
		target.titleText = null;
		target.descriptionText = null;
		target.with = null;
		target.at = null;
		target.activity_on_date = null;
		target.activity_on_time = null;
		target.profile_picture = null;
		target.doersCommentText = null;
		target.doersCommentCheckBox = null;
		target.interestCategoryDropdown = null;
		target.contentImage = null;
		target.discardButton = null;
		target.addFiltersButton = null;
		target.discardButtonFrame = null;

		// Removing the listeners drops the anonymous listeners that still reference the holder.
		// The null checks skip views that were absent from the layout.
		if (viewTitleText != null) {
			viewTitleText.setOnClickListener(null);
			viewTitleText = null;
		}
		if (viewWithText != null) {
			viewWithText.setOnClickListener(null);
			viewWithText = null;
		}
		if (viewAtText != null) {
			viewAtText.setOnClickListener(null);
			viewAtText = null;
		}
		if (viewOnDateText != null) {
			viewOnDateText.setOnClickListener(null);
			viewOnDateText = null;
		}
		if (viewOnTimeText != null) {
			viewOnTimeText.setOnClickListener(null);
			viewOnTimeText = null;
		}
		if (viewDoersCommentCheckbox != null) {
			viewDoersCommentCheckbox.setOnClickListener(null);
			viewDoersCommentCheckbox = null;
		}
		if (viewCategoryText != null) {
			viewCategoryText.setOnClickListener(null);
			viewCategoryText = null;
		}
		if (viewRemoveImageButton != null) {
			viewRemoveImageButton.setOnClickListener(null);
			viewRemoveImageButton = null;
		}
		if (viewAddFilterButton != null) {
			viewAddFilterButton.setOnClickListener(null);
			viewAddFilterButton = null;
		}
		if (viewWithImage != null) {
			viewWithImage.setOnClickListener(null);
			viewWithImage = null;
		}
		if (viewOnImage != null) {
			viewOnImage.setOnClickListener(null);
			viewOnImage = null;
		}
		if (viewAtImage != null) {
			viewAtImage.setOnClickListener(null);
			viewAtImage = null;
		}
		// Clearing the target last marks this binding as released for the check at the top.
		this.target = null;
	}
}
