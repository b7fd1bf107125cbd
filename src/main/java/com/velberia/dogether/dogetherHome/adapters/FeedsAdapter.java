/*
 * Fills a RecyclerView from a list of FeedElement rows and handles taps on the post cards. Each
 * element becomes a follow-card row, or a post card with or without images. The adapter picks a
 * view type per element and inflates a layout chosen by screen width; for post cards,
 * PostViewHolder fills the views from the element's Post and User. Taps open dialogs (options,
 * comments, likers, post details, messages, report) or send like, join and delete requests through
 * ApiClient. Their responses update the in-memory list, the injected DaoSession and the visible
 * row. The profileMode, cameFromFeed and heading flags decide which controls a card shows and how
 * an adapter position maps to an index in feedElements.
 */
package com.velberia.dogether.dogetherHome.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.widget.ShareDialog;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.velberia.dogether.R;
import com.velberia.dogether.createPost.activities.CreatePostActivity;
import com.velberia.dogether.createPost.data.CreatePostState;
import com.velberia.dogether.customLibraries.dialogs.ConfirmDialog;
import com.velberia.dogether.customLibraries.dialogs.ConfirmDialogListener;
import com.velberia.dogether.customLibraries.optionsDialog.OptionsDialog;
import com.velberia.dogether.customLibraries.optionsDialog.OptionsDialogListener;
import com.velberia.dogether.customLibraries.reportDialog.ReportDialog;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.activities.MainActivity;
import com.velberia.dogether.dogetherHome.activities.ProfileActivity;
import com.velberia.dogether.dogetherHome.adapters.viewholders.BasePostViewHolder;
import com.velberia.dogether.dogetherHome.adapters.viewholders.FollowCardsViewHolder;
import com.velberia.dogether.dogetherHome.adapters.viewholders.LoadMoreViewHolder;
import com.velberia.dogether.dogetherHome.adapters.viewholders.SuggestedSectionViewHolder;
import com.velberia.dogether.dogetherHome.dialogFragments.CommentsDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.DedicatedPostDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.LikersListDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.MessageDialogFragment;
import com.velberia.dogether.dogetherHome.listeners.ChatSentListener;
import com.velberia.dogether.dogetherHome.listeners.CommentCountListener;
import com.velberia.dogether.dogetherHome.interfaces.OnPostDeletedListener;
import com.velberia.dogether.dogetherHome.interfaces.OnPostUpdatedListener;
import com.velberia.dogether.dogetherHome.listeners.RetryListener;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.FeedElement;
import com.velberia.dogether.hive.FeedElementDao;
import com.velberia.dogether.hive.Post;
import com.velberia.dogether.hive.User;
import com.velberia.dogether.network.ApiClient;
import com.velberia.dogether.utils.ApiConfig;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.DialogTags;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import org.joda.time.format.DateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class FeedsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Must be an AppCompatActivity, since init and every dialog here cast it to one. Option 4 of
     * the owner's menu casts it further, to ProfileActivity or MainActivity.
     */
    public Context context;
    /**
     * Filled by the application component during init. Every database write in this adapter goes
     * through it, so it stays null until init has run.
     */
    @Inject
    DaoSession daoSession;
    /**
     * Backing list for all rows. getItemCount and bindPost assume it is non-null, while
     * getItemViewType and getFeedCount also cope with null.
     */
    List<FeedElement> feedElements;
    /**
     * Used only to gate the extra divider: with showExtraDivider on, a count of 3 or less switches
     * a post card to the extra divider.
     */
    int suggestedCount;
    boolean showExtraDivider = false;
    /**
     * When non-null, updatePost writes back at the raw adapter position, ignoring cameFromFeed and
     * profileMode.
     */
    String heading;
    /**
     * Set to true when the last remaining element is deleted through deletePost.
     */
    public boolean endReached;
    User feedElementsCache;
    public RetryListener loadMoreListener;
    /**
     * Cached once in init and compared with the owner id when the options button is tapped. Other
     * owner checks call AppUtils.getUserId again.
     */
    long currentUserId;
    User currentUser;
    private CalligraphyTypefaceSpan semiboldFontSpan;
    CalligraphyTypefaceSpan regularFontSpan;
    /**
     * Together these shift list indexes by one in updatePost, deletePost and post deletion from
     * the details dialog. They also select which banners, menus and profile taps apply.
     */
    private boolean cameFromFeed = false, profileMode = false;
    /**
     * Passed only to SuggestedSectionViewHolder. It stays 0.0 with the constructors that do not
     * take it.
     */
    private double suggestedRatio;

    FeedsAdapter(Context context, RetryListener loadMoreListener) {
        init(context, loadMoreListener);
    }

    /**
     * Runs init first, then stores the suggested-section ratio and count, which only the suggested
     * holders and the extra-divider check read.
     */
    FeedsAdapter(Context context, RetryListener loadMoreListener, double suggestedRatio, int suggestedCount) {
        init(context, loadMoreListener);
        this.suggestedRatio = suggestedRatio;
        this.suggestedCount = suggestedCount;
    }

    FeedsAdapter(Context context, String heading, RetryListener loadMoreListener) {
        // The heading is set before init. The list index updatePost writes to depends on the header
        // row (feed and profile lists), not on the heading.
        this.heading = heading;
        init(context,loadMoreListener);
    }

    /**
     * Shared by all constructors. It stores the context and load-more listener, then initialises
     * the application component before asking it to inject daoSession. It also reads the current
     * user id and loads the two font spans. The context must be an AppCompatActivity whose
     * application is a DogetherApplication, otherwise the casts throw ClassCastException.
     */
    public void init(Context context, RetryListener loadMoreListener) {
        this.context = context;
        this.loadMoreListener = loadMoreListener;

        ((DogetherApplication) ((AppCompatActivity) context).getApplication()).initComponent();
        ((DogetherApplication) ((AppCompatActivity) context).getApplication()).getAppComponent().inject(this);

        currentUserId = AppUtils.getUserId(context);

        // The semibold span is handed to every PostViewHolder, which passes it to its base class
        // for text styling.
        semiboldFontSpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(context.getAssets(), "fonts/openSansSemibold.ttf"));

        // The regular span also forces the dark gray color every time it draws, so any text it
        // covers is recolored as well as given the font.
        regularFontSpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(context.getAssets(), "fonts/openSansRegular.ttf")) {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(R.color.grayDark));
            }
        };
    }

    @Override
    public int getItemCount() {
        // Counts one row more than there are elements, so position feedElements.size() is an extra
        // row after the last element.
        return feedElements.size() + 1;
    }

    // 2 = follow cards, 4 = post without images, 5 = post with images
    @Override
    public int getItemViewType(int position) {
        // The checks run in order. Element type 1, 2 or 3 gives view type 2 even if a post is
        // attached. Otherwise a post with a non-null empty image list gives 4, and one with images
        // gives 5. A post with a null image list, an element without a post, or an empty list
        // gives -1. Example: element type 0 whose post has two images gives 5.
        return feedElements != null && feedElements.size() != 0 && (feedElements.get(position).getType() == 1 || feedElements.get(position).getType() == 2 || feedElements.get(position).getType() == 3) ? 2 :
                feedElements != null && feedElements.size() != 0 && feedElements.get(position).getPost() != null && feedElements.get(position).getPost().getImages() != null
                        && feedElements.get(position).getPost().getImages().size() == 0
                        ? 4 :
                        feedElements != null && feedElements.size() != 0 && feedElements.get(position).getPost() != null && feedElements.get(position).getPost().getImages() != null
                                && feedElements.get(position).getPost().getImages().size() != 0 ? 5 : -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        RecyclerView.ViewHolder holder = null;
        final View v;

        switch (type) {
            case 0:
                // A screen width of exactly 360dp selects the base layouts; any other width,
                // narrower or wider, uses the 411dp variants.
                v = LayoutInflater.from(context).inflate(AppUtils.getScreenWidthDp(context) != 360 ? R.layout.suggested_post_layout_411dp_with_heading : R.layout.suggested_post_layout_with_heading, viewGroup, false);
                holder = new SuggestedSectionViewHolder(v, context, suggestedRatio);

                break;

            case 1:
                v = LayoutInflater.from(context).inflate(AppUtils.getScreenWidthDp(context) != 360 ? R.layout.suggested_post_layout_411dp : R.layout.suggested_post_layout, viewGroup, false);
                holder = new SuggestedSectionViewHolder(v, context, suggestedRatio);

                break;

            case 2:
                v = LayoutInflater.from(context).inflate(R.layout.follow_suggest_layout, viewGroup, false);
                holder = new FollowCardsViewHolder(v, context);

                break;

            case 3:
                v = LayoutInflater.from(context).inflate(R.layout.progress_bar_layout, viewGroup, false);
                holder = new LoadMoreViewHolder(v, context, loadMoreListener);

                break;

            // Both post view types use PostViewHolder. Type 5 differs only in its layout and in
            // showPostTooltip binding images.
            case 4:
                v = LayoutInflater.from(context).inflate(R.layout.post_layout_without_image, viewGroup, false);
                holder = new PostViewHolder(v, semiboldFontSpan);

                break;
            case 5:
                v = LayoutInflater.from(context).inflate(AppUtils.getScreenWidthDp(context) != 360 ? R.layout.post_layout_with_image_411dp : R.layout.post_layout_with_image, viewGroup, false);
                holder = new PostViewHolder(v, semiboldFontSpan);
                break;

            // Any other type, including -1, gets a bare View holding no data, so the row renders
            // empty instead of failing.
            default:
                holder = new RecyclerView.ViewHolder(new View(context)) {
                };
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Only post holders (view types 4 and 5) are bound here; other rows are left as created.
        if (viewHolder instanceof PostViewHolder) {
            bindPost((PostViewHolder) viewHolder, position);
        }
    }

    /**
     * bind must come before showPostTooltip, because showPostTooltip reads post2 and owner, which
     * bind sets.
     */
    private void bindPost(PostViewHolder holder, int position) {
        holder.bind(feedElements.get(position));
        holder.showPostTooltip();
    }

    /**
     * A count that is null-safe and, unlike getItemCount, excludes the extra row.
     */
    public int getFeedCount() {
        return feedElements != null ? feedElements.size() : 0;
    }

    /**
     * This flag and the two below are read at bind and tap time, so a change reaches a row only
     * when it is next bound or tapped.
     */
    void setProfileMode(boolean profileMode) {
        this.profileMode = profileMode;
    }

    void setCameFromFeed(boolean cameFromFeed) {
        this.cameFromFeed = cameFromFeed;
    }

    void setShowExtraDivider(boolean showExtraDivider) {
        this.showExtraDivider = showExtraDivider;
    }

    /**
     * Also serves as the permission callback for Facebook sharing. Every share-on-Facebook option
     * asks TedPermission with this holder as listener, and only a grant leads to
     * sharePostOnFacebook.
     */
    class PostViewHolder extends BasePostViewHolder implements PermissionListener {

        @BindView(R.id.home_post_location_layout)
        RelativeLayout homePostNearByLocationLayout;

        @BindView(R.id.home_post_location_status_icon)
        ImageView homePostNearByStatusIcon;

        @BindView(R.id.home_post_location_status_title)
        TextView homePostNearByStatusTop;

        @Nullable
        @BindView(R.id.home_post_requests_layout)
        RelativeLayout homePostJoinRequestLayout;

        @Nullable
        @BindView(R.id.home_post_invite_layout)
        RelativeLayout homePostInviteRequestLayout;

        @Nullable
        @BindView(R.id.home_post_experience_invite_layout)
        RelativeLayout homePostExperienceInviteLayout;

        @Nullable
        @BindView(R.id.home_post_share_experience_layout)
        RelativeLayout homePostShareExperienceLayout;

        @Nullable
        @BindView(R.id.extra_divider)
        View extraDivider;

        @Nullable
        @BindView(R.id.normal_divider)
        View normalDivider;

        /**
         * feedElement, post2 and owner describe the row currently bound. post2 is replaced after
         * server and dialog updates, while owner changes only on bind.
         */
        FeedElement feedElement;
        /**
         * Created fresh on each bind and reused by every handleRequestAction call for this row.
         */
        private ConfirmDialog alertDialog;
        private Post post2;
        private User owner;

        PostViewHolder(View view, CalligraphyTypefaceSpan semiboldSpan) {
            super(view, FeedsAdapter.this.context, semiboldSpan);
            ButterKnife.bind(this, view);
        }

        /**
         * Captures the element, redraws the shared timeline fields through setTimelineItem, and
         * sets the owner-dependent controls through setOwnPost. The adapter then calls
         * showPostTooltip to fill the rest.
         */
        public void bind(FeedElement feedElement) {
            this.feedElement = feedElement;
            this.post2 = feedElement.getPost();
            this.owner = feedElement.getUser();

            alertDialog = new ConfirmDialog(context);

            setTimelineItem(feedElement);
            setOwnPost(profileMode);
        }

        /**
         * Single point that makes a new Post state stick. It attaches the post to the element,
         * saves the element, redraws the row, replaces the list entry, and writes the post and
         * element through the DAOs.
         */
        private void updatePost(Post post) {
            try {
                this.post2 = post;
                // Clears the post's cached image list so the next getImages reads it again,
                // because the incoming post may carry different images.
                post2.resetImages();
                feedElement.setPost(post);
                feedElement.update();
                setTimelineItem(feedElement);
                if (feedElements != null && feedElements.size() != 0) {
                    // With a heading, the adapter position is used as is. Without one, feed or
                    // profile mode subtracts one. Example: in the feed, a card at adapter position
                    // 3 writes index 2; outside feed and profile mode it writes index 3.
                    if (heading != null) {
                        feedElements.set(getAdapterPosition(), feedElement);
                    } else {
                        feedElements.set(!cameFromFeed && !profileMode ? getAdapterPosition() : getAdapterPosition() - 1, feedElement);
                    }
                }

                daoSession.getPostDao().update(post);
                daoSession.getFeedElementDao().update(feedElement);

            } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
                // An out-of-range index or a null value ends the method here, so the remaining
                // steps, including the DAO writes, are skipped.
                e.printStackTrace();
            }
        }

        /**
         * Fills everything bind leaves out: the divider style, the status banners, the header, the
         * location, date and people line, and the images for cards that have them.
         */
        void showPostTooltip() {

            if (showExtraDivider && suggestedCount <= 3) {
                showExtraDivider();
            }

            showJoinTooltip();
            bindHeader();
            createPostTooltipListener();

            // This is the holder's own view type, so only cards created as type 5 have image views
            // to bind.
            if (getItemViewType() == 5) {
                bindImages();
            }
        }

        private void showExtraDivider() {
            showViews(new ArrayList<>(Collections.singleton(extraDivider)));
            hideViews(new ArrayList<>(Collections.singleton(normalDivider)));
        }

        /**
         * Shows or hides the location, the three-part date and the people-doing line, based on
         * post2 and on whether the current user owns the post.
         */
        void createPostTooltipListener() {
            // The location may arrive as the string "null" as well as a real null, and both hide
            // the line.
            if (post2.getLocation() != null && !post2.getLocation().equals("null")) {
                showViews(new ArrayList<>(Collections.singleton(postLocationText)));
                postLocationText.setText(post2.getLocationText());
            } else {
                hideViews(new ArrayList<>(Collections.singleton(postLocationText)));
            }

            if (post2.getDate() == null) {
                hideViews(new ArrayList<>(Arrays.asList(dateSeperator, postDayText, postDateText, postMonthYearText)));
            } else {
                showViews(new ArrayList<>(Arrays.asList(dateSeperator, postDayText, postDateText, postMonthYearText)));
                // date is stored as "day#month'year#weekday"
                String[] splitDate = post2.getDate().split("#");

                // The date needs at least three '#'-separated parts; fewer make this indexing
                // throw ArrayIndexOutOfBoundsException.
                postDateText.setText(splitDate[0]);
                postMonthYearText.setText(splitDate[1]);
                postDayText.setText(splitDate[2]);
            }

            // The owner always sees the people line. Its Boolean tag records whether nobody is
            // invited or tagged, and onClick reads that tag to choose between opening the editor's
            // tag dialog and opening the post details.
            if (owner.getId() == AppUtils.getUserId(context)) {
                showViews(new ArrayList<>(Collections.singleton(postPeopleDoingText)));

                if (post2.getInvitedCount() == 0 && post2.getTaggedCount() == 0) {
                    postPeopleDoingText.setTag(true);
                    postPeopleDoingText.setText(post2.getPeopleDoingText());
                } else {
                    postPeopleDoingText.setTag(false);
                    postPeopleDoingText.setText(post2.getPeopleDoingText());
                }

            } else if (post2.getType().equals("todo")) {

                if (post2.getTaggedCount() == 0 && post2.getInvitedCount() == 0) {
                    hideViews(new ArrayList<>(Collections.singleton(postPeopleDoingText)));
                } else {
                    postPeopleDoingText.setTag(false);
                    postPeopleDoingText.setText(post2.getPeopleDoingText());
                    showViews(new ArrayList<>(Collections.singleton(postPeopleDoingText)));
                }

            } else {

                // Other post types count only tagged people; invitations alone do not show the
                // line.
                if (post2.getTaggedCount() == 0) {
                    hideViews(new ArrayList<>(Collections.singleton(postPeopleDoingText)));
                } else {
                    postPeopleDoingText.setTag(false);
                    postPeopleDoingText.setText(post2.getPeopleDoingText());
                    showViews(new ArrayList<>(Collections.singleton(postPeopleDoingText)));
                }
            }
        }

        /**
         * Hides every banner view first, then shows at most one, so the result never depends on
         * what a recycled row showed before.
         */
        void showJoinTooltip() {
            if (owner.getId() == AppUtils.getUserId(context)) {

                hideViews(new ArrayList<>(Arrays.asList(homePostJoinRequestLayout, homePostShareExperienceLayout, homePostInviteRequestLayout, homePostExperienceInviteLayout, postStatusLayout)));

                if (post2.getJoinRequestCount() != null && post2.getJoinRequestCount() > 0) {
                    showViews(new ArrayList<>(Collections.singleton(homePostJoinRequestLayout)));
                } else if (post2.getType().equals("todo")) {

                    if (post2.getDate() != null && DateTimeFormat.forPattern("dd#MMM''yy#EEE").parseDateTime(post2.getDate()).plusDays(1).isBeforeNow()) {
                        showViews(new ArrayList<>(Collections.singleton(homePostShareExperienceLayout)));

                    }
                }
            } else {

                hideViews(new ArrayList<>(Arrays.asList(homePostJoinRequestLayout, homePostShareExperienceLayout, homePostExperienceInviteLayout, postStatusLayout, homePostInviteRequestLayout)));

                if (post2.getInvited() != null && post2.getInvited()) {
                    showViews(new ArrayList<>(Collections.singleton(post2.getType().equals("todo") ? homePostInviteRequestLayout : homePostExperienceInviteLayout)));
                } else if (post2.getShowStatus() && cameFromFeed) {
                    showViews(new ArrayList<>(Collections.singleton(postStatusLayout)));
                }
            }
        }

        /**
         * Every join, opt-out and cancel-request path ends in this one toggle request. The
         * server's reply is taken as the new state of the post.
         */
        private void joinTodo() {
            ApiClient.getInstance().with(context).getApi().toggleJoin(feedElement, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // The response is parsed into a Post for this element, and that post
                        // replaces post2 before any view is refreshed.
                        post2 = UserParser.parsePost(feedElement, response, context);
                        post2.resetImages();

                        if (post2.getPeopleDoingText() != null && !post2.getPeopleDoingText().equals("null")) {
                            postPeopleDoingText.setText(post2.getPeopleDoingText());
                            showViews(new ArrayList<>(Collections.singleton(postPeopleDoingText)));

                        } else {
                            hideViews(new ArrayList<>(Collections.singleton(postPeopleDoingText)));
                        }

                        // updatePost saves and redraws the card. The later calls refresh the
                        // counters, the people line, the banners and the join icon from the new
                        // state, then re-enable the button that handleRequestAction disables.
                        updatePost(post2);
                        bindCounters();
                        createPostTooltipListener();
                        showJoinTooltip();

                        joinButton.setImageDrawable(getJoinDrawable());
                        joinButton.setEnabled(true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure nothing is saved: the counters are rebound from the unchanged
                    // post2 and the join button is enabled again.
                    bindCounters();
                    joinButton.setEnabled(true);
                }
            }).execute();
        }

        /**
         * position is the layout position at the moment the user confirmed the delete. It serves
         * both as the basis for the list index and as the position of the removal animation.
         */
        private void deletePost(long postId, int position) {
            ApiClient.getInstance().with(context).getApi().deletePost(postId, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // outside the feed and profile lists the adapter position is shifted by one
                        feedElements.remove(!cameFromFeed && !profileMode ? position : position - 1);
                        // The Post row is loaded and deleted. Then removeFromDatabase deletes all
                        // FeedElement rows carrying this post id, not only this card's row.
                        daoSession.getPostDao().delete(daoSession.getPostDao().load(postId));
                        removeFromDatabase(postId);

                        // When the list becomes empty, the adapter does a full refresh and sets
                        // endReached; otherwise only the removed row is animated out.
                        if (feedElements.size() == 0) {
                            notifyDataSetChanged();
                            endReached = true;
                        } else {
                            notifyItemRemoved(position);
                        }
                    } catch (IllegalStateException e) {
                        // An IllegalStateException from the steps above is logged and reported to
                        // the user with a short toast.
                        e.printStackTrace();
                        Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }
            }, null).execute();
        }

        /**
         * Bulk delete in the database only. Entities already loaded in the session are not
         * detached, and callers update the in-memory list themselves.
         */
        private void removeFromDatabase(long postId) {
            daoSession.getFeedElementDao().queryBuilder().where(FeedElementDao.Properties.PostId.eq(postId)).buildDelete().executeDeleteWithoutDetachingEntities();
        }

        private void sharePostOnFacebook() {
            ShareOpenGraphObject.Builder object = (ShareOpenGraphObject.Builder) new ShareOpenGraphObject.Builder()
                    .putString("og:type", "dogether_app:" + (post2.getType().equals("todo") ? "todo" : "experience"))
                    .putString("og:title", post2.getTitle())
                    .putString("fb:app_id", ApiConfig.FACEBOOK_APP_ID)
                    .putString("og:url", post2.getShareUrl())
                    .putString("og:site_name", "https://www.sharefeed.example");

            if (post2.getDescription() != null)
                object.putString("og:description", post2.getDescription());

            // Only the first image is shared, and a post with no images is shared without one.
            if (post2.getImages().size() != 0)
                object.putString("og:image", post2.getImages().get(0).getUrl());

            ShareOpenGraphObject objectJoke = object.build();

            ShareOpenGraphAction getAction = new ShareOpenGraphAction.Builder().setActionType("dogether_app:repost").putObject(post2.getType().equals("todo") ? "todo" : "experience", objectJoke).build();

            ShareOpenGraphContent getShareContent = new ShareOpenGraphContent.Builder()
                    .setPreviewPropertyName(post2.getType().equals("todo") ? "todo" : "experience")
                    .setAction(getAction)
                    .build();

            ShareDialog.show((AppCompatActivity) context, getShareContent);
        }

        /**
         * Owner's menu. The fifth option exists only when checkTodo is true, so positions 0 to 3
         * keep the same meaning in both sizes.
         */
        private void showOptionsMenu(boolean checkTodo) {

            String[] options = new String[checkTodo ? 5 : 4];

            options[0] = "Edit";
            options[1] = "Delete";
            options[2] = "Share on facebook";
            options[3] = "Share external";

            if (checkTodo) {
                options[4] = "Add to Google Calendar";
            }

            final OptionsDialog dialog1 = OptionsDialog.newInstance(options);
            dialog1.setListener(new OptionsDialogListener() {
                @Override
                public void onOptionSelected(int position) {

                    switch (position) {

                        case 0:
                            // Opens the editor on this post. cameFrom tells the editor whether the
                            // card came from the feed.
                            Intent intent = new Intent(context, CreatePostActivity.class);
                            intent.putExtra("post_id", post2.getId());
                            intent.putExtra("cameFrom", cameFromFeed ? DialogTags.CAME_FROM_FEED : DialogTags.CAME_FROM_OTHER);
                            context.startActivity(intent);

                            break;

                        case 1:
                            final ConfirmDialog confirmDialog = new ConfirmDialog(context);
                            confirmDialog.setMessage("Do you really want to delete this post?");
                            confirmDialog.setNegativeText("Cancel");
                            confirmDialog.setPositiveText("Delete");
                            confirmDialog.setListener(new ConfirmDialogListener() {
                                @Override
                                public void onResult(boolean submit) {
                                    if (submit) {
                                        deletePost(post2.getId(), getLayoutPosition());
                                    }
                                    confirmDialog.dismiss();
                                }
                            });

                            confirmDialog.show();
                            break;

                        case 2:
                            // Facebook sharing first asks for camera and storage permissions. A
                            // grant triggers onPermissionGranted, which performs the share.
                            new TedPermission(context).setPermissionListener(PostViewHolder.this).setDeniedMessage(UserParser.PERMISSION_MESSAGE).setPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE).check();
                            break;

                        case 3:
                            if (post2.getShareUrl() != null)
                                sharePostText();

                            break;

                        case 4:
                            // Calendar requests are handled by the host activity, so context must
                            // be a ProfileActivity in profile mode and a MainActivity otherwise.
                            if (profileMode) {
                                ((ProfileActivity) context).addToCalendar(post2.getId());
                            } else {
                                ((MainActivity) context).onCalendarEventRequested(post2.getId());
                            }

                            break;

                        default:
                            // Any unexpected position is only shown back to the user as a toast of
                            // its number.
                            Toast.makeText(context, position + "", Toast.LENGTH_SHORT).show();
                            break;
                    }

                    // The menu closes after any choice, including choices that open another
                    // dialog.
                    dialog1.dismiss();
                }
            });

            dialog1.show(((AppCompatActivity) context).getSupportFragmentManager(), "options_dialog");
        }

        private void handleRequestAction(boolean tagged, boolean requesting) {

            if (tagged && !requesting) {
                if (post2.getType().equals("todo")) {
                    alertDialog.setMessage("Do you want to opt out of this todo?");
                    alertDialog.setPositiveText("Opt Out");
                } else {
                    alertDialog.setMessage("Do you want to remove your tag from this experience?");
                    alertDialog.setPositiveText("Remove tag");
                }
            } else if (requesting && !tagged) {
                alertDialog.setMessage("You requested to join " + owner.getName() + "'s todo. Do you want to cancel your request?");
                alertDialog.setPositiveText("Cancel Request");
            }

            // The title and negative label are reset on every call because the same dialog
            // instance serves all calls for this row.
            alertDialog.setTitle(null);
            alertDialog.setNegativeText("Dismiss");

            alertDialog.setListener(new ConfirmDialogListener() {
                @Override
                public void onResult(boolean submit) {
                    if (submit) {
                        joinButton.setEnabled(false);
                        joinTodo();
                    }
                }
            });

            alertDialog.show();

        }

        /**
         * Menu for a user tagged in someone else's post. canOptOut only picks the first label, and
         * both labels lead to handleRequestAction.
         */
        private void showTagOptions(boolean canOptOut) {
            final OptionsDialog dialog = OptionsDialog.newInstance(new String[]{canOptOut ? "Opt out" : "Remove tag", "Share on facebook", "Share external",
                    "Report", "Message " + owner.getName()});

            dialog.setListener(new OptionsDialogListener() {
                @Override
                public void onOptionSelected(int position) {
                    switch (position) {
                        case 0:
                            handleRequestAction(post2.getTagged(), post2.getRequested());
                            break;

                        case 1:
                            new TedPermission(context).setPermissionListener(PostViewHolder.this).
                                    setDeniedMessage(UserParser.PERMISSION_MESSAGE).
                                    setPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE).check();
                            break;

                        case 2:
                            if (post2.getShareUrl() != null)
                                sharePostText();

                            break;

                        case 3:
                            reportPost();
                            break;

                        case 4:
                            showInviteDialog();
                            break;
                    }

                    dialog.dismiss();
                }
            });

            dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "options_dialog");
        }

        /**
         * Menu for a pending join request. It has the same layout as the tag menu, with the first
         * option cancelling the request through handleRequestAction.
         */
        private void showRequestOptions() {
            final OptionsDialog dialog = OptionsDialog.newInstance(new String[]{"Cancel Request", "Share on facebook",
                    "Share external", "Report", "Message " + owner.getName()});

            dialog.setListener(new OptionsDialogListener() {
                @Override
                public void onOptionSelected(int position) {
                    switch (position) {
                        case 0:
                            handleRequestAction(post2.getTagged(), post2.getRequested());
                            break;

                        case 1:
                            new TedPermission(context).
                                    setPermissionListener(PostViewHolder.this).
                                    setDeniedMessage(UserParser.PERMISSION_MESSAGE).
                                    setPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE).check();
                            break;

                        case 2:
                            if (post2.getShareUrl() != null)
                                sharePostText();

                            break;

                        case 3:
                            reportPost();
                            break;

                        case 4:
                            showInviteDialog();
                            break;
                    }

                    dialog.dismiss();
                }
            });

            dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "options_dialog");
        }

        private void showJoinOptions() {
            final OptionsDialog dialog = OptionsDialog.newInstance(new String[]{"Join todo", "Share on facebook", "Share external",
                    "Report", "Message " + owner.getName()});
            dialog.setListener(new OptionsDialogListener() {
                @Override
                public void onOptionSelected(int position) {
                    switch (position) {
                        case 0:
                            if (post2.getDate() != null && !DateTimeFormat.forPattern("dd#MMM''yy#EEE").parseDateTime(post2.getDate()).plusDays(1).isAfterNow()) {
                                Toast.makeText(context, "Oops! Looks like you are late to join this todo", Toast.LENGTH_SHORT).show();
                            } else {
                                joinTodo();
                            }
                            break;

                        case 1:
                            new TedPermission(context)
                                    .setPermissionListener(PostViewHolder.this)
                                    .setDeniedMessage(UserParser.PERMISSION_MESSAGE)
                                    .setPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE).check();
                            break;

                        case 2:
                            if (post2.getShareUrl() != null)
                                sharePostText();

                            break;

                        case 3:
                            reportPost();
                            break;

                        case 4:
                            showInviteDialog();
                            break;
                    }

                    dialog.dismiss();
                }
            });

            dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "options_dialog");
        }

        /**
         * Menu for someone else's experience the user is not tagged in. Because there is no first
         * join-related item, every position is shifted down by one compared with the other menus.
         */
        private void showShareOptions() {
            final OptionsDialog dialog = OptionsDialog.newInstance(new String[]{"Share on facebook", "Share external",
                    "Report", "Message " + owner.getName()});
            dialog.setListener(new OptionsDialogListener() {
                @Override
                public void onOptionSelected(int position) {
                    switch (position) {
                        case 0:
                            new TedPermission(context)
                                    .setPermissionListener(PostViewHolder.this)
                                    .setDeniedMessage(UserParser.PERMISSION_MESSAGE)
                                    .setPermissions(android.Manifest.permission.CAMERA,
                                            android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    .check();
                            break;

                        case 1:
                            if (post2.getShareUrl() != null)
                                sharePostText();

                            break;

                        case 2:
                            reportPost();
                            break;

                        case 3:
                            showInviteDialog();
                            break;
                    }

                    dialog.dismiss();
                }

            });

            dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "options_dialog");
        }

        /**
         * Sends only the share URL as plain text through a system send intent. Every caller checks
         * first that the URL is not null.
         */
        private void sharePostText() {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, post2.getShareUrl());
            sendIntent.setType("text/plain");
            context.startActivity(sendIntent);
        }

        /**
         * Opens the report dialog for this post with the post report reasons from resources, set
         * as not cancelable.
         */
        private void reportPost() {

            final ReportDialog reportDialog =
                    new ReportDialog(context, context.getResources().getStringArray(R.array.post_report_options), true, post2.getId());
            reportDialog.setCancelable(false);
            reportDialog.showDialog();
        }

        /**
         * Only position 0 opens the likers list; any other value does nothing.
         */
        private void showLikers(int position) {
            switch (position) {
                case 0:
                    final LikersListDialog dialog = new LikersListDialog();
                    dialog.setListInfo("Likes", null, post2.getId());
                    dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), DialogTags.LIKERS_DIALOG);
                    break;

                default:
                    break;
            }
        }

        /**
         * Both callbacks store the count on post2 and save it through updatePost, so the card, the
         * list and the database all show the same comment count.
         */
        private void showCommentsDialog() {
            CommentsDialog dialog = new CommentsDialog();
            dialog.configure(post2, (int) owner.getId(), new CommentCountListener() {
                @Override
                public void onCommentsCountChanged(int commentsCount) {
                    post2.setCommentsCount(commentsCount);
                    updatePost(post2);
                    bindCounters();
                }

                @Override
                public void onCommentsLoaded(JSONArray commentsArray, int count) {
                    post2.setCommentsCount(count);
                    updatePost(post2);
                    bindCounters();
                }
            }, post2.getCommentsCount());
            dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "COMMENTS_DIALOG");

        }

        /**
         * Opens the full post, and showComments asks it to scroll to the latest content. Its
         * callbacks keep this card in step: updates are saved and redrawn, and a deletion removes
         * the card.
         */
        private void showPostDetails(boolean showComments) {

            DedicatedPostDialog dialog = new DedicatedPostDialog();
            dialog.init(post2.getId(), context);
            dialog.setProfileFeed(profileMode);
            dialog.setScrollToLatest(showComments);
            dialog.setPostUpdateListener(new OnPostUpdatedListener() {
                @Override
                public void onPostUpdated(Post post) {
                    updatePost(post);
                    bindCounters();

                    // The dialog's notificationType decides what else is refreshed. A join request
                    // refreshes the banners and the people line, and a tag additionally refreshes
                    // the join icon.
                    if (dialog.notificationType != null) {
                        if (dialog.notificationType.equals("join_req")) {
                            createPostTooltipListener();
                            showJoinTooltip();
                        } else if (dialog.notificationType.equals("tag")) {
                            joinButton.setImageDrawable(getJoinDrawable());
                            createPostTooltipListener();
                            showJoinTooltip();
                        }
                    }

                    // Asks RecyclerView to rebind this row, so onBindViewHolder redraws it from
                    // the updated list entry.
                    notifyItemChanged(getAdapterPosition());
                }
            });
            dialog.setPostDismissListener(new OnPostDeletedListener() {
                @Override
                public void onPostDeleted(long postId) {
                    // The feed and profile lists have a header row, so there the list index is one
                    // below the position given to notifyItemRemoved.
                    feedElements.remove(!cameFromFeed && !profileMode ? getLayoutPosition() : getLayoutPosition() - 1);
                    notifyItemRemoved(getLayoutPosition());
                    // Only the FeedElement rows for the post are deleted here.
                    removeFromDatabase(postId);
                }
            });

            dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), DialogTags.DEDICATED_POST_DIALOG);
        }

        /**
         * Opens a message composer addressed to the post owner. After a message is sent it
         * broadcasts refresh_inbox_chats so a registered receiver can reload the inbox.
         */
        private void showInviteDialog() {
            MessageDialogFragment dialogFragment = new MessageDialogFragment();
            dialogFragment.setChatData(0L, owner.getId(), owner.getName(), owner.getImageUrl());
            dialogFragment.setChatSentListener(new ChatSentListener() {
                @Override
                public void onChatSent() {
                    context.sendBroadcast(new Intent("refresh_inbox_chats"));
                }
            });
            dialogFragment.show(((AppCompatActivity) context).getSupportFragmentManager(), DialogTags.MESSAGE_DIALOG);
        }

        @OnClick({R.id.post_date_text,
                R.id.post_month_year_text,
                R.id.post_day_text,
                R.id.post_profile_image,
                R.id.post_time_location_text,
                R.id.post_options_button,
                R.id.post_like_button,
                R.id.post_title_text,
                R.id.post_people_doing_text,
                R.id.post_likes_count,
                R.id.post_comments_count,
                R.id.home_post_requests_layout,
                R.id.home_post_invite_layout,
                R.id.home_post_experience_invite_layout,
                R.id.home_post_share_experience_layout,
                R.id.do_button,
                R.id.home_post_comment_button,
                R.id.tap_to_retry_layout,
                R.id.home_suggested_activity_image
        })
        @Optional
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.post_profile_image:
                    // In profile mode the avatar opens a profile only when the element's user
                    // differs from the post owner. Outside profile mode it always opens the
                    // owner's profile.
                    if (profileMode && !feedElement.getUserId().equals(feedElement.getPostOwnerId())) {
                        openProfile(owner);
                    } else if (!profileMode) {
                        openProfile(owner);
                    }
                    break;

                case R.id.post_options_button:

                    if (owner.getId() == currentUserId) {
                        showOptionsMenu(post2.getType().equals("todo") && (post2.getDate() != null && (!DateTimeFormat.forPattern("dd#MMM''yy#EEE").parseDateTime(post2.getDate()).plusDays(1).isBeforeNow())));
                    } else {

                        if (post2.getType().equals("todo")) {

                            if (post2.getTagged()) {
                                showTagOptions(true);
                            } else if (!post2.getTagged() && post2.getRequested()) {
                                showRequestOptions();
                            } else {
                                showJoinOptions();
                            }

                        } else {

                            if (post2.getTagged()) {
                                showTagOptions(false);
                            } else {
                                showShareOptions();
                            }

                        }
                    }

                    break;

                case R.id.post_date_text:
                case R.id.post_month_year_text:
                case R.id.post_day_text:
                case R.id.post_time_location_text:
                case R.id.home_post_requests_layout:
                case R.id.home_post_invite_layout:
                case R.id.home_post_experience_invite_layout:
                case R.id.home_post_share_experience_layout:
                    showPostDetails(false);
                    break;

                case R.id.post_title_text:
                    // When the base holder reports a shown tooltip, the tap only clears that flag
                    // and the details stay closed.
                    if (!isTooltipShown()) {
                        showPostDetails(false);
                    } else {
                        resetTooltipFlag();
                    }

                    break;

                case R.id.post_people_doing_text:
                    // The tag is the Boolean set in createPostTooltipListener. True means the
                    // owner's post with nobody invited or tagged; it then opens the editor on this
                    // post and sets the static CreatePostState flag so the editor opens its tag
                    // dialog.
                    if ((boolean) view.getTag()) {
                        CreatePostState.openTagDialog = true;

                        Intent intent1 = new Intent(context, CreatePostActivity.class);
                        intent1.putExtra("post_id", post2.getId());
                        intent1.putExtra("cameFrom", cameFromFeed ? DialogTags.CAME_FROM_FEED : DialogTags.CAME_FROM_OTHER);
                        context.startActivity(intent1);
                    } else {
                        showPostDetails(false);
                    }

                    break;

                case R.id.post_likes_count:
                    showLikers(0);
                    break;

                case R.id.post_comments_count:
                case R.id.home_post_comment_button:
                    // The comments dialog opens after AppUtils.DIALOG_DELAY milliseconds on the
                    // current thread's looper rather than immediately.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showCommentsDialog();
                        }
                    }, AppUtils.DIALOG_DELAY);
                    break;

                case R.id.post_like_button:
                    // When offline, no request is sent and the like views are rebound from the
                    // unchanged post2; the error path does the same.
                    if (AppUtils.isNetworkAvailable(context)) {
                        ApiClient.getInstance().with(context).getApi().toggleLike(post2, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // The server's likes_count and liked values replace the local
                                    // ones before the post is saved.
                                    post2.setLikesCount(response.getInt("likes_count"));
                                    post2.setLiked(response.getBoolean("liked"));
                                    updatePost(post2);

                                    bindLikeAndJoin();
                                    bindCounters();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                bindLikeAndJoin();
                                bindCounters();
                            }
                        }).execute();
                    } else {
                        bindLikeAndJoin();
                        bindCounters();
                    }

                    break;

                case R.id.do_button:
                    // The do button joins when the user is neither tagged nor requesting, applying
                    // the same late check as the join menu. Otherwise it asks for confirmation to
                    // opt out or cancel the request.
                    if (!post2.getTagged() && !post2.getRequested()) {
                        if (post2.getDate() != null && !DateTimeFormat.forPattern("dd#MMM''yy#EEE").parseDateTime(post2.getDate()).plusDays(1).isAfterNow()) {
                            Toast.makeText(context, "Oops! Looks like you are late to join this todo", Toast.LENGTH_SHORT).show();
                        } else {
                            joinTodo();
                        }
                    } else {
                        handleRequestAction(post2.getTagged(), post2.getRequested());
                    }
                    break;

                default:
                    break;
            }
        }

        /**
         * Called by TedPermission once every requested permission is granted; each Facebook share
         * option goes through this path.
         */
        @Override
        public void onPermissionGranted() {
            sharePostOnFacebook();
        }

        /**
         * On denial no share happens; only TedPermission's denied message is shown.
         */
        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
        }
    }
}
