/*
 * Lists users that can be picked for a new post, followed by one footer row that shows a progress
 * bar, a retry control or an end message. Row state lives in the shared sets and counters of
 * CreatePostState. Binding derives the toggle and the pending label from the selected, pending,
 * declined and removed id sets, and a tap moves the user's id between those sets and then notifies
 * the selection listener. A tap on the footer asks the presenter to retry when the network is
 * available. Both setPresenter and setSelectionListener must be called before the matching clicks
 * can happen, because the handlers call them directly.
 */
package com.velberia.dogether.createPost.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.bumptech.glide.Glide;
import com.joooonho.SelectableRoundedImageView;
import com.velberia.dogether.R;
import com.velberia.dogether.createPost.data.CreatePostState;
import com.velberia.dogether.dogetherHome.listeners.RetryListener;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.hive.User;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.SessionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class AllUsersSearchAdapter extends RecyclerView.Adapter<AllUsersSearchAdapter.ViewHolder> {
    private final Context context;
    /**
     * Called after every tap on a row's toggle or body, so it must be set before any row is
     * tapped.
     */
    private OnSelectionChangedListener selectionListener;
    /**
     * Private list that only ever receives copied elements, from the constructor and from
     * addUsers, so later changes to the caller's lists do not reach the adapter.
     */
    private ArrayList<User> users = new ArrayList<>();
    /**
     * Receives onRetry when the footer's retry control is tapped while the network is available.
     */
    private RetryListener presenter;

    public AllUsersSearchAdapter(ArrayList<User> users, Context context) {
        this.users.addAll(users);
        this.context = context;
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged();
    }

    public void addUsers(ArrayList<User> users) {
        // Only the inserted range is notified. Starting from an empty list, the count goes from 0
        // to n+1, so the range starts at 0 and also covers the footer; for example, adding 5 users
        // notifies 6 items. With 10 users already present (count 11), adding 5 notifies positions
        // 10 to 14, and the footer moves to 15.
        int oldItemCount = getItemCount();
        int positionStart = this.users.size();
        this.users.addAll(users);
        notifyItemRangeInserted(positionStart, getItemCount() - oldItemCount);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = R.layout.search_users_list_recycler_item;
        View view;

        // View type 1 is the footer and uses the progress-bar layout; every other type uses the
        // user-row layout.
        if (viewType == 1) {
            layoutId = R.layout.progress_bar_layout;
        }
        view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        ViewHolder holder = new ViewHolder(view);

        return holder;
    }

    @Override
    public int getItemCount() {
        // The extra footer slot exists only when at least one user is present; with no users the
        // list shows nothing at all.
        return (users.size() == 0) ? 0 : users.size() + 1;
    }

    public void setPresenter(RetryListener presenter) {
        this.presenter = presenter;
    }

    @Override
    public int getItemViewType(int position) {
        // The position just past the last user is the footer. For example, with 3 users, positions
        // 0 to 2 are type 0 and position 3 is type 1.
        return (position == users.size()) ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            // Binding real items
            User user = users.get(position);

            // Falls back to the bundled default image when the user has no profile image.
            Glide.with(context).load((user.getProfileImage() != null) ? user.getProfileImage() : R.drawable.default_profile_image).into(holder.profile_picture);
            if (user.hasCustomName()) {
                holder.fullNameTextView.setText(UserParser.formatName(user.getFullName(), context));
            } else {
                holder.fullNameTextView.setText(user.getFullName());
            }
            holder.userNameTextView.setText(user.getUsername());
            // The toggle is checked when the user is selected, pending or declined, unless the
            // user is also removed; membership in the removed set overrides all the others.
            holder.selectedToggle.setChecked(!CreatePostState.removedUserIds.contains(user.getId()) && (CreatePostState.selectedUserIds.contains(user.getId()) || CreatePostState.pendingUserIds.contains(user.getId()) || CreatePostState.declinedUserIds.contains(user.getId())));
            // The pending label shows only for selected or pending users who are neither removed
            // nor declined. A declined user therefore has a checked toggle but no label.
            holder.pendingTextView.setVisibility(CreatePostState.removedUserIds.contains(user.getId()) || CreatePostState.declinedUserIds.contains(user.getId()) || !(CreatePostState.selectedUserIds.contains(user.getId()) || CreatePostState.pendingUserIds.contains(user.getId()))   ? View.GONE : View.VISIBLE);
        }
        else {
            // Binding progress bar
            String userId = getUserId();

            // The footer picks one of three views: the end message when there are no users or no
            // session user id; otherwise the progress bar when the network is available, or the
            // retry control when it is not. Each branch hides the other two views.
            if (users.size() == 0) {
                holder.noMorePostsText.setText(getEmptyMessage());
                holder.noMorePostsText.setTextColor(context.getResources().getColor(R.color.grayLighter));
                holder.noMorePostsText.setVisibility(View.VISIBLE);
                holder.setViewsGone(new ArrayList<>(Arrays.asList(holder.progressBar, holder.tapToRetryLayout)));
            }
            else if (userId == null) {
                holder.noMorePostsText.setText(getEmptyMessage());
                holder.noMorePostsText.setVisibility(View.VISIBLE);
                holder.setViewsGone(new ArrayList<>(Arrays.asList(holder.progressBar, holder.tapToRetryLayout)));
            }
            else if (AppUtils.isNetworkAvailable(context)) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.setViewsGone(new ArrayList<>(Arrays.asList(holder.noMorePostsText, holder.tapToRetryLayout)));
            }
            else {
                holder.tapToRetryLayout.setVisibility(View.VISIBLE);
                holder.setViewsGone(new ArrayList<>(Arrays.asList(holder.progressBar, holder.noMorePostsText)));
            }
        }
    }

    private String getEmptyMessage() {
        return "";
    }

    /**
     * Reads the logged-in user's id from the session; null means there is no session user.
     */
    private String getUserId() {
        return SessionManager.getInstance(context).getSessionUserId();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @Nullable @BindView(R.id.search_users_list_user_profile)
        SelectableRoundedImageView profile_picture;
        @Nullable @BindView(R.id.search_users_list_full_name)
        TextView fullNameTextView;
        @Nullable @BindView(R.id.search_users_list_user_name)
        TextView userNameTextView;
        @Nullable @BindView(R.id.search_users_list_pending_text)
        TextView pendingTextView;
        @Nullable @BindView(R.id.search_users_list_select_button)
        ToggleButton selectedToggle;
        @Nullable @BindView(R.id.progress_bar)
        ProgressBar progressBar;
        @Nullable @BindView(R.id.no_more_posts_text)
        TextView noMorePostsText;
        @Nullable @BindView(R.id.tap_to_retry_layout)
        LinearLayout tapToRetryLayout;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Optional
        @OnClick({R.id.search_users_list_select_button, R.id.tap_to_retry_layout, R.id.search_users_list_parent_layout})
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tap_to_retry_layout:
                    // Without a network the tap does nothing and the retry control stays visible.
                    // With a network, the progress bar is shown before the presenter is asked to
                    // retry.
                    if (AppUtils.isNetworkAvailable(context)) {
                        progressBar.setVisibility(View.VISIBLE);
                        setViewsGone(new ArrayList<>(Arrays.asList(noMorePostsText, tapToRetryLayout)));
                        presenter.onRetry();
                    }
                    break;
                case R.id.search_users_list_parent_layout:
                case R.id.search_users_list_select_button:
                    // The adapter position can index users directly because only user rows contain
                    // these views; the footer sits past the end of the list.
                    long userId = users.get(getAdapterPosition()).getId();

                    // A removed user is being added back. The removal is cleared, the toggle is
                    // checked again, and the counter that was lowered is raised again:
                    // pendingCount for a pending user, selectedCount otherwise. For example,
                    // tapping a removed pending user again adds one to pendingCount and shows the
                    // label.
                    if (CreatePostState.removedUserIds.contains(userId)) {
                        CreatePostState.removedUserIds.remove(userId);
                        selectedToggle.setChecked(true);
                        if (CreatePostState.pendingUserIds.contains(userId)) {
                            CreatePostState.pendingCount++;
                            pendingTextView.setVisibility(View.VISIBLE);
                        } else {
                            CreatePostState.selectedCount++;
                        }
                    } else if (CreatePostState.pendingUserIds.contains(userId) || CreatePostState.declinedUserIds.contains(userId)) {
                        // A pending or declined user is marked as removed instead of being taken
                        // out of the original set, so a later tap can restore them. The counter
                        // for their state is lowered by one.
                        CreatePostState.removedUserIds.add(userId);
                        if (CreatePostState.declinedUserIds.contains(userId)) {
                            CreatePostState.selectedCount--;
                        } else {
                            CreatePostState.pendingCount--;
                            setViewsGone(new ArrayList<>(Collections.singleton(pendingTextView)));
                        }
                        selectedToggle.setChecked(false);
                    } else {
                        // An ordinary user only toggles membership in selectedUserIds, and neither
                        // counter changes on this path.
                        if (CreatePostState.selectedUserIds.contains(userId)) {
                            CreatePostState.selectedUserIds.remove(userId);
                            selectedToggle.setChecked(false);
                            setViewsGone(new ArrayList<>(Collections.singleton(pendingTextView)));
                        } else if (!CreatePostState.selectedUserIds.contains(userId)) {
                            CreatePostState.selectedUserIds.add(userId);
                            selectedToggle.setChecked(true);
                            pendingTextView.setVisibility(View.VISIBLE);
                        }
                    }
                    // Runs after any of the three branches above, so the listener sees every
                    // change in selection.
                    selectionListener.onSelectionChanged();
                    break;
            }
        }

        /**
         * Skips null entries, which are views missing from the current layout, and views that are
         * already gone.
         */
        private void setViewsGone(ArrayList<View> views) {
            for (View view : views) {
                if (view != null && view.getVisibility() != View.GONE) {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setSelectionListener(OnSelectionChangedListener selectionListener) {
        this.selectionListener = selectionListener;
    }
}
