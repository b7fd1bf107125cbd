/*
 * Supplies a RecyclerView with one row per user from a search, followed by a trailing footer row
 * that reports the state of the search. What the footer shows depends on whether the list is
 * empty, whether SessionManager holds a token, and whether the network is available. Its message
 * text comes from the static AppConstants.searchStatus, which addUsers and resetSearch rewrite
 * before they notify the view. Tapping a user row sends that user's id, full name and profile
 * image to the ChatSelectListener. Tapping retry calls the RetryListener.
 */
package com.velberia.dogether.dogetherHome.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.joooonho.SelectableRoundedImageView;
import com.velberia.dogether.R;
import com.velberia.dogether.dogetherHome.constants.AppConstants;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.dogetherHome.interfaces.ChatSelectListener;
import com.velberia.dogether.dogetherHome.listeners.RetryListener;
import com.velberia.dogether.hive.User;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.SessionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CreateChatAdapter extends RecyclerView.Adapter<CreateChatAdapter.ViewHolder> {
    /**
     * The constructor copies the caller's users into this list, so adding to or clearing the
     * caller's list later does not change this adapter.
     */
    private List<User> users = new ArrayList<>();
    private Context context;
    /**
     * Set later through setListener. onClick calls it without a null check, so it must be set
     * before any user row is tapped.
     */
    private ChatSelectListener listener;
    private RetryListener retryListener;

    public CreateChatAdapter(ArrayList<User> users, Context context, RetryListener retryListener) {
        this.users.addAll(users);
        this.context = context;
        this.retryListener = retryListener;
    }

    public void setListener(ChatSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The extra item is the footer, so the count is never below 1. For example, 3 users give 4
        // items, with the footer at position 3.
        return users.size() + 1;
    }

    // View type 0 is the footer at the last position, 1 a user row
    @Override
    public int getItemViewType(int position) {
        if (position == getItemCount() - 1) {
            return 0;
        }
        return 1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // Each view type inflates its own layout. Views that layout lacks stay null in the holder,
        // and hideViews tolerates those nulls.
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_bar_layout, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.create_chat_recycler_item, parent, false);
        }

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (position == getItemCount() - 1) {
            // Footer: shows the status text, a progress bar or the retry option
            holder.setProgressTag();
            String sessionToken = getSessionToken();
            // The colors are captured the first time this holder is bound as the footer, before
            // any gray is applied. Later binds can then restore the original color after an
            // empty-state bind.
            if (holder.defaultTextColors == null) {
                holder.defaultTextColors = holder.noMorePostsText.getTextColors();
            }

            // With no users, only the status message shows, in gray. The progress bar and retry
            // option are hidden.
            if (users.size() == 0) {
                holder.noMorePostsText.setText(getEmptyMessage());
                holder.noMorePostsText.setTextColor(context.getResources().getColor(R.color.grayLighter));
                holder.noMorePostsText.setVisibility(View.VISIBLE);
                holder.hideViews(new ArrayList<View>(Arrays.asList(holder.tapToRetryLayout, holder.progressBar)));
            } else {
                holder.noMorePostsText.setTextColor(holder.defaultTextColors);
                // Without a session token, the status message shows instead of a loading or retry
                // state.
                if (sessionToken == null) {
                    holder.noMorePostsText.setText(getEmptyMessage());
                    holder.noMorePostsText.setVisibility(View.VISIBLE);
                    holder.hideViews(new ArrayList<View>(Arrays.asList(holder.tapToRetryLayout, holder.progressBar)));
                } else {
                    // With a network connection a spinner shows; without one, the retry option
                    // shows.
                    if (AppUtils.isNetworkAvailable(context)) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.hideViews(new ArrayList<View>(Arrays.asList(holder.tapToRetryLayout, holder.noMorePostsText)));
                    } else {
                        holder.tapToRetryLayout.setVisibility(View.VISIBLE);
                        holder.hideViews(new ArrayList<View>(Arrays.asList(holder.progressBar, holder.noMorePostsText)));
                    }
                }
            }

        } else {
            // Recycled holders may have shown another row, so the stored user, tag and click
            // listener are reset on every bind.
            holder.bindUser(position);
            holder.enableClick();
            User user = users.get(position);

            // Encoded names are passed through UserParser.parseName before display. Other names
            // are shown as stored.
            if (user.isNameEncoded()) {
                holder.fullName.setText(UserParser.parseName(user.getFullName(), context));
            } else {
                holder.fullName.setText(user.getFullName());
            }

            holder.userName.setVisibility(View.VISIBLE);
            holder.userName.setText(user.getUserName());
            // A null profile image falls back to the bundled default drawable.
            Glide.with(context)
                    .load(user.getProfileImage() == null ? R.drawable.default_profile_image : user.getProfileImage())
                    .diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH)
                    .into(holder.profileImage);
        }
    }

    public void addUsers(ArrayList<User> users) {
        // The status depends on the list before adding and on the new batch. For example, 0
        // existing and 0 new give "Hit the search bar…"; 0 existing and 2 new give "No more
        // results…". The text is set before notifyDataSetChanged so the rebound footer reads the
        // new value.
        if (this.users.size() == 0 && users.size() == 0) {
            AppConstants.searchStatus = "Hit the search bar for more results.";
        } else {
            AppConstants.searchStatus = "No more results to show.";
        }
        this.users.addAll(users);
        notifyDataSetChanged();
    }

    private String getEmptyMessage() {
        return AppConstants.searchStatus;
    }

    /**
     * When the token is null, the footer shows the status text instead of a loading or retry
     * state.
     */
    private String getSessionToken() {
        return SessionManager.getInstance(context).getToken();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.create_chat_full_name)
        TextView fullName;

        @BindView(R.id.create_chat_user_name)
        TextView userName;

        @BindView(R.id.create_chat_user_profile)
        SelectableRoundedImageView profileImage;

        /**
         * Set by bindUser on each bind of a user row, and read by onClick. It stays null in the
         * footer holder.
         */
        private User currentUser;

        /**
         * The footer text's original colors, used to undo the gray applied when the list is empty.
         */
        private ColorStateList defaultTextColors;

        @BindView(R.id.progress_bar)
        ProgressBar progressBar;

        @BindView(R.id.no_more_posts_text)
        TextView noMorePostsText;

        @BindView(R.id.tap_to_retry_layout)
        LinearLayout tapToRetryLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindUser(int position) {
            currentUser = users.get(position);
        }

        // Tag 2 marks a clickable user row, tag 1 the footer
        public void enableClick() {
            this.itemView.setTag(2);
            this.itemView.setOnClickListener(this);
        }

        /**
         * The footer never receives the listener from enableClick, and onClick ignores tag 1 in
         * any case.
         */
        public void setProgressTag() {
            this.itemView.setTag(1);
        }

        /**
         * Marked optional so that binding a user row, which has no retry layout, does not fail.
         */
        @OnClick(R.id.tap_to_retry_layout)
        @Optional
        public void tapToRetry() {
            retryListener.onRetry();
        }

        @Override
        public void onClick(View view) {
            // The tag is unboxed to an int. enableClick sets tag 2 before it attaches this
            // listener, so a tapped user row always has a tag.
            switch ((int) view.getTag()) {
                case 1:
                    break;
                case 2:
                    listener.onChatSelected(
                            currentUser.getId(),
                            currentUser.getFullName(),
                            currentUser.getProfileImage());
                    break;
            }
        }

        private void hideViews(ArrayList<View> views) {
            for (View view : views) {
                // Null views from the other layout type are skipped, and views that are already
                // gone are left untouched.
                if (view != null && view.getVisibility() != View.GONE) view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * After clearing, the footer moves to position 0. notifyItemChanged(0) rebinds it so it shows
     * "Searching…". For example, 5 users remove positions 0 to 4, and the footer moves from
     * position 5 to 0.
     */
    public void resetSearch() {
        AppConstants.searchStatus = "Searching...";
        // Taken before clear so the removed range matches the rows that were actually shown.
        int prevSize = users.size();
        users.clear();
        notifyItemRangeRemoved(0, prevSize);
        notifyItemChanged(0);
    }
}
