package com.velberia.dogether.dogetherHome.activities;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.github.clans.fab.FloatingActionMenu;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.util.ExponentialBackOff;
import com.velberia.dogether.R;
import com.velberia.dogether.network.ApiClient;
import com.velberia.dogether.createPost.data.CreatePostState;
import com.velberia.dogether.createPost.activities.CreatePostActivity;
import com.velberia.dogether.createPost.activities.SelectGalleryCamera;
import com.velberia.dogether.customLibraries.dialogs.ConfirmDialog;
import com.velberia.dogether.customLibraries.dialogs.ConfirmDialogListener;
import com.velberia.dogether.customLibraries.optionsDialog.OptionsDialog;
import com.velberia.dogether.customLibraries.optionsDialog.OptionsDialogListener;
import com.velberia.dogether.customLibraries.reportDialog.ReportDialog;
import com.velberia.dogether.customLibraries.imageUpload.ImageUploadService;
import com.velberia.dogether.customLibraries.imageUpload.ProfileAndCoverPictureUploadService;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.adapters.FeedAdapter2;
import com.velberia.dogether.dogetherHome.interfaces.CalendarEventCallback;
import com.velberia.dogether.dogetherHome.listeners.RetryListener;
import com.velberia.dogether.dogetherHome.interfaces.ApiErrorCallback;
import com.velberia.dogether.dogetherHome.listeners.FeedPageListener;
import com.velberia.dogether.dogetherHome.listeners.InterestSelectionListener;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.dogetherHome.dialogFragments.MessageDialogFragment;
import com.velberia.dogether.dogetherHome.fragments.CreateCalendarEventFragment;
import com.velberia.dogether.dogetherHome.fragments.InterestFragment;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.FeedElement;
import com.velberia.dogether.hive.FeedElementDao;
import com.velberia.dogether.hive.InterestCategory;
import com.velberia.dogether.hive.Post;
import com.velberia.dogether.hive.PostImage;
import com.velberia.dogether.hive.PostInterest;
import com.velberia.dogether.hive.User;
import com.velberia.dogether.hive.UserDao;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.CalendarEventTask;
import com.velberia.dogether.utils.DialogTags;
import com.velberia.dogether.utils.EndlessScrollListener;
import com.velberia.dogether.utils.IntentExtras;
import com.velberia.dogether.utils.RippleView;
import com.velberia.dogether.utils.SessionManager;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import org.greenrobot.greendao.async.AsyncOperation;
import org.greenrobot.greendao.async.AsyncOperationListener;
import org.greenrobot.greendao.async.AsyncSession;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, CalendarEventCallback,
		RetryListener, ApiErrorCallback, FeedPageListener, InterestSelectionListener
		, EndlessScrollListener.ScrollCallback {

	@BindView(R.id.fab_add_menu) FloatingActionMenu fabPlusButton;
	@BindView(R.id.title_text) TextView titleText;
	@BindView(R.id.recycler_view) RecyclerView recyclerView;
	@BindView(R.id.rl_no_internet) RelativeLayout noInternetLayout;
	@BindView(R.id.rl_progress_bar) RelativeLayout progressBarLayout;
	@BindView(R.id.iv_no_internet) ImageView noInternetImage;
	@BindView(R.id.options_button) RippleView optionsButton;
	@BindView(R.id.swipe_to_refresh) SwipeRefreshLayout swipeRefreshLayout;
	@BindView(R.id.profile_bottom_sheet_layout) BottomSheetLayout bottomSheetLayout;

	private FeedAdapter2 feedAdapter;
	private User user;
	/**
	 * profileId stays -1 when the screen is opened by username alone, and ProfileDataLoader
	 * overwrites it with the server's id. eventTime holds the post id last passed to
	 * addToCalendar, so an authorization failure can reopen the calendar form for that post.
	 */
	private long profileId, eventTime;
	private String username;
	private LinearLayoutManager layoutManager;
	private EndlessScrollListener scrollListener;
	/**
	 * Counts async write completions after ProfileDataLoader resets it to zero; the feed is
	 * rebuilt when it reaches six.
	 */
	private int loadCount = 0;
	private GoogleAccountCredential credential;
	@Inject DaoSession daoSession;
	@Inject MixpanelAPI analytics;
	@Inject AsyncSession asyncSession;
	public Snackbar snackbar;
	/**
	 * Analytics properties filled by trackScreen and by the profile response, then sent once with
	 * the timed screen event in onDestroy.
	 */
	HashMap<String, Object> properties = new HashMap<>();
	/**
	 * Created with the activity, so the same instance is registered in onResume and unregistered
	 * in onPause.
	 */
	private BroadcastReceiver receiver = createReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		ButterKnife.bind(this);

		Intent intent = getIntent();
		// An explicit id wins. A username alone leaves the id at -1. With neither, the id is
		// parsed from the launching URI's query, so a link without that parameter throws here.
		profileId = intent.getLongExtra(IntentExtras.PROFILE_ID, -1);
		username = intent.getStringExtra(IntentExtras.USERNAME);
		if (profileId == -1 && username == null) {
			profileId = Long.parseLong(intent.getData().getQueryParameter(IntentExtras.PROFILE_ID));
		}

		DogetherApplication application = (DogetherApplication) getApplication();
		// Injection must come before any DAO access below and before setUpViews, whose refresh
		// deletes cached rows through daoSession.
		application.getAppComponent().inject(this);
		user = daoSession.getUserDao().load(profileId);
		if (user != null) {
			titleText.setText(user.getName());
		} else {
			// Usernames are stored with a leading @, so the bare username from the intent gets the
			// prefix. The result can still be null until the server response arrives.
			user = daoSession.getUserDao().queryBuilder().where(UserDao.Properties.Username.eq("@" + username)).unique();
		}
		// Starts the first refresh. The calendar credential built next is only used later, by
		// addToCalendar.
		setUpViews();
		credential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(UserParser.PostScopes))
				.setBackOff(new ExponentialBackOff())
				.setSelectedAccountName(SessionManager.getInstance(this).getGoogleAccountName());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Dropping the old reference makes the next progress broadcast build a fresh snackbar.
		snackbar = null;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("post_created");
		intentFilter.addAction("update_post_progress");
		intentFilter.addAction("new_post_profile_bottom_sheet");
		// The receiver handles its own new_post_profile_bottom_sheet broadcast, so it must be
		// registered before that broadcast is sent further down.
		registerReceiver(receiver, intentFilter);
		// Only a non-null, empty transfer list cancels notification id 10; a null list leaves it.
		if (ImageUploadService.transferIds != null && ImageUploadService.transferIds.size() == 0) {
			cancelNotification(10);
		}
		// Static hook through which the profile and cover picture upload service calls
		// onProfileUpdated; onDestroy clears it only if it still points here.
		ProfileAndCoverPictureUploadService.profileRefreshListener = this;
		// The pending-upload flag is consumed once: it is cleared first, then the upload service
		// is started with the selected images and title from buildUploadExtras.
		if (CreatePostState.uploadRequested) {
			CreatePostState.uploadRequested = false;
			Intent i = new Intent(getApplicationContext(), ImageUploadService.class);
			i.addCategory(ImageUploadService.serviceTag);
			i.setAction("com.velberia.dogether.CustomLibraries.action.startforeground");
			i.putExtras(buildUploadExtras());
			startService(i);
		}
		// After a new post, or when UserParser flags a refresh, the feed reloads. The broadcast
		// reads CreatePostState.postId before clearDraft runs, and a NullPointerException anywhere
		// in this block closes the screen.
		if (CreatePostState.isPostCreated || UserParser.needsRefresh) {
			try {
				onRefresh();
				if (CreatePostState.isPostCreated) {
					sendBroadcast(new Intent("new_post_profile_bottom_sheet").putExtra("post_id", CreatePostState.postId));
				}
				CreatePostState.clearDraft();
				UserParser.needsRefresh = false;
				CreatePostState.isPostCreated = false;
			} catch (NullPointerException e) {
				finish();
			}
		}
	}

	@Override
	protected void onPause() {
		// Pairs with registerReceiver in onResume; unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		unregisterReceiver(receiver);
		if (snackbar != null && snackbar.isShown()) {
			snackbar.dismiss();
			snackbar = null;
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		snackbar = null;
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// Back first collapses an open floating menu; only a second press leaves the screen.
		if (fabPlusButton.isOpened()) {
			fabPlusButton.close(true);
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Sends the event timed since trackScreen called timeEvent, with whatever properties were
		// gathered by then.
		analytics.trackMap("Screen Tracking", properties);
		if (ProfileAndCoverPictureUploadService.profileRefreshListener == this) {
			ProfileAndCoverPictureUploadService.profileRefreshListener = null;
		}
		super.onDestroy();
	}

	private void setUpViews() {
		bottomSheetLayout.setPeekOnDismiss(true);
		// The progress overlay stays until setUpFeed or showErrorState swaps it out.
		progressBarLayout.setVisibility(View.VISIBLE);
		hideViews(new ArrayList<View>(Arrays.asList(recyclerView, noInternetLayout)));
		swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
		swipeRefreshLayout.setOnRefreshListener(this);
		// Triggers the first network fetch; trackScreen then records whichever user was found
		// locally.
		onRefresh();
		trackScreen();
	}

	private void trackScreen() {
		analytics.identify(AppUtils.getDeviceId(this) + "");
		analytics.timeEvent("Screen Tracking");
		// The user can still be null here when neither the id nor the username was cached. The
		// profile keys are then filled in later by the profile response, and the finally block
		// always adds the screen name.
		try {
			properties.put("Profile Visited For", user.getUsername());
			properties.put("Profile Visited For Id", user.getId());
		} catch (NullPointerException e) {
			e.printStackTrace();
		} finally {
			properties.put("Screen Name", getClass().getSimpleName());
		}

	}

	private void setUpFeed(boolean displayOptions) {
		try {
			optionsButton.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.VISIBLE);
			hideViews(new ArrayList<View>(Arrays.asList(progressBarLayout, noInternetLayout)));
			// The create-post menu appears only when the profile belongs to the signed-in user.
			fabPlusButton.setVisibility(user.getId() == AppUtils.getUserId(this) ? View.VISIBLE : View.GONE);
			titleText.setText(user.getName());
			layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
			recyclerView.setLayoutManager(layoutManager);
			// A new layout manager and adapter are made on every call. The adapter is attached and
			// the scroll listener added only after loadPosts finishes reading this user's cached
			// posts, so the list first appears with those posts in place.
			feedAdapter = new FeedAdapter2(this, displayOptions, user.getId(), this, this);
			feedAdapter.loadPosts(user.getId(), new AsyncOperationListener() {
				@Override
				public void onAsyncOperationCompleted(AsyncOperation operation) {
					scrollListener = new EndlessScrollListener(ProfileActivity.this, layoutManager, feedAdapter, ProfileActivity.this, DialogTags.PROFILE_FEED);
					recyclerView.setAdapter(feedAdapter);
					feedAdapter.notifyDataSetChanged();
					recyclerView.addOnScrollListener(scrollListener);
				}
			});
		} catch (NullPointerException e) {
			// A NullPointerException, such as one from a still-null user, leaves the views
			// switched but no feed built.
			e.printStackTrace();
		}
	}

	@OnClick(R.id.back_button)
	public void goBack() {
		finish();
	}

	@OnClick(R.id.todo_submenu)
	void createTodo() {
		// The menu closes with animation, and the next screen opens 400 ms later.
		fabPlusButton.close(true);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent i = new Intent(ProfileActivity.this, CreatePostActivity.class);
				// The form opens as a todo; scheduleCalendar offers only todos to the calendar.
				// shareExperience sets it back to false.
				CreatePostState.isTodo = true;
				startActivityForResult(i, 1);
			}
		}, 400);
	}

	@OnClick(R.id.experience_submenu)
	void shareExperience() {
		fabPlusButton.close(true);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent i = new Intent(ProfileActivity.this, SelectGalleryCamera.class);
				i.putExtra("first_time", true);
				CreatePostState.isTodo = false;
				startActivity(i);
			}
		}, 400);
	}

	@OnClick(R.id.options_button)
	void showProfileOptions() {
		// Nothing happens until a user is known, either locally or from the server.
		if (user != null) {
			// The user's own profile offers only sharing. For anyone else, positions 0 to 3 map to
			// message, share, report and block, in the order of the labels.
			if (user.getId() == AppUtils.getUserId(this)) {
				final OptionsDialog dialog = OptionsDialog.newInstance(new String[]{"Share profile URL"});
				dialog.setListener(new OptionsDialogListener() {
					@Override
					public void onOptionSelected(int position) {
						switch (position) {
							case 0:
								shareProfile();
								break;
						}
						dialog.dismiss();
					}
				});
				dialog.show(getSupportFragmentManager(), "others_profile_post_dialog");
			} else {
				final OptionsDialog dialog = OptionsDialog.newInstance(new String[]{"Message", "Share profile URL", "Report", "Block"});
				dialog.setListener(new OptionsDialogListener() {
					@Override
					public void onOptionSelected(int position) {
						switch (position) {
							case 0:
								showMessageDialog();
								break;
							case 1:
								shareProfile();
								break;
							case 2:
								showReportDialog();
								break;
							case 3:
								showBlockDialog();
								break;
						}
						dialog.dismiss();
					}
				});
				dialog.show(getSupportFragmentManager(), "others_profile_post_dialog");
			}
		}
	}

	/**
	 * Queries by username only while no numeric id is known; after a successful parse, profileId
	 * holds the server id.
	 */
	public void fetchProfile() {
		ApiClient.getInstance().with(this).getService()
				.getProfile(profileId == -1 ? username : profileId, profileResponseListener(), errorListener())
				.enqueue(scrollListener);
	}

	/**
	 * Requests the next page for the endless scroll; postsResponseListener parses and appends the
	 * result.
	 */
	public void fetchPosts() {
		ApiClient.getInstance().with(this).getService().getProfilePosts(postsResponseListener()).enqueue(scrollListener);
	}

	public void blockUser() {
		// Both a success and a 422 error end in a full refresh of this profile.
		ApiClient.getInstance().with(this).getService().blockUser(profileId, refreshListener(), blockErrorListener()).enqueue();
	}

	private Response.Listener<JSONObject> profileResponseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// The listener is installed here, and the writes are only queued later, in the
				// loader's onPostExecute, so it sees all six completions. Setting it replaces any
				// earlier listener on the shared session.
				stopRefreshing();
				new ProfileDataLoader().executeOnExecutor(AppUtils.getExecutor(), response);
				asyncSession.setListenerMainThread(new AsyncOperationListener() {
					@Override
					public void onAsyncOperationCompleted(AsyncOperation operation) {
						loadCount++;
						// ProfileDataLoader queues six bulk writes; the feed is shown after the last one
						if (loadCount == 6) {
							// resetFeed drops the user's cached to-many list, so the newly written
							// feed rows are read again.
							user.resetFeed();
							setUpFeed(true);
							properties.put("Profile Visited For", user.getUsername());
							properties.put("Profile Visited For Id", user.getId());
						}
					}
				});
			}
		};
	}

	private Response.Listener<JSONObject> postsResponseListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(final JSONObject response) {
				try {
					// Read before the loader starts so its length is known when the new rows are
					// announced. If posts is missing, the JSONException skips the loader entirely.
					final JSONArray posts = response.getJSONArray("posts");
					new ProfileDataLoader().executeOnExecutor(AppUtils.getExecutor(), response);
					asyncSession.setListenerMainThread(new AsyncOperationListener() {
						@Override
						public void onAsyncOperationCompleted(AsyncOperation operation) {
							loadCount++;
							if (loadCount == 6) {
								if (posts.length() != 0) {
									feedAdapter.loadPosts(user.getId(), new AsyncOperationListener() {
										@Override
										public void onAsyncOperationCompleted(AsyncOperation operation) {
											// Example: with 5 new posts and 12 items after
											// reloading, positions 6 to 10 are reported as
											// inserted, and position 11, the last, is redrawn.
											feedAdapter.notifyItemRangeInserted(feedAdapter.getItemCount() - 1 - posts.length(), posts.length());
											feedAdapter.notifyItemChanged(feedAdapter.getItemCount() - 1);
										}
									});
								}
							}
						}
					});
				} catch (JSONException | NullPointerException e) {
					e.printStackTrace();
				}
			}
		};
	}

	private Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed request shows the error state only when there is no adapter, at most
				// one item, or a 403 status; otherwise the loaded feed stays. The swipe spinner is
				// stopped in every case.
				if (feedAdapter == null || feedAdapter.getItemCount() <= 1
						|| (error.networkResponse != null && error.networkResponse.statusCode == 403)) {
					showErrorState(error.networkResponse);
				}
				stopRefreshing();
			}
		};
	}

	private Response.Listener<JSONObject> refreshListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				onRefresh();
			}
		};
	}

	private Response.ErrorListener blockErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A 422 is treated like a success and refreshes. Any other status, or no response
				// at all, only shows a toast.
				if (error.networkResponse != null) {
					switch (error.networkResponse.statusCode) {
						case 422:
							onRefresh();
							break;
						default:
							Toast.makeText(ProfileActivity.this, "Sorry this action cannot be performed", Toast.LENGTH_SHORT).show();
							break;
					}
				} else {
					Toast.makeText(ProfileActivity.this, "Sorry this action cannot be performed", Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	/**
	 * ProfileDataLoader stores every element with UserFeeds set to true and the profile's id; this
	 * query clears only this profile's elements, so another profile screen still open keeps its
	 * own. It runs on every refresh, before the fetch.
	 */
	private void clearCachedFeed() {
		// While no user is loaded, it falls back to profileId, which is -1 when the screen was
		// opened by username alone.
		daoSession.getFeedElementDao()
				.queryBuilder()
				.where(FeedElementDao.Properties.UserFeeds.eq(true), FeedElementDao.Properties.BelongsToUserId.eq(user == null ? profileId : user.getId()))
				.buildDelete()
				.executeDeleteWithoutDetachingEntities();
	}

	private void shareProfile() {
		// Nothing is shared when the user has no shareable URL.
		if (user.getShareableUrl() != null) {
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, user.getShareableUrl());
			sendIntent.setType("text/plain");
			startActivity(sendIntent);
		}
	}

	private void showMessageDialog() {
		MessageDialogFragment dialogFragment = new MessageDialogFragment();
		dialogFragment.setRecipient(0, user.getId(), user.getName(), user.getProfilePicture());
		dialogFragment.show(getSupportFragmentManager(), DialogTags.MESSAGE_DIALOG);
	}

	private void showReportDialog() {
		ReportDialog reportDialog = new ReportDialog(this, getResources().getStringArray(R.array.profile_report_options), false, user.getId());
		reportDialog.setCancelable(false);
		reportDialog.showDialog();
	}

	private void showBlockDialog() {
		final ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setTitle((String) null);
		dialog.setMessage(getResources().getString(R.string.blocking_dialog_text));
		dialog.setPositiveText("BLOCK");
		dialog.setNegativeText("CANCEL");
		dialog.setCancelable(false);
		dialog.setListener(new ConfirmDialogListener() {
			public void onResult(boolean withIcon) {
				try {
					// The positive button sends the block request at once; the negative one only
					// dismisses.
					if (withIcon) {
						blockUser();
					} else {
						dialog.dismiss();
					}
				} catch (NullPointerException | IllegalStateException e) {
					e.printStackTrace();
				}
			}
		});
		dialog.show();
	}

	public void addToCalendar(long postId) {
		// The post id is kept so onError can reopen the calendar form for the same post.
		eventTime = postId;
		// Without a stored Google account name, the calendar form opens in the bottom sheet,
		// peeking at 200 dp, instead of the event being created directly.
		if (SessionManager.getInstance(this).getGoogleAccountName() == null) {
			bottomSheetLayout.setPeekSheetTranslation(AppUtils.dpToPx(this, 200.0F));
			CreateCalendarEventFragment calendarEventFragment = new CreateCalendarEventFragment();
			calendarEventFragment.setEventId(postId);
			calendarEventFragment.show(getSupportFragmentManager(), R.id.profile_bottom_sheet);
		} else {
			// The credential built in onCreate has no account if none was stored at that time, so
			// it is rebuilt with the account stored since.
			if (credential.getSelectedAccountName() == null) {
				credential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(UserParser.PostScopes))
						.setBackOff(new ExponentialBackOff())
						.setSelectedAccountName(SessionManager.getInstance(this).getGoogleAccountName());
			}
			new CalendarEventTask(credential, this, this).execute(daoSession.getPostDao().load(postId));
		}
	}

	@Override
	public void onProfileUpdated() {
		onRefresh();
	}

	@Override
	public void onRefresh() {
		// The options button stays hidden from here until setUpFeed shows it for the new data.
		optionsButton.setVisibility(View.GONE);
		clearCachedFeed();
		fetchProfile();
	}

	@Override
	public void onLoadMore() {
		// Loading more and retrying both fetch the next page, and only while a network is
		// available; offline, both calls do nothing.
		onRetry();
	}

	@Override
	public void onRetry() {
		if (AppUtils.isNetworkAvailable(this)) {
			fetchPosts();
		}
	}

	@OnClick(R.id.iv_no_internet)
	public void retryButtonClick() {
		// Unlike onRefresh, this keeps the cached feed rows and leaves the options button as it
		// is.
		if (AppUtils.isNetworkAvailable(this)) {
			fetchProfile();
		}
	}

	@Override
	public void showInterests(List<InterestCategory> categories, String for_id) {
		InterestFragment interestFragment = new InterestFragment();
		interestFragment.setInterests(categories, for_id);
		interestFragment.show(getSupportFragmentManager(), R.id.profile_bottom_sheet);
	}

	@Override
	public void onError(Exception e) {
		try {
			// Classes are compared exactly, so subclasses of these exceptions fall through to the
			// generic toast. An authorization failure reopens the calendar form for the post saved
			// in eventTime.
			if (e != null && e.getClass().equals(GooglePlayServicesAvailabilityIOException.class)) {
				AppUtils.showPlayServicesErrorDialog(((GooglePlayServicesAvailabilityIOException) e)
						.getConnectionStatusCode(), this);
			} else if (e != null && e.getClass().equals(UserRecoverableAuthIOException.class)) {
				bottomSheetLayout.setPeekSheetTranslation(AppUtils.dpToPx(this, 200.0F));
				CreateCalendarEventFragment calendarEventFragment = new CreateCalendarEventFragment();
				calendarEventFragment.setEventId(eventTime);
				calendarEventFragment.show(getSupportFragmentManager(), R.id.profile_bottom_sheet);
			} else {
				showToast("Something went wrong. Please try after some time.");
			}
		} catch (NullPointerException | IllegalStateException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void showMessage(String calendarLink) {
		showToast(calendarLink);
	}

	private void showErrorState(NetworkResponse error) {
		// No network response shows the no-internet image. A 403 or 404 shows the
		// content-unavailable image, and any other status shows the generic error image.
		int imageId = R.drawable.no_internet;
		if (error != null) {
			imageId = error.statusCode == 403 || error.statusCode == 404 ? R.drawable.content_unavailable : R.drawable.error_occured;
		}
		try {
			noInternetLayout.setVisibility(View.VISIBLE);
			noInternetImage.setImageDrawable(AppUtils.getDrawable(this, imageId));
			hideViews(new ArrayList<View>(Arrays.asList(progressBarLayout, recyclerView)));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	private void hideViews(ArrayList<View> views) {
		for (View view : views) {
			// Null views and views already gone are skipped.
			if (view != null && view.getVisibility() != View.GONE) {
				view.setVisibility(View.GONE);
			}
		}
	}

	private void stopRefreshing() {
		if (swipeRefreshLayout.isRefreshing()) {
			swipeRefreshLayout.setRefreshing(false);
		}
	}

	void showToast(final String toast) {
		// Posted to the UI thread, so callbacks running off it can still show a toast.
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(ProfileActivity.this, toast, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * The argument is the post id from the new-post broadcast, -1 if it was missing. After 3000 ms
	 * the calendar is offered only when the post is a todo.
	 */
	private void scheduleCalendar(final long profileId) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					// The flag is read when the delay ends, so a createTodo or shareExperience in
					// the meantime changes the outcome.
					if (CreatePostState.isTodo) {
						addToCalendar(profileId);
					}
				} catch (NullPointerException | IllegalStateException e) {
					e.printStackTrace();
				}
			}
		}, 3000);
	}

	/**
	 * Parses a profile or page response on a background thread into six lists, then queues them as
	 * six bulk writes on the main thread; loadCount and the session listener in the response
	 * listeners count those writes.
	 */
	public class ProfileDataLoader extends AsyncTask<JSONObject, Void, Void> {

		ArrayList<Post> posts = new ArrayList<>();
		ArrayList<PostImage> images = new ArrayList<>();
		ArrayList<FeedElement> feedElements = new ArrayList<>();
		ArrayList<User> users = new ArrayList<>();
		ArrayList<InterestCategory> interests = new ArrayList<>();
		ArrayList<PostInterest> interestLinks = new ArrayList<>();

		@Override
		protected Void doInBackground(JSONObject... jsonObjects) {
			return parseResponse(jsonObjects);
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			persistResults(aVoid);
		}

		protected Void parseResponse(JSONObject... jsonObjects) {
			try {
				// Sets the activity's user and profileId from the background thread and writes the
				// user synchronously, so both change before the queued writes run.
				JSONObject jsonObject = jsonObjects[0].getJSONObject("user");
				user = UserParser.parseUser(jsonObject, ProfileActivity.this);
				profileId = user.getId();
				daoSession.getUserDao().insertOrReplace(user);
				JSONArray interestArray = jsonObject.getJSONArray("interest_categories");
				// Interest links are rebuilt from the response: one PostInterest per category,
				// with a null id and this profile's id.
				user.clearInterests();
				for (int i = 0; i < interestArray.length(); i++) {
					InterestCategory category = UserParser.parseInterest(interestArray.getJSONObject(i));
					interests.add(category);
					PostInterest link = new PostInterest(null, profileId, category.getId());
					interestLinks.add(link);
				}
			} catch (JSONException e) {
				// A response without a user object skips this block, keeps the current user and
				// profileId, and still parses the posts below.
				e.printStackTrace();
			}
			try {
				JSONArray postArray = jsonObjects[0].getJSONArray("posts");
				for (int i = 0; i < postArray.length(); i++) {
					FeedElement element = new FeedElement();
					JSONObject postObject = postArray.getJSONObject(i);
					JSONObject userObject = postObject.getJSONObject("created_by");
					JSONArray imageArray = postObject.getJSONArray("images");
					// This local user shadows the activity's field. The author is parsed from the
					// response, and queued for writing, only when not already in the database.
					User user = daoSession.getUserDao().load(userObject.getLong("id"));
					if (user == null) {
						user = UserParser.parseUser(userObject);
						users.add(user);
					}

					// The cached post with the same id, or null, is handed to parsePost along with
					// the JSON.
					Post post = UserParser.parsePost(postObject, daoSession.getPostDao().load(postObject.getLong("id")), ProfileActivity.this);
					posts.add(post);
					images.addAll(UserParser.parsePostImages(imageArray, post));
					element.setUser(user);
					element.setUserId(user.getId());
					element.setPostId(post.getId());
					element.setPost(post);
					// Each element is marked as part of this profile's feed, which is exactly what
					// clearCachedFeed deletes.
					element.setType(0);
					element.setUserFeeds(true);
					element.setBelongsToUserId(profileId);
					feedElements.add(element);
				}
			} catch (JSONException | NullPointerException e) {
				// A malformed post stops the loop there; posts parsed before it are still written.
				e.printStackTrace();
			}
			return null;
		}

		protected void persistResults(Void aVoid) {
			// Reset before queuing, so the sixth completion of this batch is the one that hits
			// six.
			loadCount = 0;
			asyncSession.insertOrReplaceInTx(InterestCategory.class, interests);
			asyncSession.insertOrReplaceInTx(PostInterest.class, interestLinks);
			asyncSession.insertOrReplaceInTx(User.class, users);
			asyncSession.insertOrReplaceInTx(Post.class, posts);
			asyncSession.insertOrReplaceInTx(PostImage.class, images);
			asyncSession.insertOrReplaceInTx(FeedElement.class, feedElements);
			// With an empty transfer list, this tells the receiver to hide the upload snackbar.
			if (ImageUploadService.transferIds != null && ImageUploadService.transferIds.size() == 0) {
				Intent i = new Intent();
				i.setAction("update_post_progress");
				i.putExtra("show_snackbar", false);
				sendBroadcast(i);
			}
		}
	}

	private Bundle buildUploadExtras() {
		Bundle extras = new Bundle();
		extras.putStringArrayList("all_images", CreatePostState.selectedImages);
		extras.putString("title", CreatePostState.title);
		return extras;
	}

	private void cancelNotification(int notificationId) {
		NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr.cancel(notificationId);
	}

	private BroadcastReceiver createReceiver() {
		return new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A created post refreshes the feed and re-sends the post id as
				// new_post_profile_bottom_sheet, which this same receiver turns into the delayed
				// calendar offer.
				if (intent.getAction().equals("post_created")) {
					onRefresh();
					sendBroadcast(new Intent("new_post_profile_bottom_sheet").putExtra("post_id", CreatePostState.postId));
				} else if (intent.getAction().equals("new_post_profile_bottom_sheet")) {
					// -1 is passed on when the broadcast carries no post id.
					scheduleCalendar(intent.getLongExtra("post_id", -1));
				} else if (intent.getAction().equals("update_post_progress")) {
					try {
						boolean showSnackbar = intent.getBooleanExtra("show_snackbar", false);
						String progressValue = intent.hasExtra("progress_value") ? intent.getStringExtra("progress_value") : "Uploading images...";
						// A new snackbar takes the progress text or the default; an existing one
						// changes its text only when it is to be shown. It stays visible until a
						// broadcast with show_snackbar false, or onPause, dismisses it.
						if (snackbar == null) {
							snackbar = Snackbar.make(findViewById(R.id.profile_activity_coordinated_layout), progressValue, Snackbar.LENGTH_INDEFINITE);
						} else if (showSnackbar) {
							snackbar.setText(progressValue);
						}
						if (showSnackbar) {
							snackbar.show();
						} else if (snackbar.isShown()) {
							snackbar.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
	}
}
