/*
 * Shows a list of users with a follow control on each row, filled either from search results
 * (loadUsers) or from a cached who-to-follow list (loadFollowing). One of the two load methods
 * must be called before the list is displayed, since getItemCount reads users. Each row shows the
 * user's picture, name, optional location and a follow-state button. Taps open the profile, change
 * the follow status through ApiClient (confirming first when unfollowing a private account), or
 * remove an Fb suggestion. Users are dropped from the list after a follow, a request or a removal
 * only in loadFollowing mode, where searchTerm is null.
 */
package com.velberia.dogether.dogetherHome.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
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
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.activities.ProfileActivity;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.FeedCache;
import com.velberia.dogether.hive.User;
import com.velberia.dogether.utils.IntentExtras;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardFollowAdapter extends RecyclerView.Adapter {

  private Context context;
  /**
   * Replaced by each load call; rows index into it by adapter position.
   */
  public ArrayList<User> users;
  private boolean showRemoveFbSuggestion;

  /**
   * Filled by the inject call in the constructor; both load methods read users through it.
   */
  @Inject
  DaoSession repository;
  private List<User> followingList;
  /**
   * Null marks the cached-list mode, the only mode in which users are removed from the list.
   */
  private String searchTerm;
  /**
   * Set only by loadFollowing; it is told when the last user has been removed.
   */
  private ItemRemovedListener removeListener;

  public interface ItemRemovedListener {
    void onAllItemsRemoved();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createItemViewHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindViewHolder((ViewHolder) holder, position);
  }

  /**
   * context must be an AppCompatActivity whose application is a DogetherApplication, or the casts
   * throw.
   */
  public CardFollowAdapter(Context context) {
    this.context = context;
    ((DogetherApplication) ((AppCompatActivity) context).getApplication())
            .getAppComponent().inject(this);
  }

  void loadUsers(String searchTerm, boolean showRemoveFbSuggestion, JSONArray users) {
    this.searchTerm = searchTerm;
    this.showRemoveFbSuggestion = showRemoveFbSuggestion;
    this.users = new ArrayList<>();
    // The try wraps the whole loop, so the first bad entry ends loading: if entries 0 and 1 load
    // and entry 2 lacks "id", the list holds two users.
    try {
      for (int n = 0; n < users.length(); n++) {
        User user = repository.getUserDao().load(users.getJSONObject(n).getLong("id"));
        this.users.add(user);
      }
    } catch (JSONException | NullPointerException e) {
      e.printStackTrace();
    }
  }

  void loadFollowing(long user_id, ItemRemovedListener removeListener, boolean showRemoveFbSuggestion) {
    this.searchTerm = null;
    this.showRemoveFbSuggestion = showRemoveFbSuggestion;
    // Reads the cached list stored under user_id.
    FeedCache feedCache = repository.getWhoToFollowDao().load(user_id); //get cache
    followingList = feedCache.getUsers();
    this.users = new ArrayList<>();
    for (User user: followingList) {
      // Users already followed are left out, and each remaining one is reloaded through the user
      // DAO.
      if (!user.isFollowing()) {
        this.users.add(repository.getUserDao().load(user.getId()));
      }
    }
    this.removeListener = removeListener;
  }

  @Override
  public int getItemCount() {
    if (users.size() != 0) {
      return users.size();
    } else {
      return 0;
    }
  }

  @Override
  public int getItemViewType(int position) {
    return 0;
  }

  public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(context).inflate(R.layout.who_to_follow_layout, parent, false);
    return new ViewHolder(v);
  }

  public void bindViewHolder(ViewHolder viewHolder, int position) {
    User user = users.get(position);
    user.refresh();
    // A new dialog is built on every bind, and this call also sets the holder's user from its
    // adapter position.
    viewHolder.prepareUnfollowDialog();

    Glide.with(context)
            .load(user.getProfilePicture() == null ? R.drawable.default_profile_image : user.getProfilePicture())
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .priority(Priority.HIGH)
            .into(viewHolder.profilePicture);

    if (user.isVerified()) {
      viewHolder.fullName.setText(UserParser.getVerifiedName(user.getFullName(), context));
    } else {
      viewHolder.fullName.setText(user.getFullName());
    }
    viewHolder.userName.setText(user.getUserName());

    if (user.getLocation() != null) {
      viewHolder.userLocation.setText(user.getLocation());
      viewHolder.userLocation.setVisibility(View.VISIBLE);
    } else {
      viewHolder.userLocation.setVisibility(View.GONE);
    }

    // resolveFollowDrawable reads the holder's user, so prepareUnfollowDialog must run before it.
    viewHolder.followButton.setImageDrawable(viewHolder.resolveFollowDrawable());
    // Controlled by the flag from the most recent load call, the same for every row.
    viewHolder.removeFBSuggestionButton.setVisibility(showRemoveFbSuggestion ? View.VISIBLE : View.GONE);
  }

  public class ViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.follow_suggestion_user_follow_button)
    ImageView followButton;
    @BindView(R.id.wtf_remove_fb_suggestion)
    ImageView removeFBSuggestionButton;
    @BindView(R.id.wtf_profile_picture)
    SelectableRoundedImageView profilePicture;
    @BindView(R.id.wtf_full_name)
    TextView fullName;
    @BindView(R.id.wtf_user_name)
    TextView userName;
    @BindView(R.id.wtf_location)
    TextView userLocation;

    /**
     * The row's current user, reassigned on each bind; response listeners keep their own copy of
     * it.
     */
    private User user;
    private ConfirmDialog unfollowDialog;

    public ViewHolder(View itemView) {
      super(itemView);

      ButterKnife.bind(this, itemView);
    }

    void prepareUnfollowDialog() {
      user = users.get(getAdapterPosition());
      unfollowDialog = new ConfirmDialog(context);
      unfollowDialog.setTitle((String) null);
      unfollowDialog.setMessage("If you unfollow, you'll have to request to follow this user again");
      unfollowDialog.setPositiveText("unfollow");
      unfollowDialog.setNegativeText("cancel");
      unfollowDialog.setListener(new ConfirmDialogListener() {
        @Override
        public void onResult(boolean confirmed) {
          if (confirmed) {
            // The button stays disabled until a response or an error re-enables it.
            followButton.setEnabled(false);
            requestFollowChange();
          }
        }
      });
    }

    @OnClick({
            R.id.suggested_post_user,
            R.id.follow_suggestion_user_follow_button,
            R.id.wtf_remove_fb_suggestion
    })
    @Optional
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.suggested_post_user:
          Intent intent = new Intent(context, ProfileActivity.class);
          intent.putExtra(IntentExtras.PROFILE_ID, user.getId());
          context.startActivity(intent);
          break;
        case R.id.follow_suggestion_user_follow_button:
          // Only unfollowing a private account asks for confirmation; every other follow change is
          // sent at once.
          if (user.isFollowing() && user.isPrivate()) {
            unfollowDialog.show();
          } else {
            requestFollowChange();
          }
          break;
        case R.id.wtf_remove_fb_suggestion:
          removeFbSuggestion();
          break;
      }
    }

    private Drawable getDrawableById(int id) {
      return context.getResources().getDrawable(id);
    }

    private Drawable resolveFollowDrawable() {
      Drawable drawable;
      // Following shows the following drawable; not following but requested shows requested; any
      // other state shows follow.
      if (user.isFollowing().booleanValue()) {
        drawable = getDrawableById(R.drawable.btn_wtf_following);
      } else if (!user.isFollowing().booleanValue() && user.isRequested().booleanValue()) {
        drawable = getDrawableById(R.drawable.btn_wtf_requested);
      } else {
        drawable = getDrawableById(R.drawable.btn_wtf_follow);
      }

      return drawable;
    }

    private void removeCurrentUser(User target) {
      int index = users.indexOf(target);
      // Acts only in cached-list mode and only if the user is still in the list. Example: with one
      // user left, that user is removed and the listener is notified instead of animating the
      // removal.
      if (searchTerm == null && index >= 0) {
        if (users.size() == 1) {
          users.remove(0);
          removeListener.onAllItemsRemoved();
        } else {
          users.remove(index);
          CardFollowAdapter.this.notifyItemRemoved(index);
        }
      }
    }

    private void requestFollowChange() {
      ApiClient.getInstance().with(context).users().changeFollowStatus(user, followResponseListener(), followErrorListener()).send();
    }

    private Response.Listener<JSONObject> followResponseListener() {
      // Captured so the response updates the user that was tapped even if the holder is rebound
      // before it arrives; the button changes only if the row still shows that user.
      final User targetUser = user;
      return new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(final JSONObject response) {
          try {
            final String followState = response.getString("follow_status");
            targetUser.setFollowStatus(followState);
            if (user == targetUser) {
              followButton.setImageDrawable(resolveFollowDrawable());
            }
            followButton.setEnabled(true);
            // After 500 ms the user leaves the list when the new status is "following" or
            // "requested"; any other status keeps the row.
            new Handler().postDelayed(new Runnable() {
              @Override
              public void run() {
                try {
                  if (response.getString("follow_status").equals("following") || response.getString("follow_status").equals("requested")) {
                    removeCurrentUser(targetUser);
                  }
                } catch (JSONException | NullPointerException | IndexOutOfBoundsException e) {
                  e.printStackTrace();
                }
              }
            }, 500);
          } catch (JSONException | NullPointerException | ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
          }
        }
      };
    }

    private Response.ErrorListener followErrorListener() {
      return new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          // A failed request only re-enables the button; the follow state is left as it was.
          followButton.setEnabled(true);
        }
      };
    }

    private void removeFbSuggestion() {
      ApiClient.getInstance().with(context).users().removeFbSuggestion(user.getId(), removeSuggestionResponseListener()).send();
    }

    private Response.Listener<JSONObject> removeSuggestionResponseListener() {
      // Captured so the removal targets the tapped user even if the holder has been rebound since.
      final User targetUser = user;
      return new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
          try {
            removeCurrentUser(targetUser);
          } catch (IndexOutOfBoundsException | NullPointerException e) {
            e.printStackTrace();
          }
        }
      };
    }
  }
}
