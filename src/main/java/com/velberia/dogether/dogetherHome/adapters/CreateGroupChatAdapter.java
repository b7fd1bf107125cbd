/*
 * Adapter for choosing the members of a group chat: one row per user, each with a selection
 * toggle, followed by a footer that reports search state. The selection lives in the static
 * AppConstants.selectedUserIds, keyed by user id. The adapter itself holds none, so each bind
 * reads the checked state back from that set. setListener takes one object that is both a
 * SelectionChangeListener and a RetryListener. That object is told when the selection changes and
 * asked to retry loading. Unlike CreateChatAdapter, an empty list produces no items at all, not
 * even the footer.
 */
package com.velberia.dogether.dogetherHome.adapters;

import android.content.Context;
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
import com.velberia.dogether.dogetherHome.constants.AppConstants;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.dogetherHome.listeners.RetryListener;
import com.velberia.dogether.dogetherHome.interfaces.SelectionChangeListener;
import com.velberia.dogether.hive.User;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.SessionManager;

import java.util.ArrayList;
import java.util.Arrays;

public class CreateGroupChatAdapter extends RecyclerView.Adapter<CreateGroupChatAdapter.ViewHolder> {

    /**
     * Filled by copying in the constructor and by addUsers. It is never replaced.
     */
    private final ArrayList<User> users = new ArrayList<>();

    private SelectionChangeListener selectionListener;

    private RetryListener retryListener;

    private final Context context;

    public CreateGroupChatAdapter(ArrayList<User> users, Context context) {
        this.users.addAll(users);
        this.context = context;
    }

    /**
     * The intersection bound requires one object to implement both interfaces. Both fields end up
     * pointing to it.
     */
    public <T extends SelectionChangeListener & RetryListener> void setListener(T selectionListener) {
        this.selectionListener = selectionListener;
        this.retryListener = selectionListener;
    }

    @Override
    public int getItemCount() {
        // The footer exists only when there are users. For example, 4 users give 5 items; 0 users
        // give 0.
        return users.size() != 0 ? users.size() + 1 : 0;
    }

    // View type 1 is the footer after the last user, 0 a user row
    @Override
    public int getItemViewType(int position) {
        // The footer's position equals the user count. With 4 users, positions 0 to 3 are user
        // rows and position 4 is the footer.
        if (position == users.size())
            return 1;
        return 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        if (viewType == 1)
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_bar_layout, parent, false);
        else
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_users_list_recycler_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            User user = users.get(position);
            Glide.with(context)
                    .load(user.getProfileImage() == null ? R.drawable.default_profile_image : user.getProfileImage())
                    .into(holder.profile_picture);
            if (user.isNameEncoded()) {
                holder.fullNameTextView.setText(UserParser.parseName(user.getFullName(), context));
            } else {
                holder.fullNameTextView.setText(user.getFullName());
            }
            holder.userNameTextView.setText(user.getUserName());
            // The checked state is recomputed from the shared set on every bind, because a
            // recycled holder would otherwise keep the previous row's toggle state.
            holder.selectedToggle.setChecked(AppConstants.selectedUserIds.contains(user.getId()));
        } else {
            // The footer checks the token first, then network availability, to choose between the
            // status text, a spinner and the retry option.
            String sessionToken = getSessionToken();

            if (users.size() == 0) {
                holder.noMorePostsText.setText(getEmptyMessage());
                holder.noMorePostsText.setTextColor(context.getResources().getColor(R.color.grayLighter));
                holder.noMorePostsText.setVisibility(View.VISIBLE);
                holder.hideViews(new ArrayList<View>(Arrays.asList(holder.tapToRetryLayout, holder.progressBar)));
            } else {
                if (sessionToken == null) {
                    holder.noMorePostsText.setText(getEmptyMessage());
                    holder.noMorePostsText.setVisibility(View.VISIBLE);
                    holder.hideViews(new ArrayList<View>(Arrays.asList(holder.tapToRetryLayout, holder.progressBar)));
                } else {
                    // With a connection the spinner shows; without one, retry shows. The other
                    // views are hidden either way.
                    if (AppUtils.isNetworkAvailable(context)) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.hideViews(new ArrayList<View>(Arrays.asList(holder.noMorePostsText, holder.tapToRetryLayout)));
                    } else {
                        holder.tapToRetryLayout.setVisibility(View.VISIBLE);
                        holder.hideViews(new ArrayList<View>(Arrays.asList(holder.noMorePostsText, holder.progressBar)));
                    }
                }
            }
        }
    }

    private String getEmptyMessage() {
        return AppConstants.searchStatus;
    }

    private String getSessionToken() {
        return SessionManager.getInstance(context).getToken();
    }

    public void addUsers(ArrayList<User> users) {
        // Only the new batch decides the status: an empty batch means "Hit the search bar…", and
        // any users mean "No more results…".
        if (users.size() == 0) {
            AppConstants.searchStatus = "Hit the search bar for more results.";
        } else {
            AppConstants.searchStatus = "No more results to show.";
        }
        // When the list was empty before this call, the insert count is getItemCount() instead,
        // which also covers the footer that now appears. For example, 0 existing and 3 new give a
        // start of 0 and a count of 4.
        this.users.addAll(users);
        // Passes the first index of the new batch and its size. Example: 5 existing users
        // plus 3 new ones give 5 and 3.
        notifyItemRangeInserted(this.users.size() - users.size(), this.users.size() == users.size() ? getItemCount() : users.size());
        // Rebinds the footer so it shows the updated searchStatus.
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * Implements no click interface; clicks arrive through the bound onClick.
     */
    public class ViewHolder extends RecyclerView.ViewHolder  {

        @BindView(R.id.search_users_list_user_profile)
        SelectableRoundedImageView profile_picture;

        @BindView(R.id.search_users_list_full_name)
        TextView fullNameTextView;

        @BindView(R.id.search_users_list_user_name)
        TextView userNameTextView;

        @BindView(R.id.progress_bar)
        ProgressBar progressBar;

        @BindView(R.id.no_more_posts_text)
        TextView noMorePostsText;

        @BindView(R.id.tap_to_retry_layout)
        LinearLayout tapToRetryLayout;

        @BindView(R.id.search_users_list_select_button)
        ToggleButton selectedToggle;

        /**
         * Marked optional because user rows lack the retry layout and the footer lacks the toggle
         * and parent layout.
         */
        @OnClick({R.id.search_users_list_select_button, R.id.tap_to_retry_layout, R.id.search_users_list_parent_layout})
        @Optional
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.search_users_list_select_button:
                case R.id.search_users_list_parent_layout: {
                    // Toggle the user in the shared selection
                    long userId = users.get(getAdapterPosition()).getId();
                    // The toggle is set from the set's new state, not left to flip by itself. The
                    // button's state then matches the selection whether the tap hit the button or
                    // the row.
                    if (AppConstants.selectedUserIds.contains(userId)) {
                        AppConstants.selectedUserIds.remove(userId);
                        selectedToggle.setChecked(false);
                    } else {
                        AppConstants.selectedUserIds.add(userId);
                        selectedToggle.setChecked(true);
                    }
                    // setListener must have been called before a row is toggled.
                    selectionListener.onSelectionChanged();
                }
                break;
                case R.id.tap_to_retry_layout: {
                    // With no network, the tap does nothing and retry stays visible. Otherwise the
                    // spinner shows before onRetry runs.
                    if (AppUtils.isNetworkAvailable(context)) {
                        progressBar.setVisibility(View.VISIBLE);

                        hideViews(new ArrayList<View>(Arrays.asList(noMorePostsText, tapToRetryLayout)));

                        retryListener.onRetry();
                    }
                }
                break;
            }
        }

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
         }

        /**
         * Null views from the other layout type are skipped, and views that are already gone are
         * left untouched.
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
