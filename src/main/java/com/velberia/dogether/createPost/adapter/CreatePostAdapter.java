/*
 * Shows a draft post as a RecyclerView list: row 0 edits the details and every later row shows one
 * selected image. The draft lives in static fields of CreatePostState. Binding reads those fields,
 * while the row's watchers, pickers, popup and dialogs write user input back to them and then
 * rebind row 0 with notifyItemChanged(0). Hint fields can carry an error message. Binding shows
 * such a message once in the error color and then resets the hint to its default. Image removal
 * edits selectedImages directly and keeps itemCount equal to its size plus one. Filters and
 * location picking start activities on the host CreatePostActivity, which receives their results.
 */
package com.velberia.dogether.createPost.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.flyco.roundview.RoundFrameLayout;
import com.joooonho.SelectableRoundedImageView;
import com.velberia.dogether.R;
import com.velberia.dogether.createPost.data.CreatePostState;
import com.velberia.dogether.createPost.activities.CreatePostActivity;
import com.velberia.dogether.createPost.activities.PhotoFiltersActivity;
import com.velberia.dogether.createPost.listeners.CreatePostListener;
import com.velberia.dogether.createPost.dialogFragments.TagUsersDialog;
import com.velberia.dogether.customLibraries.customDateTimePicker.date.DatePickerDialog;
import com.velberia.dogether.customLibraries.customDateTimePicker.time.RadialPickerLayout;
import com.velberia.dogether.customLibraries.customDateTimePicker.time.TimePickerDialog;
import com.velberia.dogether.customLibraries.locationPicker.PickLocation;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.InterestCategory;
import com.velberia.dogether.hive.User;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.DialogTags;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

public class CreatePostAdapter extends RecyclerView.Adapter<CreatePostAdapter.ViewHolder> {

	/**
	 * Set by the injection call in the constructor. It must be set before the constructor's two
	 * loads below.
	 */
	@Inject
	DaoSession database;

	/**
	 * Row layouts indexed by view type: index 0 is the details row and index 1 is the photo row.
	 */
	private int[] layoutIds = {
			R.layout.create_post_details_layout,
			R.layout.create_todo_share_experience_photo_layout};

	/**
	 * Used for any screen width other than exactly 360dp. Only the photo row differs, while the
	 * details row uses the same layout in both arrays.
	 */
	private int[] layoutIds411dp = {
			R.layout.create_post_details_layout,
			R.layout.create_todo_share_experience_photo_layout_411dp};

	/**
	 * Every interest category, loaded once in the constructor. The category popup lists them in
	 * this order of insertion.
	 */
	private List<InterestCategory> interests = new ArrayList<>();
	private Context context;
	private User user;
	/**
	 * One details row plus one row per selected image. With 3 images the count is 4, and with a
	 * null list it is 1. The count is set when the adapter is created, recomputed by refresh and
	 * decremented when an image is removed.
	 */
	private int itemCount = CreatePostState.selectedImages == null ? 1 : CreatePostState.selectedImages.size() + 1;

	public CreatePostAdapter(Context context) {
		this.context = context;
		((DogetherApplication) ((AppCompatActivity) context).getApplication()).getAppComponent().inject(this);
		this.interests = database.getInterestCategoryDao().loadAll();
		// The current user is loaded once. Its profile picture is drawn into row 0 on every bind.
		this.user = database.getUserDao().load(AppUtils.getUserId(context));
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 is the details row, and every other position is a photo row. The result also
		// indexes the layout arrays.
		return (position == 0) ? 0 : 1;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		// The layout is chosen by screen width. At exactly 360dp the base photo layout is used,
		// and at 411dp, or any other width, the 411dp variant is used.
		View view = LayoutInflater.from(context)
				.inflate(
						AppUtils.getScreenWidthDp(context) != 360 ? layoutIds411dp[viewType] : layoutIds[viewType],
						parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		if (position == 0) {
			//set title
			if (!CreatePostState.isEditLocked()) {
				if (!CreatePostState.titleHint.contains("Write a ") && !CreatePostState.titleHint.contains("Write an ")) {
					holder.titleText.setHint(CreatePostState.titleHint);
					holder.titleText.setHintTextColor(this.context.getResources().getColor(R.color.text_error_place_holder));
					CreatePostState.titleHint = "Write a " + (CreatePostState.isTodo ? "todo" : "experience") + " title";
				} else {
					holder.titleText.setHint(CreatePostState.titleHint);
					holder.titleText.setHintTextColor(this.context.getResources().getColor(R.color.grayLightest));
				}
			} else {
				//disable editing of title
				holder.titleText.setFocusable(false);
				holder.titleText.setFocusableInTouchMode(false);
				holder.titleText.setCursorVisible(false);
			}
			// An empty stored value becomes null so that the hint shows instead of empty text. The
			// same pattern is used for the other fields below.
			holder.titleText.setText((CreatePostState.title.equals("") ? null : CreatePostState.title));
			holder.titleText.addTextChangedListener(holder.createTitleWatcher());

			holder.descriptionText.setHint(CreatePostState.descriptionHint);
			holder.descriptionText.setText((CreatePostState.description.equals("") ? null : CreatePostState.description));
			holder.descriptionText.addTextChangedListener(holder.createDescriptionWatcher());

			// Any location hint other than the default "Add location" is an error message. It is
			// shown once in the error color and reset to the default, and the date hint below
			// works the same way.
			if (CreatePostState.locationHint.equals("Add location")) {
				holder.at.setHint(CreatePostState.locationHint);
				holder.at.setHintTextColor(this.context.getResources().getColor(R.color.grayLightest));
			} else {
				holder.at.setHint(CreatePostState.locationHint);
				holder.at.setHintTextColor(this.context.getResources().getColor(R.color.text_error_place_holder));
				CreatePostState.locationHint = "Add location";
			}
			holder.at.setText((CreatePostState.location.equals("") ? null : CreatePostState.location));

			if (CreatePostState.dateHint.equals("Add date")) {
				holder.activity_on_date.setHint(CreatePostState.dateHint);
				holder.activity_on_date.setHintTextColor(this.context.getResources().getColor(R.color.grayLightest));
			} else {
				holder.activity_on_date.setHint(CreatePostState.dateHint);
				holder.activity_on_date.setHintTextColor(this.context.getResources().getColor(R.color.text_error_place_holder));
				CreatePostState.dateHint = "Add date";
			}
			holder.activity_on_date.setText((CreatePostState.dateText.equals("") ? null : CreatePostState.dateText));

			holder.activity_on_time.setHint(CreatePostState.timeHint);
			holder.activity_on_time.setText((CreatePostState.timeText.equals("") ? null : CreatePostState.timeText));

			holder.interestCategoryDropdown.setText(CreatePostState.categoryName);
			holder.interestCategoryDropdown.setHint(CreatePostState.categoryHint);
			// A category hint containing "!" is drawn in the error color. Unlike the hints above,
			// it is not reset here.
			if(CreatePostState.categoryHint.contains("!")) {
				holder.interestCategoryDropdown.setHintTextColor(this.context.getResources().getColor(R.color.text_error_place_holder));
			}

			holder.with.setHint(CreatePostState.withHint);
			holder.with.setText((CreatePostState.withText.equals("") ? null : CreatePostState.withText));

			holder.doersCommentText.setText("Only " + (CreatePostState.isTodo ? "doers" : "tagged users") + " can comment");

			// The toggle is checked whenever the stored permission contains "doers". onClick
			// switches the permission between "doers" and "public".
			holder.doersCommentCheckBox.setChecked(CreatePostState.commentPermission.contains("doers"));

			// A user with no profile picture gets the bundled default image.
			Glide.with(context)
					.load(user.getProfilePicture() == null ? R.drawable.default_profile_image : user.getProfilePicture())
					.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
					.priority(Priority.HIGH)
					.into(holder.profile_picture);
		} else {
			try {
				// Photo row p shows image p - 1 of selectedImages, because row 0 is the details
				// row. Any exception from the lookup or the load is printed and the row keeps
				// whatever image it had.
				Glide.with(context.getApplicationContext())
						.load(CreatePostState.selectedImages.get(position - 1))
						.centerCrop()
						.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
						.priority(Priority.HIGH)
						.into(holder.contentImage);
			} catch (Exception e) {
				e.printStackTrace();
			}

			//disable image edit buttons when editing is locked
			if(CreatePostState.isEditLocked()) {
				// With editing locked, the filter and remove controls are hidden along with the
				// frame around the remove button.
				holder.addFiltersButton.setVisibility(View.GONE);
				holder.discardButton.setVisibility(View.GONE);
				holder.discardButtonFrame.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public int getItemCount() {
		return itemCount;
	}

	/** Rebinds every row after the draft changed elsewhere. */
	public void refresh() {
		// Recomputes the count from the current image list before notifying, so rows added or
		// removed elsewhere are reflected.
		itemCount = CreatePostState.selectedImages == null ? 1 : CreatePostState.selectedImages.size() + 1;
		notifyDataSetChanged();
	}

	public void refreshItem(int position) {
		notifyItemChanged(position);
	}

	/**
	 * A holder for either row layout. ButterKnife leaves null every field whose view is absent
	 * from that layout. The holder also serves as the listener for the category popup, the date
	 * and time pickers and the tag-users dialog, and each of these writes into CreatePostState.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder implements PopupMenu.OnMenuItemClickListener, CreatePostListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

		@BindView(R.id.create_post_title_text)
		EditText titleText;
		@BindView(R.id.create_post_content_text)
		EditText descriptionText;
		@BindView(R.id.create_post_with_text)
		EditText with;
		@BindView(R.id.create_post_at_text)
		EditText at;
		@BindView(R.id.create_post_on_date_text)
		EditText activity_on_date;
		@BindView(R.id.create_post_on_time_text)
		EditText activity_on_time;
		@BindView(R.id.create_post_profile_picture)
		SelectableRoundedImageView profile_picture;
		@BindView(R.id.create_post_doers_comment_text)
		TextView doersCommentText;
		@BindView(R.id.create_post_doers_comment_checkbox)
		ToggleButton doersCommentCheckBox;
		@BindView(R.id.create_post_category_text)
		TextView interestCategoryDropdown;
		@BindView(R.id.create_experience_todo_imageview)
		ImageView contentImage;
		@BindView(R.id.create_experience_todo_remove_image_button)
		ImageView discardButton;
		@BindView(R.id.create_experience_todo_add_filter_button)
		RelativeLayout addFiltersButton;
		@BindView(R.id.create_experience_todo_remove_frame)
		RoundFrameLayout discardButtonFrame;

		private ImageButton acceptButton;

		public ViewHolder(View itemView) {
			super(itemView);

			// Fills the annotated fields and wires the click handlers through the binding class.
			ButterKnife.bind(this, itemView);

			// This cast requires the context to be a CreatePostActivity. getHostActivity relies on
			// the same requirement.
			acceptButton = ((CreatePostActivity) context).createTodoAcceptButton;

			//add title and description text watcher to title and description fields on the details item (position == 0)
			if (titleText != null) {
				// titleText is non-null only in a details row, so only that row gets the watchers
				// here. The watchers come from fields on the adapter, so every holder gets the
				// same two instances.
				titleText.addTextChangedListener(createTitleWatcher());
				descriptionText.addTextChangedListener(createDescriptionWatcher());

				// The flag is cleared before the dialog is shown, so a pending request to tag
				// users opens the dialog only once, in the first details holder created.
				if (CreatePostState.openTagDialog) {
					CreatePostState.openTagDialog = false;
					showTagUsersDialog();
				}
			}
		}

		@OnClick({R.id.create_post_with_text, R.id.create_post_at_text, R.id.create_post_on_date_text,
				R.id.create_post_on_time_text, R.id.create_post_doers_comment_checkbox,
				R.id.create_experience_todo_remove_image_button, R.id.create_experience_todo_add_filter_button,
				R.id.create_post_with_image, R.id.create_post_on_image, R.id.create_post_at_image})
		@butterknife.Optional
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.create_post_with_text:
				case R.id.create_post_with_image:
					AppUtils.hideKeyboard(context, view);
					showTagUsersDialog();
					break;

				case R.id.create_post_at_text:
					AppUtils.hideKeyboard(context, view);
					// The host activity receives the picked location under request code 10002.
					Intent intent = new Intent(getHostActivity(), PickLocation.class);
					intent.putExtra("is_filtered", false);
					getHostActivity().startActivityForResult(intent, 10002);
					break;

				case R.id.create_post_doers_comment_checkbox:
					// The stored permission decides the new state, and the toggle is set
					// explicitly to match it. Its own checked state therefore always follows the
					// permission: "doers" becomes "public" and anything else becomes "doers".
					if (CreatePostState.commentPermission.contains("doers")) {
						doersCommentCheckBox.setChecked(false);
						CreatePostState.commentPermission = "public";
					} else {
						doersCommentCheckBox.setChecked(true);
						CreatePostState.commentPermission = "doers";
					}
					break;

				case R.id.create_experience_todo_remove_image_button:
					AppUtils.hideKeyboard(context, view);

					if (CreatePostState.isTodo || CreatePostState.selectedImages.size() > 1) {
						// Row p holds image p - 1, because row 0 is the details row.
						CreatePostState.selectedImages.remove(getAdapterPosition() - 1);

						// Keeps itemCount equal to the image count plus one, since getItemCount
						// reports this field.
						itemCount--;

						notifyItemRemoved(getAdapterPosition());
						// All remaining rows are rebound, because later photo rows shift up by one
						// and their positions change.
						notifyItemRangeChanged(0, itemCount);
					} else {
						Toast.makeText(context, "Oops! You must select atleast one picture in an experience.", Toast.LENGTH_SHORT).show();
					}
					break;

				case R.id.create_experience_todo_add_filter_button:
					AppUtils.hideKeyboard(context, view);

					Intent i = new Intent(getHostActivity(), PhotoFiltersActivity.class);
					// The image index, which is the row position minus 1, is passed so the filter
					// screen knows which image to edit. The result arrives in the host activity
					// under request code 40.
					i.putExtra("current_position", getAdapterPosition() - 1);
					getHostActivity().startActivityForResult(i, 40);
					break;
			}


		}

		@OnClick(R.id.create_post_on_date_text)
		@butterknife.Optional
		void pickDate() {
			//set date picker acceptable limits
			org.joda.time.DateTime currentDate = new org.joda.time.DateTime();

			// The picker takes zero-based months, hence the minus 1. From 23:00 onward the next
			// day is preselected, so at 23:10 on the 10th, day 11 is offered.
			DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this, currentDate.getYear(), currentDate.getMonthOfYear() - 1,
					(currentDate.getHourOfDay() >= 23 ? currentDate.plusDays(1).getDayOfMonth() : currentDate.getDayOfMonth()));

			datePickerDialog.setVibrate(true);
			datePickerDialog.setAccentColor(context.getResources().getColor(R.color.colorPrimary));

			//set picker acceptable limits
			datePickerDialog.setYearRange(1900, 2100);

			if (CreatePostState.isTodo)
				datePickerDialog.setMinDate((currentDate.getHourOfDay() >= 23)
						? currentDate.plusDays(1).toCalendar(Locale.getDefault())
						: currentDate.toCalendar(Locale.getDefault()));

			else datePickerDialog.setMaxDate(currentDate.toCalendar(Locale.getDefault()));

			datePickerDialog.show(((AppCompatActivity) context).getFragmentManager(), "DatePickerDialog");
		}

		@OnClick(R.id.create_post_on_time_text)
		@butterknife.Optional
		void pickTime() {
			//set time picker acceptable limits
			org.joda.time.DateTime lastAcceptableDate = new org.joda.time.DateTime();

			// The picker starts one hour ahead of now, so at 14:25 it shows 15:25 and at 23:40 it
			// shows 0:40. The false selects 12-hour mode.
			TimePickerDialog tpd = TimePickerDialog.newInstance(this,
					lastAcceptableDate.plusHours(1).getHourOfDay(), lastAcceptableDate.getMinuteOfHour(), false);
			tpd.setVibrate(true);

			tpd.setAccentColor(getHostActivity().getResources().getColor(R.color.colorPrimary));

			//check if time is acceptable for the previously picked date
			if (!CreatePostState.dateText.equals("")) {
				if (CreatePostState.isTodo && (!org.joda.time.DateTime.parse(CreatePostState.date,
						org.joda.time.format.DateTimeFormat.forPattern("dd/MM/YYYY")).plusMinutes(1).isAfterNow())) {
					//for todo, set the minimum time
					tpd.setMinTime(lastAcceptableDate.plusHours(1).getHourOfDay(), lastAcceptableDate.getMinuteOfHour(), lastAcceptableDate.getSecondOfMinute());
				} else if (!CreatePostState.isTodo) {
					//for experience, set the maximum time

					if ((org.joda.time.Days.daysBetween(org.joda.time.DateTime.parse(CreatePostState.date, org.joda.time.format.DateTimeFormat.forPattern("dd/MM/YYYY")),
							new org.joda.time.DateTime()).getDays()) < 1) {
						tpd.setMaxTime(lastAcceptableDate.getHourOfDay(), lastAcceptableDate.getMinuteOfHour(), lastAcceptableDate.getSecondOfMinute());
					}
				}
			}

			tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Log.d("TimePicker", "Dialog was cancelled");
				}
			});

			tpd.show(getHostActivity().getFragmentManager(), "TimePickerDialog");
		}

		@OnClick(R.id.create_post_title_text)
		@butterknife.Optional
		void onTitleClicked() {
			// This only gives feedback. Locking itself happens in onBindViewHolder, which makes
			// the title unfocusable.
			if (CreatePostState.isEditLocked()) {
				Toast toast = Toast.makeText(context, "Title cannot be edited.", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}

		@OnClick(R.id.create_post_category_text)
		@butterknife.Optional
		void showInterestPicker(View view) {
			PopupMenu popup = new PopupMenu(context, view);

			popup.setGravity(Gravity.BOTTOM);

			for (InterestCategory category : interests) {
				// Each menu item uses the category id as its item id and the category order as its
				// sort order. The popup therefore lists categories by order, and a click reports
				// the id.
				popup.getMenu().add(1, category.getId().intValue(), category.getOrder().intValue(), category.getName());
			}

			popup.show();
			popup.setOnMenuItemClickListener(this);
		}

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// The chosen category is shown at once and stored as both id and name, so a later
			// rebind shows the same text.
			interestCategoryDropdown.setText(item.getTitle());
			CreatePostState.categoryId = item.getItemId();
			CreatePostState.categoryName = item.getTitle().toString();
			return true;
		}

		private TextWatcher createTitleWatcher() {
			// Created lazily and kept on the adapter, so every holder and every bind reuse this
			// one watcher.
			if (titleWatcher == null) {
				titleWatcher = new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						// Lengths from 2 to 79 clear the flag. Length 80 shows the toast only if
						// the flag is clear, then sets it, so the toast appears once until the
						// title drops back below 80. Lengths 0, 1 and above 80 leave the flag
						// unchanged.
						if (s.length() >= 2 && s.length() <= 79) {
							getHostActivity().isPublished = false;
						} else if (s.length() == 80) {
							if (!getHostActivity().isPublished) {
								//show toast "Limit exceeded"
								getHostActivity().isPublished = true;
								Toast toast = Toast.makeText(context, "Limit exceeded. You may add description below.", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						}

						// The title is stored on every change, whatever its length.
						CreatePostState.title = s.toString();
					}
				};
			}

			return titleWatcher;
		}

		private TextWatcher createDescriptionWatcher() {
			if (descriptionWatcher == null) {
				descriptionWatcher = new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						// Lengths from 1 to 1999 are stored and clear the flag. Length 2000 stores
						// the first 1999 characters and shows the toast once until the flag is
						// cleared. Any other length, including 0, stores an empty description.
						if (s.length() > 0 && s.length() <= 1999) {
							getHostActivity().isEdited = false;
							CreatePostState.description = s.toString();
						} else if (s.length() == 2000) {
							//keep only the first 1999 characters
							CreatePostState.description = s.subSequence(0, 1999).toString();
							if (!getHostActivity().isEdited) {
								getHostActivity().isEdited = true;
								Toast toast = Toast.makeText(context, "You have exceeded the character limit", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						} else {
							CreatePostState.description = "";
						}
					}
				};
			}

			return descriptionWatcher;
		}

		@Override
		public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth, Calendar endDate) {
			// The month is turned back to one-based before parsing. For example, day 5 with
			// monthOfYear 2 becomes "5 3 ...", which is March. dateText holds the display form
			// with the full month name, and date holds the dd/MM/YYYY form that pickTime parses.
			org.joda.time.DateTime pickedDate = org.joda.time.DateTime.parse(dayOfMonth + " " + (monthOfYear + 1) + " " + year, org.joda.time.format.DateTimeFormat.forPattern("dd MM YYYY"));

			CreatePostState.dateText = pickedDate.toString("dd MMMMM YYYY");
			CreatePostState.date = pickedDate.toString("dd/MM/YYYY");


			//clear the picked time if it is no longer valid for the picked date

			if (!CreatePostState.timeText.equals("")) {
				// The new date is combined with the stored 12-hour time text, for example "03:07
				// PM", to test the pair.
				org.joda.time.DateTime pickedTime = org.joda.time.DateTime.parse(dayOfMonth + " " +
						(monthOfYear + 1) + " " +
						year + " " +
						CreatePostState.timeText, org.joda.time.format.DateTimeFormat.forPattern("dd MM YYYY hh:mm aa"));

				if ((CreatePostState.isTodo && pickedTime.isBeforeNow()) ||
						!CreatePostState.isTodo && pickedTime.isAfterNow()) {
					CreatePostState.timeText = "";
				}
			}

			// Rebinds the details row so the new date, and any cleared time, are shown.
			notifyItemChanged(0);
		}

		@Override
		public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
			// For example, 15, 7 and 0 parse to a time whose display text is "03:07 PM" and whose
			// stored value is "15:07".
			org.joda.time.DateTime time = org.joda.time.DateTime.parse(hourOfDay + "/" + minute + "/" + second, org.joda.time.format.DateTimeFormat.forPattern("HH/mm/ss"));

			CreatePostState.timeText = time.toString("hh:mm a");
			CreatePostState.time = time.toString("HH:mm");

			notifyItemChanged(0);
		}


		private CreatePostActivity getHostActivity() {
			return ((CreatePostActivity) context);
		}

		@Override
		public void onTaggedUsersUpdated() {
			// Applies the dialog's result to the draft, then rebinds the details row so the with
			// field shows the change.
			CreatePostState.applyTaggedUsers();
			notifyItemChanged(0);
		}

		private void showTagUsersDialog() {
			TagUsersDialog userDialog = new TagUsersDialog();
			userDialog.setExperience(CreatePostState.experience, CreatePostState.isTodo, context);
			userDialog.setCreatePostListener(this);

			// The temporary lists are cleared first, so nothing from an earlier opening remains.
			// They are then refilled from the committed tagged users and ids before the dialog
			// opens.
			CreatePostState.tempTaggedUserIds.clear();
			CreatePostState.tempTaggedUsers.clear();
			CreatePostState.tempTaggedUsers.addAll(CreatePostState.taggedUsers);
			CreatePostState.tempTaggedUserIds.addAll(CreatePostState.taggedUserIds);

			// Unlike the date and time pickers, which use getFragmentManager, this dialog is shown
			// through the support fragment manager.
			userDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), DialogTags.TAG_USERS);
		}
	}

	private TextWatcher titleWatcher;
	private TextWatcher descriptionWatcher;
}
