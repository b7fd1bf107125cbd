/*
 * Lists a group chat's members, followed by one footer row, for the group settings screen. The
 * constructor copies the given users, injects the DaoSession through the application component and
 * then loads the group by id. That order matters because the group load needs the injected
 * database. Member rows show the name, username, an admin tag and a profile image; the footer
 * shows a progress bar or a retry layout, depending on the session's group cursor and on
 * connectivity. When the admin long-presses a member, the member can be removed through ApiClient,
 * after which the row is dropped from the list and from the cached participant ids.
 */
package com.velberia.dogether.dogetherHome.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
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
import butterknife.OnLongClick;
import butterknife.Optional;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.joooonho.SelectableRoundedImageView;
import com.velberia.dogether.R;
import com.velberia.dogether.network.ApiClient;
import com.velberia.dogether.customLibraries.dialogs.ConfirmDialog;
import com.velberia.dogether.customLibraries.dialogs.ConfirmDialogListener;
import com.velberia.dogether.customLibraries.loading.LoadingDialog;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.activities.ProfileActivity;
import com.velberia.dogether.dogetherHome.constants.AppConstants;
import com.velberia.dogether.dogetherHome.listeners.RetryListener;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.hive.Chat;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.User;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.IntentExtras;
import com.velberia.dogether.utils.SessionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONObject;

public class GroupSettingsUsersListAdapter extends RecyclerView.Adapter<GroupSettingsUsersListAdapter.ViewHolder> {


    /**
     * The adapter's own copy of the members; removals change only this list, not the list the
     * caller passed in.
     */
    private List<User> users = new ArrayList<>();
    private Context context;
    private RetryListener listener;
    private Chat group;

    /**
     * Filled by the application component inside the constructor, and null until that call.
     */
    @Inject
    DaoSession database;

    /**
     * One loading dialog shared by all holders and shown while a removal request runs.
     */
    private LoadingDialog progressDialog;

    public GroupSettingsUsersListAdapter(ArrayList<User> users, long id, Context context) {
        this.users.addAll(users);
        this.context = context;
        ((DogetherApplication) ((AppCompatActivity) context).getApplication()).getAppComponent().inject(this);
        group = database.getChatDao().load(id);

        progressDialog = new LoadingDialog(context);
    }

    @Override
    public int getItemCount() {
        // The extra row is the footer; with two users there are three rows, and position 2 is the
        // footer.
        return users.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // In this adapter, type 0 is the footer and type 1 is a member row.
        return position == getItemCount() - 1 ? 0 : 1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId;
        if (viewType == 0) {
            layoutId = R.layout.progress_bar_layout;
        } else {
            layoutId = R.layout.create_chat_recycler_item;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GroupSettingsUsersListAdapter.ViewHolder holder, int position) {

        // The footer checks run in order: no users, or a null group cursor, hides the progress
        // bar; otherwise the progress bar is shown while online and the retry layout while
        // offline. In the first two cases the retry layout's visibility is left as it was.
        if (position == getItemCount() - 1) {

            String emptyMessage = getEmptyMessage();

            if (users.size() == 0) {
                holder.hideViews(new ArrayList<View>(Collections.singleton(holder.progressBar)));
            } else if (emptyMessage == null) {
                holder.hideViews(new ArrayList<View>(Collections.singleton(holder.progressBar)));
            } else if (AppUtils.isNetworkAvailable(context)) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.hideViews(new ArrayList<View>(Collections.singleton(holder.tapToRetryLayout)));
            } else {
                holder.tapToRetryLayout.setVisibility(View.VISIBLE);
                holder.hideViews(new ArrayList<View>(Collections.singleton(holder.progressBar)));
            }
        } else {
            // bindUser stores the user for the holder's click handlers, and it must use the same
            // position as the list lookup below.
            holder.bindUser(position);
            User user = users.get(position);

            if(user.shouldFormatName()) {
                holder.fullName.setText(UserParser.formatFullName(user.getFullName(), context));
            } else {
                holder.fullName.setText(user.getFullName());
            }

            holder.userName.setText(user.getUsername());

            // Only the member whose id equals the stored admin id is tagged; the else branch
            // clears the tag on recycled holders.
            if (AppConstants.adminId == user.getId()) {
                holder.adminIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.adminIndicator.setVisibility(View.GONE);
            }

            Glide.with(context)
                    .load(user.getProfileImageUrl() == null ? R.drawable.default_profile_image :
                            user.getProfileImageUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.HIGH)
                    .into(holder.profileImage);
        }
    }

    /**
     * Returns the session's group cursor; the footer branch acts only on whether it is null.
     */
    private String getEmptyMessage() {
        return SessionManager.getInstance(context).getGroupCursor();
    }

    /**
     * Must be called before the footer's retry view is tapped while online, because onClick calls
     * the listener in that case.
     */
    public void setListener(RetryListener listener) {
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.create_chat_full_name)
        TextView fullName;
        @BindView(R.id.create_chat_user_name)
        TextView userName;
        @BindView(R.id.create_chat_user_profile)
        SelectableRoundedImageView profileImage;
        @BindView(R.id.create_chat_dialog_admin_indicator)
        TextView adminIndicator;
        @BindView(R.id.progress_bar)
        ProgressBar progressBar;
        @BindView(R.id.tap_to_retry_layout)
        LinearLayout tapToRetryLayout;

        private User user;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        /**
         * Valid only for member rows; the footer's position is one past the end of users.
         */
        public void bindUser(int position) {

            user = users.get(position);
        }

        private void removeUser() {

            // Copied into a final local so that the callback removes the member who was
            // long-pressed, even if this holder is rebound to another row before the reply
            // arrives.
            final User removedUser = user;
            progressDialog.show();

            ApiClient.getInstance()
                    .with(context)
                    .service()
                    .removeMember(group.getChatId(), removedUser.getId(), new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                progressDialog.dismiss();
                                // The index is looked up when the reply arrives, because earlier
                                // removals may have shifted positions; a negative index means the
                                // user is already gone, and nothing is removed. notifyItemRemoved
                                // keeps the RecyclerView in step with the list.
                                int index = users.indexOf(removedUser);
                                if (index >= 0) {
                                    users.remove(index);
                                    GroupSettingsUsersListAdapter.this.notifyItemRemoved(index);
                                }

                                //remove the user from the cache
                                AppConstants.participantIds.remove(removedUser.getId());

                            } catch (IllegalStateException | NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On failure only the dialog is closed, and the member stays in the
                            // list.
                            progressDialog.dismiss();
                        }
                    }).execute();
        }

        @OnClick({R.id.tap_to_retry_layout, R.id.create_chat_item})
        @Optional
        public void onClick(View view) {
            // Tapping a member opens the profile. Tapping retry does something only when online:
            // it swaps the retry layout for the progress bar and then calls the listener.
            switch (view.getId()) {
                case R.id.create_chat_item:
                    Intent intent = new Intent(context, ProfileActivity.class);
                    intent.putExtra(IntentExtras.PROFILE_ID, user.getId());
                    context.startActivity(intent);
                    break;
                case R.id.tap_to_retry_layout:
                    if (AppUtils.isNetworkAvailable(context)) {
                        progressBar.setVisibility(View.VISIBLE);
                        hideViews(new ArrayList<View>(Collections.singleton(tapToRetryLayout)));
                        listener.onRetry();
                    }
            }
        }

        @OnLongClick(R.id.create_chat_item)
        @Optional
        public boolean onLongClick() {

            // The dialog is built on every long press but shown only when removal is allowed, and
            // its confirmation is the only path to removeUser.
            ConfirmDialog dialog = new ConfirmDialog(context);
            dialog.setTitle(null);
            dialog.setMessage("Do you want to remove " + user.getFullName() + " from the group?");
            dialog.setPositiveText("Remove");
            dialog.setNegativeText("Cancel");
            dialog.setListener(new ConfirmDialogListener() {
                @Override
                public void onResult(boolean confirmed) {

                    if (confirmed) {
                        removeUser();
                    }
                }
            });

            //Only when the logged in user is CURRENT_USER_ID and the long-clicked user is someone else
            boolean canRemove = AppConstants.adminId == AppUtils.getUserId(context) &&
                    AppConstants.adminId != user.getId();
            if (canRemove) {
                dialog.show();
            }

            // The long press is consumed only when the dialog is shown; otherwise Android also
            // delivers the normal click on release.
            return canRemove;
        }

        private void hideViews(ArrayList<View> views) {
            // Null entries are skipped, because a view absent from this holder's layout leaves its
            // field null.
            for (View view : views) {
                if (view != null && view.getVisibility() != View.GONE) {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }
}
