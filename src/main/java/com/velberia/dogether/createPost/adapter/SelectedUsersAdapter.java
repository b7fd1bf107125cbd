/*
 * Feeds a RecyclerView with user rows followed by one footer row. The first rows are the locally
 * selected users, loaded from the database by id; the rest come from the list passed in and from
 * later addUsers calls. Selection state lives in static id collections: AppConstants.taggedUserIds
 * in home mode, and the CreatePostState sets otherwise. Binding reads those collections to check
 * each toggle, and ViewHolder.onClick writes them when a user is deselected, removes the row and
 * calls the empty listener once nothing is left. The footer shows empty text, end text, a progress
 * bar or a retry layout, and retry taps go to the RetryListener.
 */
package com.velberia.dogether.createPost.adapter;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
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
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.constants.AppConstants;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.dogetherHome.interfaces.UserListCallback;
import com.velberia.dogether.dogetherHome.listeners.RetryListener;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.User;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.SessionManager;

import java.util.ArrayList;
import java.util.Arrays;

import javax.inject.Inject;

public class SelectedUsersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Injected in the constructor and needed there to load the locally selected users.
     */
    @Inject
    DaoSession database;
    private RetryListener retryListener;
    private UserListCallback emptyListener;
    private final Context context;
    private boolean isHome;
    /**
     * Fills rows 0 to selectedUsers.size()-1; users fills the rows after them, and the footer
     * comes last.
     */
    private ArrayList<User> selectedUsers;
    private ArrayList<User> users;

    @Override
    public int getItemCount() {
        // The extra 1 is the footer; for example, 2 selected and 3 other users give 6 rows with
        // the footer at position 5.
        return selectedUsers.size()+ users.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // 1: footer row (progress bar / retry / end text), 0: user row
        return position == getItemCount() - 1 ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ViewHolder) holder, position);
    }

    public SelectedUsersAdapter(ArrayList<User> users, Context context, boolean isHome) {
        this.context = context;
        this.selectedUsers = new ArrayList<>();
        this.users = new ArrayList<>();
        // Copies the given list, so later changes to the caller's list do not show up here. The
        // next step needs context to be an AppCompatActivity whose application is a
        // DogetherApplication, and it must inject database before the loop reads it.
        this.users.addAll(users);
        ((DogetherApplication)((AppCompatActivity) context).getApplication()).getAppComponent().inject(this);
        // locally selected users are listed before the given ones
        for (long id : isHome?AppConstants.taggedUserIds: CreatePostState.selectedUserIds) {
            // Loads each stored id in the iteration order of the chosen collection; the isHome
            // argument picks which collection is read.
            selectedUsers.add(database.getUserDao().load(id));
        }
        this.isHome = isHome;
    }

    public void setRetryListener(RetryListener listener) {
        this.retryListener = listener;
    }

    public void setEmptyListener(UserListCallback listener) {
        this.emptyListener = listener;
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // viewType 1 inflates the footer layout and 0 the user row; both use the same ViewHolder,
        // whose bindings tolerate absent views.
        final View view = LayoutInflater.from(parent.getContext()).inflate(viewType == 1 ? R.layout.progress_bar_layout: R.layout.search_users_list_recycler_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    public void bindViewHolder(final ViewHolder holder, int position) {
        String token ;
        if (getItemViewType(position) == 0) {
            User user ;
            // Position maps into selectedUsers first, then into users offset by its size; with 2
            // selected users, position 3 reads users.get(1).
            if (position < selectedUsers.size())
                user =   selectedUsers.get(position);
            else
                user =  users.get(position - selectedUsers.size());
            // With no picture URL, the default drawable is loaded instead.
            Glide.with(context).load(user.getProfilePicture() == null ? R.drawable.default_profile_image : user.getProfilePicture()).into(holder.profile_picture);
            if(user.hasStyledName()) {
                holder.fullNameTextView.setText(UserParser.styleName(user.getFullName(), context));
            } else {
                holder.fullNameTextView.setText(user.getFullName());
            }
            holder.userNameTextView.setText(user.getUserName());
            if(isHome) {
                // In home mode the toggle shows only whether the id is tagged.
                holder.selectedToggle.setChecked(AppConstants.taggedUserIds.contains(user.getId()));
            }else {
                // Checked when the user is not removed and is selected, invited or joined; the
                // pending label shows only for invited users.
                holder.selectedToggle.setChecked(!CreatePostState.removedUserIds.contains(user.getId()) && (CreatePostState.selectedUserIds.contains(user.getId()) || CreatePostState.invitedUserIds.contains(user.getId()) || CreatePostState.joinedUserIds.contains(user.getId())));
                holder.pendingTextView.setVisibility(CreatePostState.invitedUserIds.contains(user.getId()) ? View.VISIBLE : View.GONE);
            }
        } else {
            token = getNextPageToken();
            // A count of 1 means the footer is the only row, so there are no users at all.
            if(getItemCount() == 1) {
                holder.noMorePostsText.setText(getEmptyText());
                holder.noMorePostsText.setTextColor(context.getResources().getColor(R.color.grayLighter));
                holder.noMorePostsText.setVisibility(View.VISIBLE);
                ArrayList<View> views = new ArrayList<>(Arrays.asList(holder.progressBar, holder.tapToRetryLayout));
                holder.hideViews(views);
            } else if(token == null) {
                holder.noMorePostsText.setText(getEmptyText());
                holder.noMorePostsText.setVisibility(View.VISIBLE);
                ArrayList<View> views = new ArrayList<>(Arrays.asList(holder.progressBar, holder.tapToRetryLayout));
                holder.hideViews(views);
            } else if (AppUtils.isNetworkAvailable(context)) {
                holder.progressBar.setVisibility(View.VISIBLE);
                ArrayList<View> views = new ArrayList<>(Arrays.asList(holder.noMorePostsText, holder.tapToRetryLayout));
                holder.hideViews(views);
            }else {
                holder.tapToRetryLayout.setVisibility(View.VISIBLE);
                ArrayList<View> views = new ArrayList<>(Arrays.asList(holder.progressBar, holder.noMorePostsText));
                holder.hideViews(views);
            }
        }
    }

    private String getEmptyText() {
        return "" ;
    }

    private String getNextPageToken() {
        return SessionManager.getInstance(context).getNextPageToken();
    }

    /**
     * The parameter shadows the field, so users.size() below is the number of added users.
     */
    public void addUsers(ArrayList<User> users) {
        this.users.addAll(users);
        // The inserted range starts just before the footer. With 5 rows plus the footer and 2
        // added users, the count becomes 8, so positions 5 and 6 are inserted.
        notifyItemRangeInserted(getItemCount() - 1 - users.size(), users.size());
        // The footer is rebound because its state depends on the new row count and the page token.
        notifyItemChanged(getItemCount() - 1);

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.search_users_list_user_profile)
        SelectableRoundedImageView profile_picture;

        @BindView(R.id.search_users_list_full_name)
        TextView fullNameTextView;

        @BindView(R.id.search_users_list_user_name)
        TextView userNameTextView;

        @BindView(R.id.search_users_list_pending_text)
        TextView pendingTextView;

        @BindView(R.id.search_users_list_select_button)
        ToggleButton selectedToggle;


        @BindView(R.id.progress_bar)
        ProgressBar progressBar;

        @BindView(R.id.no_more_posts_text)
        TextView noMorePostsText;

        @BindView(R.id.tap_to_retry_layout)
        LinearLayout tapToRetryLayout;


        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @OnClick(value = {R.id.search_users_list_parent_layout, R.id.search_users_list_select_button, R.id.tap_to_retry_layout})
        @Optional
        public void onClick(View view) {
            long userId;
            switch (view.getId()){
                case R.id.search_users_list_parent_layout:
                case R.id.search_users_list_select_button:

                    // The row and its toggle both deselect the same user.
                    userId = getUserId();
                    if (isHome) {
                        // Home mode only untags users that are tagged; those are exactly the
                        // selectedUsers rows, so the adapter position indexes that list directly.
                        if (AppConstants.taggedUserIds.contains(userId)) {
                            AppConstants.taggedUserIds.remove(userId);
                            selectedUsers.remove(getAdapterPosition());
                            SelectedUsersAdapter.this.notifyItemRemoved(getAdapterPosition());
                            // emptyListener must be set before a removal can empty the list.
                            if (selectedUsers.size() == 0)
                                emptyListener.onListEmpty();
                        }
                    } else {
                        // Locally selected users are dropped outright. Invited or joined users are
                        // instead recorded in removedUserIds, so binding and later parsing skip
                        // them, and the matching count is decremented.
                        if (CreatePostState.selectedUserIds.contains(userId)) {
                            CreatePostState.selectedUserIds.remove(userId);
                            selectedUsers.remove(getAdapterPosition());
                            SelectedUsersAdapter.this.notifyItemRemoved(getAdapterPosition());
                        } else if (CreatePostState.joinedUserIds.contains(userId) || CreatePostState.invitedUserIds.contains(userId)) {
                            CreatePostState.removedUserIds.add(userId);
                            if (CreatePostState.joinedUserIds.contains(userId)) {
                                CreatePostState.joinedCount --;
                            } else {
                                CreatePostState.invitedCount--;
                            }
                            // The position is shifted by selectedUsers.size() to index the users
                            // list.
                            users.remove(getAdapterPosition() - selectedUsers.size());
                            SelectedUsersAdapter.this.notifyItemRemoved(getAdapterPosition());
                        }
                        if (users.size() + selectedUsers.size() == 0)
                            emptyListener.onListEmpty();
                    }
                    break;
                case R.id.tap_to_retry_layout:
                    // Retry does nothing offline; otherwise it shows the progress bar, hides the
                    // other footer views and asks the listener to fetch again.
                    if(AppUtils.isNetworkAvailable(context)) {
                        progressBar.setVisibility(View.VISIBLE);
                        ArrayList<View> views = new ArrayList<>(Arrays.asList(noMorePostsText, tapToRetryLayout));
                        hideViews(views);
                        retryListener.onRetry();
                    }
                    break;
            }
        }

        /**
         * Null entries are skipped, and only views not already GONE are changed.
         */
        private void hideViews(ArrayList<View> views) {
            for(View view : views) {
                if(view != null) {
                    if(view.getVisibility() != View.GONE )
                        view.setVisibility(View.GONE);
                }
            }
        }

        // positions after the selected users map into the users list
        private long getUserId() {
           // With 2 selected users, position 1 reads selectedUsers.get(1) and position 2 reads
           // users.get(0).
           return getAdapterPosition() > selectedUsers.size() - 1 ? users.get(getAdapterPosition() - selectedUsers.size()).getId() : selectedUsers.get(getAdapterPosition()).getId();
        }
    }
}
