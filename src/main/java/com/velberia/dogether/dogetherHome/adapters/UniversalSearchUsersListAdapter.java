/*
 * Feeds a RecyclerView with user search results followed by one fixed footer row that asks the
 * user to refine the search. The list only grows through addItems() and is emptied by
 * clearItems(); both redraw every row. getItemCount(), getItemViewType() and onBindViewHolder()
 * all treat the position equal to the list size as the footer. A tap on a user row opens that
 * user's profile through the user the holder keeps.
 */
package com.velberia.dogether.dogetherHome.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.joooonho.SelectableRoundedImageView;
import com.velberia.dogether.R;
import com.velberia.dogether.dogetherHome.activities.ProfileActivity;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.hive.User;
import com.velberia.dogether.utils.IntentExtras;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A single ViewHolder class serves both the user rows and the footer; only the layout it is built
 * on differs.
 */
public class UniversalSearchUsersListAdapter extends RecyclerView.Adapter<UniversalSearchUsersListAdapter.ViewHolder> {
    private final Context context;
    /**
     * Keeps the insertion order of every addItems() call; it is not replaced, only appended to or
     * cleared.
     */
    private ArrayList<User> items = new ArrayList<>();


    public UniversalSearchUsersListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // One extra position is always reserved for the footer, e.g. 3 users give 4 rows (0–2
        // users, 3 footer), and an empty list still shows the footer.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 marks the footer at position items.size(); every other position is a user row of
        // type 1.
        return (position == items.size()) ? 0 : 1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // The view type picks the layout: the progress-bar layout for the footer, the chat-style
        // row for a user.
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_bar_layout, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.create_chat_recycler_item, parent, false);
        }

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The footer never shows a spinner or retry option here; it shows only the fixed hint text
        // and hides both other views.
        if (getItemViewType(position) == 0) {    // Progress bar
            holder.noMorePostsText.setVisibility(View.VISIBLE);
            holder.noMorePostsText.setText("Refine your search to see more.");
            holder.hideViews(new ArrayList<>(Arrays.asList(holder.progressBar, holder.tapToRetryLayout)));

        } else {
            // Storing the user first lets the row's click handler open the right profile after the
            // row is recycled for a new position.
            holder.bindItem(position);
            User user = items.get(position);
            // The user object decides whether its full name goes through UserParser.formatName()
            // or is shown as stored.
            if (user.shouldFormatName()) {
                holder.fullName.setText(UserParser.formatName(user.getFullName(), context));
            } else {
                holder.fullName.setText(user.getFullName());
            }
            holder.userName.setText(user.getUsername());
            // A null image URL falls back to the bundled default profile image.
            Glide.with(context)
                    .load((user.getProfileImageUrl() == null) ? R.drawable.default_profile_image : user.getProfileImageUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.HIGH)
                    .into(holder.profileImage);
        }
    }

    public void clearItems() {
        items.clear();
        // notifyDataSetChanged() redraws every row, including the footer, which stays at position
        // 0 when the list is empty.
        notifyDataSetChanged();
    }

    public void addItems(ArrayList<User> items) {
        this.items.addAll(items);
        // New users are appended after the existing ones, so the footer moves down to the new list
        // size.
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.create_chat_full_name)
        TextView fullName;

        @BindView(R.id.create_chat_user_name)
        TextView userName;

        @BindView(R.id.create_chat_user_profile)
        SelectableRoundedImageView profileImage;

        @BindView(R.id.progress_bar)
        ProgressBar progressBar;

        @BindView(R.id.no_more_posts_text)
        TextView noMorePostsText;

        @BindView(R.id.tap_to_retry_layout)
        LinearLayout tapToRetryLayout;

        /**
         * Stays null for footer holders, because the footer branch never calls bindItem(), so taps
         * on the footer do nothing.
         */
        private User user;


        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // The whole row view, not a single child, receives the tap.
            view.setOnClickListener(this);
        }

        public void bindItem(int position) {
            user = items.get(position);
        }

        @Override
        public void onClick(View v) {
            // Guards footer rows and holders that have not been bound to a user yet.
            if (user != null) {
                Intent intent = new Intent(context, ProfileActivity.class);
                intent.putExtra(IntentExtras.PROFILE_ID, user.getId());
                context.startActivity(intent);
            }
        }

        private void hideViews(ArrayList<View> views) {
            for (View view : views) {
                // Null views are skipped, and views already GONE are left untouched.
                if (view != null && view.getVisibility() != View.GONE) {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }
}
