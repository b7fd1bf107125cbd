/*
 * Shows the user's Facebook friends who are found in the local database as a list with follow
 * buttons, followed by an optional invite card and a footer row. The constructor turns the given
 * JSON array of friend ids into User rows through loadFriends. getItemCount and getItemViewType
 * then place the friends first, followed by extra rows whose presence depends on whether the
 * session's feed cursor is null. onCreateViewHolder inflates one of three layouts but always wraps
 * it in the same ViewHolder, so each holder has only the views its layout contains. The ViewHolder
 * handles follow toggling through ApiClient, profile navigation, retry and the Facebook invite
 * dialog, and reads the adapter's context and listener directly.
 */
package com.velberia.dogether.dogetherHome.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.joooonho.SelectableRoundedImageView;
import com.velberia.dogether.R;
import com.velberia.dogether.network.ApiClient;
import com.velberia.dogether.customLibraries.dialogs.ConfirmDialog;
import com.velberia.dogether.customLibraries.dialogs.ConfirmDialogListener;
import com.velberia.dogether.dogetherHome.activities.ProfileActivity;
import com.velberia.dogether.dogetherHome.listeners.RetryListener;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.User;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.IntentExtras;
import com.velberia.dogether.utils.SessionManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowFBFriendsAdapter extends RecyclerView.Adapter<FollowFBFriendsAdapter.ViewHolder> {

    /**
     * Notified when the footer's retry view is tapped; the adapter itself does not reload
     * anything.
     */
    private RetryListener listener;
    private Context context;
    /**
     * Holds only the friends whose id resolved to a stored User; for friend rows, the list index
     * equals the adapter position.
     */
    private ArrayList<User> friends;
    private DaoSession database;

    public FollowFBFriendsAdapter(Context context, JSONArray fbFriendIds, DaoSession database,
                                  RetryListener listener) {
        this.context = context;
        this.database = database;
        this.listener = listener;

        // Must exist before loadFriends runs, because loadFriends appends to it.
        friends = new ArrayList<>();

        loadFriends(fbFriendIds);
    }

    @Override
    public int getItemCount() {
        // There are three cases: no friends gives a single row; a null cursor adds an invite card
        // and a footer after the friends; otherwise only the footer follows. For example, three
        // friends and a null cursor give 5 rows.
        return (friends == null || friends.size() == 0) ? 1 : getCurrentUserId() == null ?
                friends.size() + 2 : friends.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {

        // View types are 0 for a friend row, 1 for the footer and 2 for the invite card. With
        // three friends and a null cursor, positions 0 to 2 are type 0, position 3 is type 2 and
        // position 4 is type 1; with a non-null cursor, position 3 is the footer. With no friends
        // and a null cursor, the only row, at position 0, is the invite card.
        if (getCurrentUserId() == null) {
            if (position == friends.size()) {
                return 2;
            } else if (position == friends.size() + 1) {
                return 1;
            }
        } else {
            if (position == friends.size()) {
                return 1;
            }
        }
        return 0;
    }

    @Override
    public FollowFBFriendsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;

        // Each view type gets its own layout; the holder's optional bindings tolerate the views
        // that each layout lacks.
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.progress_bar_layout,
                        parent, false);
                break;
            case 2:
                view = LayoutInflater.from(context).inflate(R.layout.invite_facebook_friends_card,
                        parent, false);
                break;
            default:
                view = LayoutInflater.from(context).inflate(R.layout.follow_fb_friends_recycler_items,
                        parent, false);
        }

        return new FollowFBFriendsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FollowFBFriendsAdapter.ViewHolder holder, int position) {

        // The type is recomputed from the holder's current adapter position rather than from the
        // position argument, and that same position indexes friends below.
        if (getItemViewType(holder.getAdapterPosition()) == 1) {

            String currentUserId = getCurrentUserId();

            // The footer shows one of the message, the progress bar or the retry layout, and
            // hideViews hides the other two. An empty friend list reaches this footer only when
            // the cursor is non-null, because with a null cursor the single row is the invite
            // card.
            if (friends.size() == 0) {
                holder.noMorePostsText.setText(getEmptyMessage());
                holder.noMorePostsText.setTextColor(context.getResources().getColor(R.color.grayLighter));
                holder.noMorePostsText.setVisibility(View.VISIBLE);
                holder.hideViews(new ArrayList<View>(Arrays.asList(holder.progressBar,
                        holder.tapToRetryLayout)));
            } else if (currentUserId == null){
                holder.noMorePostsText.setText(getEmptyMessage());
                holder.noMorePostsText.setVisibility(View.VISIBLE);
                holder.hideViews(new ArrayList<View>(Arrays.asList(holder.progressBar,
                        holder.tapToRetryLayout)));
            } else if (AppUtils.isNetworkAvailable(context)) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.hideViews(new ArrayList<View>(Arrays.asList(holder.noMorePostsText,
                        holder.tapToRetryLayout)));
            } else {
                holder.tapToRetryLayout.setVisibility(View.VISIBLE);
                holder.hideViews(new ArrayList<View>(Arrays.asList(holder.progressBar,
                        holder.noMorePostsText)));
            }
        } else if (getItemViewType(holder.getAdapterPosition()) == 0) {

            // setUser must come before getFollowDrawable, which reads the stored user.
            User user = friends.get(holder.getAdapterPosition());
            holder.setUser(user);

            // A user without a profile image URL gets the bundled default drawable.
            Glide.with(context)
                    .load(user.getProfileImageUrl() == null ? R.drawable.default_profile_image :
                            user.getProfileImageUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.HIGH)
                    .into(holder.profileImage);

            holder.fullName.setText(user.getFullName());
            holder.userName.setText(user.getUsername());

            holder.followButton.setImageDrawable(holder.getFollowDrawable());
        }
    }

    /**
     * Each array entry must be an object with a numeric id. An entry that fails to parse, or whose
     * id has no stored User, is skipped, so friends can end up shorter than the array. Friends are
     * appended, so a later call adds to the existing list.
     */
    public void loadFriends(JSONArray facebookFriendsIds) {

        database.clear();
        for (int i = 0; i < facebookFriendsIds.length(); i++) {

            try {
                JSONObject friendData = facebookFriendsIds.getJSONObject(i);
                User friend = database.getUserDao().load(friendData.getLong("id"));
                if (friend != null) {
                    friends.add(friend);
                }
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    private String getEmptyMessage() {
        String message = "";
        return message;
    }

    /**
     * Returns the session's feed cursor; this adapter only checks whether it is null, which
     * chooses between the invite-card layout and the plain footer.
     */
    private String getCurrentUserId() {
        return SessionManager.getInstance(context).getFeedCursor();
    }

    /**
     * Being an inner class, it uses the adapter's context and listener; it also receives the
     * unfollow confirmation through onResult.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements ConfirmDialogListener {

        @BindView(R.id.follow_fb_friends_full_name)
        TextView fullName;
        @BindView(R.id.follow_fb_friends_user_name)
        TextView userName;
        @BindView(R.id.no_more_posts_text)
        TextView noMorePostsText;
        @BindView(R.id.follow_fb_friends_profile_image)
        SelectableRoundedImageView profileImage;
        @BindView(R.id.follow_fb_friends_follow_button)
        ImageView followButton;
        @BindView(R.id.progress_bar)
        ProgressBar progressBar;
        @BindView(R.id.tap_to_retry_layout)
        LinearLayout tapToRetryLayout;

        /**
         * Set only for friend rows, through setUser; it stays null in invite-card and footer
         * holders.
         */
        private User user;

        public ViewHolder(View item) {
            super(item);
            ButterKnife.bind(this, item);
        }

        public void setUser(User user) {
            this.user = user;
        }

        Drawable getFollowDrawable() {
            Drawable drawable;

            // The user's own row hides the follow button, so the drawable returned in that case is
            // never seen. For anyone else, following takes precedence over requested, and a user
            // who is neither gets the plain follow drawable.
            if (user.getId() == AppUtils.getUserId(context)) {
                followButton.setVisibility(View.GONE);
                drawable = loadDrawable(R.drawable.btn_small_follow);
            } else {
                followButton.setVisibility(View.VISIBLE);
                drawable = user.isFollowing() ? loadDrawable(R.drawable.btn_small_following) :
                        !user.isFollowing() && user.isRequested() ?
                                loadDrawable(R.drawable.btn_small_requested) :
                                loadDrawable(R.drawable.btn_small_follow);
            }

            return drawable;
        }

        private Drawable loadDrawable(int resourceId) {
            return context.getResources().getDrawable(resourceId);
        }

        /**
         * The server reply's follow_status replaces the user's stored state, and the icon is then
         * redrawn from it. Both callbacks re-enable the button, which onResult disables before an
         * unfollow.
         */
        private void toggleFollow() {
            ApiClient.getInstance()
                    .with(context)
                    .service()
                    .toggleFollowStatus(user, new Response.Listener<JSONObject>() {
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
                    }).execute();
        }

        @OnClick({R.id.follow_fb_friends_follow_button, R.id.tap_to_retry_layout, R.id.follow_fb_friends_layout})
        @Optional
        public void onClick(View view) {

            // Dispatches by view id because this one method receives taps from three different
            // views.
            switch (view.getId()) {
                case R.id.follow_fb_friends_follow_button:

                    // Only an approved follow asks for confirmation; a pending request or no
                    // follow at all toggles at once, and the button stays enabled in that case.
                    if (user.isFollowing() && user.isFollowApproved()) {
                        ConfirmDialog dialog = new ConfirmDialog(context);
                        dialog.setTitle(null);
                        dialog.setMessage("If you unfollow, you'll have to request to follow this user again");
                        dialog.setPositiveText("unfollow");
                        dialog.setNegativeText("cancel");
                        dialog.setListener(this);
                        dialog.show();
                    } else {
                        toggleFollow();
                    }
                    break;
                case R.id.tap_to_retry_layout:
                    // The listener is told to retry whether or not a network is present; only the
                    // switch to the progress bar depends on connectivity.
                    listener.onRetry();
                    if (AppUtils.isNetworkAvailable(context)) {
                        progressBar.setVisibility(View.VISIBLE);
                        hideViews(new ArrayList<View>(Arrays.asList(tapToRetryLayout, noMorePostsText)));
                    }
                    break;
                case R.id.follow_fb_friends_layout:

                    Intent intent = new Intent(context, ProfileActivity.class);
                    // The friend's id tells ProfileActivity which profile to open.
                    intent.putExtra(IntentExtras.PROFILE_ID, user.getId());
                    context.startActivity(intent);
                    break;
            }
        }

        @Override
        public void onResult(boolean confirmed) {
            if (confirmed) {
                followButton.setEnabled(false);
                toggleFollow();
            }
        }

        @OnClick(R.id.invite_facebook_friends_card_invite_button)
        @Optional
        void openInviteDialog() {

            // Does nothing when the Facebook SDK reports that the invite dialog cannot be shown;
            // the cast requires the adapter's context to be an AppCompatActivity.
            if (AppInviteDialog.canShow()) {
                AppInviteContent content =  new AppInviteContent.Builder()
                        .setApplinkUrl(AppUtils.CONTENT_URL)
                        .setPreviewImageUrl(AppUtils.IMAGE_URL)
                        .build();

                AppInviteDialog.show((AppCompatActivity) context, content);
            }
        }

        /**
         * Null entries are skipped because a view missing from the holder's layout leaves its
         * field null.
         */
        private void hideViews(ArrayList<View> views) {
            for (View view : views) {
                if (view != null && view.getVisibility() != View.GONE) {
                    view.setVisibility(View.GONE);
                }
            }
        }

    }
}
