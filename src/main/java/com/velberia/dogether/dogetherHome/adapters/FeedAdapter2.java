/*
 * Shows one user's profile page as a list: row 0 is a profile card, the user's stored posts follow
 * shifted down by one, and the last row is the load-more footer. loadPosts queries the FeedElement
 * rows marked UserFeeds for that user in the background. Then, on the main thread, it swaps in the
 * list, loads the User row and calls the caller's listener; this must happen before the card
 * binds, because binding reads profile. Post rows go to FeedsAdapter with the position minus one.
 * The footer checks SessionManager's next page to choose between a spinner and an end message.
 */
package com.velberia.dogether.dogetherHome.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.velberia.dogether.R;
import com.velberia.dogether.dogetherHome.adapters.viewholders.LoadMoreViewHolder;
import com.velberia.dogether.dogetherHome.adapters.viewholders.ProfileCardViewHolder;
import com.velberia.dogether.dogetherHome.listeners.FeedPageListener;
import com.velberia.dogether.dogetherHome.listeners.RetryListener;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.hive.FeedElement;
import com.velberia.dogether.hive.FeedElementDao;
import com.velberia.dogether.hive.InterestCategory;
import com.velberia.dogether.hive.User;
import com.velberia.dogether.utils.SessionManager;

import org.greenrobot.greendao.async.AsyncOperation;
import org.greenrobot.greendao.async.AsyncOperationListener;
import org.greenrobot.greendao.async.AsyncSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A profile's feed (ProfileActivity): the profile card first, then the user's posts as stored with
 * UserFeeds set, then the load-more row. loadPosts reads the profile and the posts from the database.
 */
public class FeedAdapter2 extends FeedsAdapter {

    /**
     * View type for row 0 only; onCreateViewHolder builds the card for it and passes every other
     * type to FeedsAdapter.
     */
    private static final int PROFILE_CARD = 6;

    private final boolean displayOptions;
    private final long userId;
    private final FeedPageListener pageListener;
    private User profile;

    /**
     * displayOptions shows the card's follow, message, edit and privacy buttons.
     */
    public FeedAdapter2(Context context, boolean displayOptions, long userId, RetryListener loadMoreListener, FeedPageListener pageListener) {
        super(context, loadMoreListener);
        this.displayOptions = displayOptions;
        this.userId = userId;
        this.pageListener = pageListener;
        // Starting empty makes getItemCount return 2 (card and footer) before loadPosts finishes.
        feedElements = new ArrayList<>();
        // the posts sit one row below the card
        setProfileMode(true);
    }

    /**
     * Reads the profile and its stored posts in the background, then tells the listener on the main
     * thread.
     */
    public void loadPosts(final long userId, final AsyncOperationListener listener) {
        AsyncSession session = daoSession.startAsyncSession();
        session.setListenerMainThread(new AsyncOperationListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onAsyncOperationCompleted(AsyncOperation operation) {
                feedElements = (List<FeedElement>) operation.getResult();
                // The User row is read on the main thread once the posts arrive, using the
                // method's userId. The own-profile choice in bindProfileCard uses the
                // constructor's userId instead.
                profile = daoSession.getUserDao().load(userId);
                listener.onAsyncOperationCompleted(operation);
            }
        });
        // Ordered by Id ascending, so posts appear in stored id order, not by Position as in the
        // discover feed.
        session.queryList(daoSession.getFeedElementDao().queryBuilder()
                .where(FeedElementDao.Properties.UserFeeds.eq(true), FeedElementDao.Properties.BelongsToUserId.eq(userId))
                .orderAsc(FeedElementDao.Properties.Id)
                .build());
    }

    @Override
    public int getItemCount() {
        // The count is card plus posts plus footer: 3 posts give 5 rows, with the card at 0, posts
        // at 1 to 3 and the footer at 4.
        return feedElements.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return PROFILE_CARD;
        }
        if (position == getItemCount() - 1) {
            return HomeFeedsAdapter.LOAD_MORE;
        }
        // The shift by one lets FeedsAdapter see post indexes from 0, so position 2 asks about
        // post 1.
        return super.getItemViewType(position - 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        if (type == PROFILE_CARD) {
            View v = LayoutInflater.from(context).inflate(R.layout.profile_card_layout, viewGroup, false);
            // The holder receives profile as it is at creation; if it is created before loadPosts
            // completes, it receives null.
            return new ProfileCardViewHolder(v, context, profile);
        }
        return super.onCreateViewHolder(viewGroup, type);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ProfileCardViewHolder) {
            bindProfileCard((ProfileCardViewHolder) viewHolder);
        } else if (viewHolder instanceof LoadMoreViewHolder) {
            bindLoadMore((LoadMoreViewHolder) viewHolder);
        } else {
            // Uses the same one-row shift as getItemViewType, so the bound post matches its view
            // type.
            super.onBindViewHolder(viewHolder, position - 1);
        }
    }

    private void bindProfileCard(ProfileCardViewHolder holder) {
        // The profile is the user's own when the shown id equals the logged-in user's id held by
        // FeedsAdapter. That decides between the edit and privacy buttons and the follow and
        // message buttons, and it allows the add-bio prompt.
        boolean own = userId == currentUserId;
        Glide.with(context).load(profile.getProfilePicture() == null ? R.drawable.default_profile_image : profile.getProfilePicture())
                .diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH).into(holder.profileCardProfilePicture);
        holder.profileCardName.setText(profile.getFullName());
        holder.profileCardUsername.setText(profile.getUsername());
        holder.profileCardFollowingCount.setText("" + profile.getFollowingCount());
        // also writes the followers count
        holder.profileCardFollowButton.setImageDrawable(holder.getFollowButtonDrawable());

        // Every optional control is hidden first, so each bind starts from the same state.
        // displayOptions then reveals exactly two of them.
        holder.hideViews(new ArrayList<View>(Arrays.asList(holder.profileCardFollowButton, holder.profileCardMessageButton,
                holder.profileCardEditButton, holder.profileCardPrivacyButton, holder.profileCardAddBioButton,
                holder.profileCardBasic, holder.profileCardBasicLabel)));
        if (displayOptions) {
            holder.showViews(new ArrayList<View>(own ? Arrays.asList(holder.profileCardEditButton, holder.profileCardPrivacyButton)
                    : Arrays.asList(holder.profileCardFollowButton, holder.profileCardMessageButton)));
        }

        holder.profileCardBio.setText(profile.getBio());
        holder.profileCardBio.setVisibility(TextUtils.isEmpty(profile.getBio()) ? View.GONE : View.VISIBLE);
        // The add-bio button appears only on the user's own profile with an empty bio, even when
        // displayOptions is false.
        if (own && TextUtils.isEmpty(profile.getBio())) {
            holder.profileCardAddBioButton.setVisibility(View.VISIBLE);
        }
        showField(holder.profileCardLocation, holder.profileCardLocationLabel, profile.getLocation());
        showField(holder.profileCardWork, holder.profileCardWorkLabel, profile.getWork());
        showField(holder.profileCardEducation, holder.profileCardEducationLabel, profile.getEducation());

        final List<InterestCategory> interests = profile.getInterests();
        holder.profileCardInterests.setText(UserParser.formatInterests(interests, false));
        // Expects getInterests to return a list, not null; an empty list hides the interests row.
        holder.profileCardInterests.setVisibility(interests.isEmpty() ? View.GONE : View.VISIBLE);
        holder.profileCardInterests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs at click time, so it reads profile's name as it is then, while the
                // interests list is the one captured at bind time.
                pageListener.showInterests(interests, profile.getName());
            }
        });
    }

    private void showField(TextView field, TextView label, String value) {
        // Field and label share one visibility: an empty or null value hides both, so a null work
        // hides the work text and its label.
        int visibility = TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE;
        field.setText(value);
        field.setVisibility(visibility);
        label.setVisibility(visibility);
    }

    private void bindLoadMore(LoadMoreViewHolder holder) {
        // a next page exists while the last page fetched named one
        if (SessionManager.getInstance(context).getNextPage() != null) {
            holder.showLoadingState();
        } else {
            holder.hideViews(new ArrayList<View>(Arrays.asList(holder.progressBarLayout, holder.progressBar, holder.tapToRetryLayout,
                    holder.emptyPostsImage, holder.emptyScreenButton, holder.emptyScreenExtraSpace)));
            // With no next page, an empty feed shows "No posts yet" and a non-empty one shows
            // blank text where the spinner was.
            holder.noMorePostsText.setText(feedElements.isEmpty() ? "No posts yet" : "");
            holder.noMorePostsText.setVisibility(View.VISIBLE);
        }
    }
}
