/*
 * Shows a post's doers as up to five profile pictures, followed by a "+N" cell when the post's
 * joined and invited counts together exceed five. The constructor copies the post's id, type and
 * counts, then parses the JSON array into users. Joined users are placed before invited ones, and
 * users with any other status are left out. Item count and view type combine the parsed list with
 * the post's counts to place the "more" cell. Tapping a picture opens that profile, and tapping
 * the count opens the full list dialog.
 */
package com.velberia.dogether.dogetherHome.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.velberia.dogether.dogetherHome.activities.ProfileActivity;
import com.velberia.dogether.dogetherHome.dialogFragments.DoersInvitedListDialog;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.hive.Post;
import com.velberia.dogether.hive.User;
import com.velberia.dogether.utils.DialogTags;
import com.velberia.dogether.utils.IntentExtras;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for the doers recyclerView of a post
 */
public class DoerImagesAdapter extends RecyclerView.Adapter<DoerImagesAdapter.ViewHolder> {

    private Context context;
    private ArrayList<User> doers;

    /**
     * These counts come from the post, not the JSON; they decide whether a "more" cell exists and
     * the number it shows.
     */
    private int invitedCount;
    private int joinedCount;
    /**
     * Passed to the list dialog together with a list type derived from eventType.
     */
    private long eventId;
    private String eventType;


    DoerImagesAdapter(Context context, Post post, JSONArray jsonArray) {

        this.context = context;

        this.eventId = post.getId();
        this.eventType = post.getType();
        this.joinedCount = post.getJoinedCount();
        this.invitedCount = post.getInvitedCount();

        loadDoers(jsonArray);

    }

    @Override
    public int getItemCount() {

        // At most 6 cells: up to five parsed doers plus a "more" cell once joined plus invited exceed 5. E.g. 4
        // joined and 3 invited give 6 cells. Otherwise the count is the parsed doers list size.
        // The counts come from the post, not from the JSON.
        return joinedCount + invitedCount > 5 ? Math.min(doers.size(), 5) + 1 : doers.size();

    }


    /**
     * Returns the "more doers" view type from the sixth position on
     */
    @Override
    public int getItemViewType(int position) {

        // The cell after the shown doers (at most position 5) is the "more doers" cell.
        return position >= Math.min(doers.size(), 5) ? 1 : 0;

    }

    /**
     * Creates the ViewHolder for each item in the list based on the view type
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;

        switch (viewType) {
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.more_doers_layout, parent, false);
                break;
            default:
                view = LayoutInflater.from(context).inflate(R.layout.doer_images_recycler_item, parent, false);
                break;
        }
        return new ViewHolder(view);
    }

    /**
     * Binds either the count of remaining doers or the doer at this position
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {


        if (getItemViewType(holder.getAdapterPosition()) == 1) {

            // The cell shows the total minus the five doers that fit: 4 joined plus 3 invited
            // gives "+2".
            holder.moreDoersCount.setText("+" + ((joinedCount + invitedCount) - 5));

        } else {

            // doers holds joined users then invited users, so the position indexes that order.
            holder.setUser(doers.get(holder.getAdapterPosition()));

            // Get the profile picture
            Object profPicObj = (doers.get(holder.getAdapterPosition()).getProfileImage() == null)
                    ? R.drawable.default_profile_image : doers.get(holder.getAdapterPosition()).getProfileImage();
            Glide.with(context)
                    .load(profPicObj)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.HIGH)
                    .into(holder.doersProfilePicture);

            holder.doersTick.setVisibility((doers.get(holder.getAdapterPosition()).getIsDoer())
                    ? View.VISIBLE : View.GONE);

        }
    }

    private void loadDoers(JSONArray jsonArray) {

        // Rebuilt from scratch on each load; a null array leaves it empty.
        doers = new ArrayList<>();

        ArrayList<User> joinedList = new ArrayList<>();
        ArrayList<User> invitedList = new ArrayList<>();

        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {

            try {

                JSONObject userObject = jsonArray.getJSONObject(i);

                User doer = UserParser.parseUser(userObject);

                // A missing or null "do_tag_status" counts as "none".
                String status = (userObject.isNull("do_tag_status"))
                        ? "none" : userObject.getString("do_tag_status");

                switch (status) {
                    case "joined":
                        doer.setIsJoined(true);
                        doer.setIsInvited(false);
                        joinedList.add(doer);
                        break;
                    case "invited":
                        doer.setIsJoined(false);
                        doer.setIsInvited(true);
                        invitedList.add(doer);
                        break;
                    // Users with any other status are parsed but added to neither list, so they
                    // never appear.
                    default:
                        doer.setIsJoined(false);
                        doer.setIsInvited(false);
                        break;
                }

            } catch (JSONException | NullPointerException e) {
                // A malformed entry is logged and skipped, and the remaining entries still load.
                e.printStackTrace();
            }
        }

        // Joined users come first, then invited users, each kept in JSON order.
        doers.addAll(joinedList);
        doers.addAll(invitedList);

    }

    /**
     * Handles the logic of parsing a view and populating it
     */
    public class ViewHolder
            extends RecyclerView.ViewHolder {

        @BindView(R.id.doers_profile_picture)
        SelectableRoundedImageView doersProfilePicture;
        @BindView(R.id.doers_tick)
        ImageView doersTick;
        @BindView(R.id.more_doers_count)
        TextView moreDoersCount;


        private User user;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void setUser(User user) {
            this.user = user;
        }

        @OnClick({R.id.doers_profile_picture, R.id.more_doers_count})
        @Optional
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.more_doers_count:

                    String listType = (eventType.equals("todo")) ? "Doers" : "Tagged";

                    DoersInvitedListDialog dialog = new DoersInvitedListDialog();
                    dialog.setListArgs(listType, eventId);
                    // The cast means the context must be an AppCompatActivity for the dialog to be
                    // shown.
                    dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), DialogTags.DOERS_LIST_DIALOG);
                    break;
                case R.id.doers_profile_picture:

                    // Uses the user stored by setUser during binding.
                    Intent intent = new Intent(context, ProfileActivity.class);
                    intent.putExtra(IntentExtras.PROFILE_ID, user.getId());
                    context.startActivity(intent);
                    break;

            }

        }

    }
}
