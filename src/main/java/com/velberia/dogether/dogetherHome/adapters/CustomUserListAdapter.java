/*
 * Shows a list of users followed by one extra footer row, which either spins while the next page
 * loads, offers tap-to-retry when offline, or is hidden. Users come either preloaded or as a JSON
 * array of ids looked up in the local DaoSession, and appendUsers adds later pages and rebinds the
 * footer. Each ViewHolder shows a user's picture, names and doer tick, plus either a follow or an
 * unblock button depending on listType. Clicks go to the holder's onClick, which opens the
 * profile, toggles follow through the API, unblocks after confirmation, or asks the RetryListener
 * to reload. Whether a next page exists is read from SessionManager by list type.
 */
package com.velberia.dogether.dogetherHome.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.flyco.roundview.RoundTextView;
import com.joooonho.SelectableRoundedImageView;
import com.velberia.dogether.R;
import com.velberia.dogether.customLibraries.dialogs.ConfirmDialog;
import com.velberia.dogether.customLibraries.dialogs.ConfirmDialogListener;
import com.velberia.dogether.dogetherHome.activities.ProfileActivity;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.dogetherHome.listeners.RetryListener;
import com.velberia.dogether.dogetherHome.interfaces.UserListCallback;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.User;
import com.velberia.dogether.network.ApiClient;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.IntentExtras;
import com.velberia.dogether.utils.SessionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for a RecyclerView list of users, with a loading row at the end
 */
public class CustomUserListAdapter extends RecyclerView.Adapter<CustomUserListAdapter.ViewHolder> {

    private Context context;

    private DaoSession userRepository;

    /**
     * The footer row sits at index users.size(), one past the last user.
     */
    private ArrayList<User> users = null;
    /**
     * Picks which paging setting the footer reads; the value "Blocked users" also swaps the follow
     * button for the unblock button.
     */
    private String listType = null;
    /**
     * The dialog currently shown, kept so the unblock listener can dismiss it.
     */
    private ConfirmDialog confirmDialog;
    /**
     * Told when the last user is removed after an unblock; only the third constructor sets it.
     */
    private UserListCallback emptyListener = null;
    /**
     * Asked to reload when the retry footer is tapped while the network is available.
     */
    private RetryListener listLoader = null;

    /**
     * Creates a CustomUserListAdapter from a JSON array of user ids, without a list type
     */
    public CustomUserListAdapter(JSONArray jsonList, Context context, DaoSession userRepository,
                                 RetryListener listLoader) {
        this.context = context;
        this.userRepository = userRepository;
        users = new ArrayList<>();
        listType = null;
        this.listLoader = listLoader;
        // users must already exist here, because addUsersFromJson appends to it.
        this.addUsersFromJson(jsonList);
    }

    /**
     * Creates a CustomUserListAdapter from an already loaded list of users
     */
    public CustomUserListAdapter(ArrayList<User> userList, Context context, DaoSession userRepository,
                                 String listType, RetryListener listLoader) {
        this.context = context;
        this.userRepository = userRepository;
        // The given list is stored directly, so later appendUsers calls add to that same list
        // object.
        users = userList;
        this.listType = listType;
        this.listLoader = listLoader;
    }

    /**
     * Creates a CustomUserListAdapter from a JSON array of user ids, with a list type and
     * a callback for when the list becomes empty
     */
    public CustomUserListAdapter(JSONArray jsonList, Context context, DaoSession userRepository,
                                 String listType, RetryListener listLoader, UserListCallback emptyListener) {
        this.context = context;
        this.userRepository = userRepository;
        users = new ArrayList<>();
        this.listType = listType;
        this.listLoader = listLoader;
        this.emptyListener = emptyListener;
        this.addUsersFromJson(jsonList);

    }


    /**
     * Returns the count of the users in the list plus one for the loading row
     */
    @Override
    public int getItemCount() {
        // With 3 users this returns 4, the last item being the footer; with an empty list it
        // returns 1, a lone footer that onBindViewHolder hides.
        return users != null ? users.size() + 1 : 0;
    }


    /**
     * Returns the loading view type for the last position or an empty list
     */
    @Override
    public int getItemViewType(int position) {

        // Type 1 is the footer: the position equal to users.size(), or every position when the
        // list is empty. With 3 users, positions 0 to 2 give 0 and position 3 gives 1.
        return users.size() != 0 && position != users.size() ? 0 : 1;

    }

    /**
     * Creates the ViewHolder for each item in the list based on the view type
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Type 1 inflates the loading layout, so any user-row ids missing from that layout leave
        // the matching holder fields null.
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.progress_bar_layout, parent, false);
                break;
            default:
                view = LayoutInflater.from(context).inflate(R.layout.likes_reposts_recycler_item, parent, false);
                break;
        }
        return new ViewHolder(view);
    }


    /**
     * Binds the viewHolder to the correct user in the list, or sets up the loading row
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Only the footer position takes this branch; every other position is a user row.
        if (position == users.size()) {

            // A null setting means there is no next page, so the footer has nothing to show.
            String settingName = getListSetting();

            // Both footer views are hidden when there is nothing to page through; otherwise the
            // network state chooses between spinner and retry prompt.
            if (users.size() == 0 || users == null || settingName == null) {

                ArrayList<View> viewsToRemove = new ArrayList<>(Arrays.asList(holder.progressBar, holder.tapToRetryLayout));

                holder.hideViews(viewsToRemove);
            } else if (AppUtils.isNetworkAvailable(context)) {


                holder.progressBar.setVisibility(View.VISIBLE);
                holder.hideViews(new ArrayList<View>(Collections.singletonList(holder.tapToRetryLayout)));

            } else {
                // Offline, the tap-to-retry layout replaces the spinner; tapping it later runs the
                // retry branch of onClick.
                holder.tapToRetryLayout.setVisibility(View.VISIBLE);
                holder.hideViews(new ArrayList<View>(Collections.singletonList(holder.progressBar)));

            }

        } else {

            final User user = users.get(position);

            // Stored first because getFollowDrawable and onClick both read the holder's user.
            holder.setUser(user);

            // Glide gets the default drawable's resource id when the user has no profile image,
            // and the stored image value otherwise.
            Object imgObj = (user.getProfileImage() == null) ? R.drawable.default_profile_image : user.getProfileImage();
            Glide.with(context)
                    .load(imgObj)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.HIGH)
                    .into(holder.profileImage);

            if (user.needsStyledName()) {
                holder.fullName.setText(UserParser.styleName(user.getFullName(), context));
            } else {
                holder.fullName.setText(user.getFullName());
            }

            holder.userName.setText(user.getUserName());

            // Only "Blocked users" lists show the unblock button; every other list type, including
            // null, shows the follow button.
            if (listType != null && listType.equals("Blocked users")) {
                holder.hideViews(new ArrayList<View>(Collections.singletonList(holder.followButton)));
                holder.blockButton.setVisibility(View.VISIBLE);
            } else {
                holder.followButton.setVisibility(View.VISIBLE);
                holder.hideViews(new ArrayList<View>(Collections.singletonList(holder.blockButton)));
            }

            // Runs after the visibility choice above; for the logged-in user's own row
            // getFollowDrawable hides the follow button again.
            holder.followButton.setImageDrawable(holder.getFollowDrawable());

            // A null doer flag is treated as not a doer.
            holder.doersTick.setVisibility(
                    (user.getIsDoer() != null && user.getIsDoer()) ? View.VISIBLE : View.GONE);

        }
    }

    /**
     * Sets the items in the recyclerView to the users stored under the given ids
     *
     * @param jsonArray the list of user objects holding an "id"
     */
    public void addUsersFromJson(JSONArray jsonArray) {

        // Load the user and add them to the items
        userRepository.clear();

        // Each entry must be an object with a numeric "id". A malformed entry is logged and
        // skipped, and an id not found locally is dropped. For example, ids 5 and 9 with only 5
        // stored add one user.
        for (int i = 0; i < jsonArray.length(); i++) {

            try {
                JSONObject userObject = jsonArray.getJSONObject(i);

                User user = userRepository.getUserDao()
                        .load(userObject.getLong("id"));

                if (user != null) {
                    users.add(user);
                }

            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Add more users to the list from outside the class
     *
     * @param array the users to add
     */
    public void appendUsers(ArrayList<User> array) {

        // notifyItemRangeInserted gets the start index of the new block: 10 users plus 5 appended
        // gives start 10, count 5. The footer, now at index 15, is then rebound so it reads the
        // next-page setting again.
        users.addAll(array);
        notifyItemRangeInserted(users.size() - array.size(), array.size());
        notifyItemChanged(getItemCount() - 1);

    }

    /**
     * Returns the stored value for this list type; null hides the loading row
     */
    private String getListSetting() {

        // "Doers" lists read the doers page key, any other non-null type reads the user-list key,
        // and a null type reads the general next-page key.
        if (listType != null && listType.equals("Doers")) {
            return SessionManager.getInstance(context).getDoersNextPage();
        } else if (listType != null && !listType.equals("Doers")) {
            return SessionManager.getInstance(context).getUserListNextPage();
        } else {
            return SessionManager.getInstance(context).getNextPage();
        }


    }

    /**
     * Handles the logic of parsing a view and populating it
     */
    public class ViewHolder
            extends RecyclerView.ViewHolder implements ConfirmDialogListener {

        /**
         * Each of these views may be null when the inflated layout lacks its id; the optional
         * lookups allow that.
         */
        @BindView(R.id.likes_reposts_recycler_item_user_follow_button)
        ImageView followButton;
        @BindView(R.id.likes_reposts_recycler_item_user_profile_image)
        SelectableRoundedImageView profileImage;
        @BindView(R.id.likes_reposts_recycler_item_full_name)
        TextView fullName;
        @BindView(R.id.likes_reposts_recycler_item_user_name)
        TextView userName;
        @BindView(R.id.likes_reposts_recycler_item_user_doers_tick)
        ImageView doersTick;
        @BindView(R.id.likes_reposts_recycler_item_unblock_button)
        RoundTextView blockButton;
        @BindView(R.id.progress_bar)
        ProgressBar progressBar;
        @BindView(R.id.tap_to_retry_layout)
        LinearLayout tapToRetryLayout;
        /**
         * The user shown in this row, set on each bind of a user row.
         */
        private User user;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void setUser(User user) {
            this.user = user;
        }

        /**
         * Method called to set the correct image for the follow button based on button status
         * 1) Currently following
         * 2) Requested to follow (private accounts)
         * 3) Not following (default state)
         * The button is hidden for the logged in user.
         *
         * @return Drawable the follow button image
         */
        Drawable getFollowDrawable() {

            Drawable followButtonDrawable;

            // The logged-in user's own row hides its follow button; a drawable is still returned
            // so callers can set it without a null check.
            if (user.getId() == AppUtils.getUserId(context)) {
                followButton.setVisibility(View.GONE);
                followButtonDrawable = getDrawableById(R.drawable.btn_small_follow);
            } else if (user.getIsFollowing()) {

                // Following takes precedence, so the requested image only shows for a pending
                // request that is not yet a follow.
                followButtonDrawable = getDrawableById(R.drawable.btn_small_following);

            } else if (!user.getIsFollowing() && user.getIsRequested()) {

                followButtonDrawable = getDrawableById(R.drawable.btn_small_requested);

            } else {

                followButtonDrawable = getDrawableById(R.drawable.btn_small_follow);

            }

            return followButtonDrawable;
        }

        /**
         * Sends a follow or unfollow request for the given user and updates the button
         * from the returned follow status
         */
        private void sendFollowRequest() {

            // The server toggles the follow state. The reply's "follow_status" is stored on the
            // user and the button is redrawn from it. Both the reply and the error path re-enable
            // the button that onResult disabled before a confirmed unfollow.
            ApiClient.getInstance().init(context).getUserApi()
                    .toggleFollow(user, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {

                                String followStatus = response.getString("follow_status");

                                user.setFollowStatus(followStatus);

                                followButton.setImageDrawable(getFollowDrawable());
                                followButton.setEnabled(true);

                            } catch (JSONException | NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            followButton.setEnabled(true);
                        }
                    })
                    .send();

        }

        /**
         * Sends a request to the server to unblock the given user
         */
        private void unblockUser() {
            ApiClient.getInstance().init(context).getUserApi()
                    .unblockUser(user.getId(), new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The row is removed at its position when the reply arrives, since
                            // earlier removals may have shifted it while the request was pending.
                            users.remove(getAdapterPosition());
                            CustomUserListAdapter.this.notifyItemRemoved(getAdapterPosition());
                            // When the last user has gone, emptyListener is told the list is now
                            // empty.
                            if (users.size() == 0) {
                                emptyListener.onListEmpty();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On failure the user stays in the list and only a toast is shown.
                            Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .send();
        }

        @OnClick({R.id.like_reposts_recycler_item_layout, R.id.likes_reposts_recycler_item_user_follow_button,
                R.id.likes_reposts_recycler_item_unblock_button, R.id.tap_to_retry_layout})
        @Optional
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.likes_reposts_recycler_item_user_follow_button:

                    // Unfollowing a private account asks for confirmation first, because following
                    // again would need a new request. This holder is the dialog's listener, so the
                    // answer arrives in onResult; every other case toggles at once.
                    if (user.getIsFollowing() && user.getIsPrivate()) {

                        confirmDialog = new ConfirmDialog(context);
                        confirmDialog.setTitle(null);
                        confirmDialog.setMessage("If you unfollow, you'll have to request to follow this user again");
                        confirmDialog.setPositiveText("unfollow");
                        confirmDialog.setNegativeText("cancel");
                        confirmDialog.setListener(ViewHolder.this);
                        confirmDialog.show();

                    } else {
                        sendFollowRequest();
                    }

                    break;

                case R.id.tap_to_retry_layout:

                    // Nothing happens while offline, so the retry prompt stays visible. Online, it
                    // switches to the spinner before asking the listener to reload.
                    if (AppUtils.isNetworkAvailable(context)) {
                        progressBar.setVisibility(View.VISIBLE);
                        hideViews(new ArrayList<View>(Collections.singletonList(tapToRetryLayout)));
                        listLoader.onRetry();

                    }
                    break;
                case R.id.like_reposts_recycler_item_layout:
                    // Tapping the row opens ProfileActivity for this row's user id.
                    Intent intent = new Intent(context, ProfileActivity.class);
                    intent.putExtra(IntentExtras.PROFILE_ID, user.getId());
                    context.startActivity(intent);
                    break;
                case R.id.likes_reposts_recycler_item_unblock_button:

                    confirmDialog = new ConfirmDialog(context);
                    confirmDialog.setTitle(null);
                    confirmDialog.setMessage("Are you sure you want to unblock this user?");
                    confirmDialog.setPositiveText("unblock");
                    confirmDialog.setNegativeText("cancel");
                    // Unblocking uses its own listener rather than onResult, and it dismisses the
                    // dialog whichever answer is given.
                    confirmDialog.setListener(new ConfirmDialogListener() {
                        @Override
                        public void onResult(boolean wantsConfirmAction) {
                            if (wantsConfirmAction) {
                                unblockUser();
                            }
                            confirmDialog.dismiss();
                        }
                    });
                    confirmDialog.show();

                    break;
            }

        }

        @Override
        public void onResult(boolean wantsConfirmAction) {
            // Only a confirmed unfollow reaches the server here; the button stays disabled until
            // sendFollowRequest gets its reply or error.
            if (wantsConfirmAction) {
                followButton.setEnabled(false);
                sendFollowRequest();
            }
        }

        /**
         * Get the drawable for given ID from resources
         *
         * @param id drawable id
         * @return drawable
         */
        private Drawable getDrawableById(int id) {
            return context.getResources().getDrawable(id);
        }

        private void hideViews(ArrayList<View> views) {
            // Null entries are skipped, so views missing from this row's layout can be passed in,
            // and views already gone are left untouched.
            for (View view : views) {
                if (view != null) {
                    if (view.getVisibility() != View.GONE) {
                        view.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
}
