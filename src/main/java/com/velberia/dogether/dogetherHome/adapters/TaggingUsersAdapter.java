/*
 * Lists users who can be tagged, followed by one footer row that holds a progress bar. The list is
 * copied from the constructor argument and grown by addUsers, which notifies the inserted range
 * and then rebinds the footer. The footer shows its spinner only when there are users, a next-page
 * value in SessionManager and a network; otherwise the spinner is hidden. Tapping a user row wraps
 * that user's id and full name in a TaggedUser and passes it to the PostUpdateCallback.
 */
package com.velberia.dogether.dogetherHome.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.velberia.dogether.dogetherHome.interfaces.PostUpdateCallback;
import com.velberia.dogether.dogetherHome.models.TaggedUser;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.hive.User;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.SessionManager;

import java.util.ArrayList;
import java.util.Collections;

public class TaggingUsersAdapter extends RecyclerView.Adapter<TaggingUsersAdapter.ViewHolder> {

    private Context context;
    private ArrayList<User> users;
    private PostUpdateCallback listener;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindHolder(holder,position);
    }

    public TaggingUsersAdapter(ArrayList<User> users, Context context, PostUpdateCallback listener){
        this.context = context;
        // The caller's list is copied, so later changes to it do not reach the adapter, and a null
        // list fails in addAll.
        this.users = new ArrayList<>();
        this.users.addAll(users);
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // One extra row is the footer, so four users give a count of 5 and position 4 is the
        // footer.
        return users.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the footer and type 1 a user row; createHolder picks the layout from this
        // value.
        if(position == users.size()){
            return 0;
        }
        return 1;
    }

    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType == 0 ? R.layout.progress_bar_layout :
                R.layout.tagging_users_list_layout,parent,false);
        return new ViewHolder(view);
    }

    public void bindHolder(ViewHolder holder, int position) {
        // This uses the same test as getItemViewType, applied to the position argument.
        if(position == users.size()){
            String token = getSavedToken();
            //noinspection ConstantConditions
            if(users.size() != 0 && users!= null && token != null)
                if(AppUtils.isNetworkAvailable(context)){
                    holder.progressBar.setVisibility(View.VISIBLE);
                }else {
                    holder.hideViews(new ArrayList<>(Collections.singletonList(holder.progressBar)));
                }
            else {
                holder.hideViews(new ArrayList<>(Collections.singleton(holder.progressBar)));
            }
        }else {
            // The holder keeps the user so that onClick can read it.
            holder.bindUser(position);
            final User user = users.get(position);
            if (user.isVerified()) {
                holder.fullName.setText(UserParser.formatVerifiedName(user.getFullName(),context));
            } else {
                holder.fullName.setText(user.getFullName());
            }

            holder.userName.setVisibility(View.VISIBLE);
            holder.userName.setText(user.getUserName());

            // A user with no profile URL gets the default drawable.
            Glide.with(context).load(user.getProfileImageUrl() == null ? R.drawable.default_profile_image : user.getProfileImageUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH).into(holder.profileImage);
        }
    }

    public void addUsers(ArrayList<User> users){
        // start is the old size, which is also the old footer position, so new rows are inserted
        // before the footer. For example, four users plus three new ones inserts items 4 to 6, and
        // the footer moves to 7 and is rebound so its spinner matches the current page value.
        int start = this.users.size();
        this.users.addAll(users);
        notifyItemRangeInserted(start,users.size());
        notifyItemChanged(getItemCount() - 1);
    }

    private String getSavedToken(){
        // The next-page value is what decides whether the footer offers more loading.
        return SessionManager.getInstance(context).getNextPage();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        @BindView(R.id.tagging_users_full_name)
        TextView fullName;

        @BindView(R.id.tagging_users_user_name)
        TextView userName;

        @BindView(R.id.tagging_users_profile_image)
        SelectableRoundedImageView profileImage;

        @BindView(R.id.progress_bar)
        ProgressBar progressBar;

        private User user;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this,view);
        }

        @OnClick(R.id.tagging_users_layout)
        @Optional
        public void onClick(){
            TaggedUser taggedUser = new TaggedUser();
            taggedUser.setId(user.getId());
            taggedUser.setName(user.getFullName());
            listener.onUserSelected(taggedUser);
        }

        public void bindUser(int position){
            this.user = users.get(position);
        }

        /**
         * Null entries are skipped, and views that are already GONE are left untouched.
         */
        private void hideViews(ArrayList<View> views){
            for(View view : views){
                if(view != null && view.getVisibility() != View.GONE){
                    view.setVisibility(View.GONE);
                }
            }
        }

    }


}
