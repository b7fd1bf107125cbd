/*
 * Binds one feed post to a card: header with a tappable creator name, avatar, title, time, like
 * and join state, counters, interest tag and the first post image with a full-screen viewer.
 * setTimelineItem() must run before any bind method, because they all read the post, user and
 * timeline item it stores; setOwnPost() changes how the name tap behaves. First-run hints for the
 * title and the join button are shown through the Tooltip library and recorded in SessionManager
 * so each appears once. Hashtags in the title open universal search with the tapped tag.
 */
package com.velberia.dogether.dogetherHome.adapters.viewholders;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.flyco.roundview.RoundTextView;
import com.joooonho.SelectableRoundedImageView;
import com.velberia.dogether.R;
import com.velberia.dogether.customLibraries.hashtags.HashtagLinker;
import com.velberia.dogether.dogetherHome.activities.ProfileActivity;
import com.velberia.dogether.dogetherHome.activities.UniversalSearchActivity;
import com.velberia.dogether.dogetherHome.dialogFragments.ImageViewerDialog;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.hive.FeedElement;
import com.velberia.dogether.hive.Post;
import com.velberia.dogether.hive.User;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.IntentExtras;
import com.velberia.dogether.utils.SessionManager;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.util.ArrayList;
import java.util.Collections;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;

public class BasePostViewHolder extends BaseViewHolder implements HashtagLinker.HashtagClickListener {

    @BindView(R.id.post_header)
    public TextView postHeader;

    @BindView(R.id.post_day_text)
    public TextView postDayText;

    @BindView(R.id.post_interest_category_tag)
    public TextView postInterestCategoryTag;

    @BindView(R.id.post_date_text)
    public TextView postDateText;

    @BindView(R.id.post_time)
    public TextView postTime;

    @BindView(R.id.post_location_text)
    public TextView postLocationText;

    @BindView(R.id.post_image_view)
    public ImageView postImageView;

    @BindView(R.id.post_title_text)
    public TextView postTitleText;

    @BindView(R.id.post_month_year_text)
    public TextView postMonthYearText;

    @BindView(R.id.post_people_doing_text)
    public TextView postPeopleDoingText;

    @BindView(R.id.like_button)
    public ToggleButton likeButton;

    @BindView(R.id.join_button)
    public ImageView joinButton;

    @BindView(R.id.date_seperator)
    public View dateSeperator;

    @BindView(R.id.profile_image)
    public SelectableRoundedImageView profileImage;

    @BindView(R.id.post_status_icon)
    public ImageView postStatusIcon;

    @BindView(R.id.post_status_top)
    public TextView postStatusTop;

    @BindView(R.id.post_status_layout)
    public RelativeLayout postStatusLayout;

    @BindView(R.id.post_more_image_text)
    public RoundTextView postMoreImageText;

    @BindView(R.id.post_counter_layout)
    public RelativeLayout postCounterLayout;

    @BindView(R.id.post_likes_count)
    public TextView postLikesCount;

    @BindView(R.id.post_comments_count)
    public TextView postCommentsCount;

    /**
     * Set by setOwnPost(); only the header name tap reads it.
     */
    private boolean isOwnPost;
    /**
     * These three are set together by setTimelineItem() and read by every bind method.
     */
    private FeedElement timelineItem;
    private Post post;
    private User user;

    private boolean tooltipShown = false;

    /**
     * The shared font span given by the creator; bindHeader() applies it over the name part of the
     * header.
     */
    private CalligraphyTypefaceSpan fontSpan;

    public BasePostViewHolder(View view, Context context, CalligraphyTypefaceSpan fontSpan) {
        super(view, context);
        ButterKnife.bind(this, view);
        this.fontSpan = fontSpan;
        // The linker is attached once to the title view with this holder as listener, so hashtag
        // taps arrive in onHashtagClick().
        new HashtagLinker(context, this).linkHashtags(postTitleText);
    }

    /**
     * The post and user are copied out of the timeline item here so the bind methods do not have
     * to look them up again.
     */
    protected void setTimelineItem(FeedElement timelineItem) {
        this.timelineItem = timelineItem;
        this.post = timelineItem.getPost();
        this.user = timelineItem.getUser();
    }

    protected void setOwnPost(boolean isOwnPost) {
        this.isOwnPost = isOwnPost;
    }

    protected void resetTooltipFlag() {
        tooltipShown = false;
    }

    protected boolean isTooltipShown() {
        return tooltipShown;
    }

    public void bindHeader() {
        String actionText = (post.getType().equals("todo")) ? " created a todo" : " shared an experience";
        // The span ranges below cover only the name, e.g. a 9-character name gets both spans on
        // indices 0–9 and the action text after it stays plain.
        SpannableString spannableString = new SpannableString(user.getFullName() + actionText);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // In own-post mode a tap opens the profile only when the creator is not the
                // logged-in user; otherwise a tap always opens it.
                if (isOwnPost && !timelineItem.getCreatorId().equals(timelineItem.getLoggedInUserId())) {
                    openProfile(user);
                } else if (!isOwnPost) {
                    openProfile(user);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The name keeps the link behavior but is drawn without underline in the gray-dark
                // color.
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(context.getResources().getColor(R.color.grayDark));
            }
        };

        try {
            // If applying a span throws IndexOutOfBoundsException, the catch below shows the
            // action text alone, without the name.
            spannableString.setSpan(clickableSpan, 0, user.getFullName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(fontSpan, 0, user.getFullName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod is what routes taps on the TextView to the ClickableSpan.
            postHeader.setMovementMethod(LinkMovementMethod.getInstance());
            postHeader.setText(spannableString);

        } catch (IndexOutOfBoundsException ex) {
            postHeader.setText(actionText);
        }

        // A null profile image URL falls back to the bundled default image.
        Glide.with(context.getApplicationContext())
                .load((user.getProfileImageUrl() == null) ? R.drawable.default_profile_image : user.getProfileImageUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(profileImage);

        postTitleText.setText(post.getTitle());
        // Called on every bind, but the tooltip itself appears only while the session flag says it
        // has not been shown.
        showPostTooltip();

        // The time line is the formatted creation time followed directly by the duration and
        // repeat texts, with no separator added here.
        postTime.setText(UserParser.formatTime(post.getCreatedDate().getTime()) + post.getDurationText() + post.getRepeatText());

        bindLikeAndJoin();
        bindCounters();
        bindInterestTag();

        // Long clicks on the title are turned off.
        postTitleText.setLongClickable(false);
    }

    public void bindImages() {
        // The label counts the images after the first, e.g. 3 images show "+2 photos", 2 show "+1
        // photo" and 1 hides the label; a post with no images fails at get(0) below.
        if (post.getImages().size() > 1) {
            showViews(new ArrayList<>(Collections.singleton(postMoreImageText)));
            String addToText = (post.getImages().size() - 1) == 1 ? " photo" : " photos";
            postMoreImageText.setText("+" + (post.getImages().size() - 1) + addToText);
        } else {
            hideViews(new ArrayList<View>(Collections.singleton(postMoreImageText)));
        }
        // The full image URL is preferred, and the thumbnail URL is used only when it is null.
        Glide.with(context)
                .load(post.getImages().get(0).getUrl() == null ? post.getImages().get(0).getThumbnailUrl() : post.getImages().get(0).getUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.LOW)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(postImageView);
        // The image's own color is set as the background behind the image; Color.parseColor()
        // throws IllegalArgumentException on a string it cannot parse.
        postImageView.setBackgroundColor(Color.parseColor(post.getImages().get(0).getColorHex()));
        postImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageViewerDialog imageViewerDialog = new ImageViewerDialog();
                // The viewer always opens at index 0 with the full image list, and the context
                // must be an AppCompatActivity for the cast to its fragment manager.
                imageViewerDialog.setImages(0, post.getImages());
                imageViewerDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "image_viewer_dialog");
            }
        });
    }

    public void bindLikeAndJoin() {
        likeButton.setChecked(post.isLiked());
        // getJoinDrawable() also sets the join button's visibility, so this call decides whether
        // the button is shown.
        joinButton.setImageDrawable(getJoinDrawable());
    }

    public void bindCounters() {
        // The counter row is hidden only when likes, views, comments and shares are all zero; e.g.
        // 0 likes, 0 comments and 5 views keep the row visible with both labels hidden.
        if (post.getLikesCount() == 0 && post.getViewCount() == 0 && post.getCommentsCount() == 0 && post.getShareCount() == 0) {
            hideViews(new ArrayList<View>(Collections.singleton(postCounterLayout)));
        } else {
            showViews(new ArrayList<>(Collections.singleton(postCounterLayout)));
            if (post.getLikesCount() == 0) {
                hideViews(new ArrayList<View>(Collections.singleton(postLikesCount)));
            } else {
                showViews(new ArrayList<>(Collections.singleton(postLikesCount)));
                // A count of exactly 1 uses the singular word, e.g. "1 like", and any other count
                // uses the plural, e.g. "2 likes".
                String addToText = (post.getLikesCount() == 1) ? " like" : " likes";
                postLikesCount.setText(post.getLikesCount() + addToText);
            }
            if (post.getCommentsCount() == 0) {
                hideViews(new ArrayList<View>(Collections.singleton(postCommentsCount)));
            } else {
                showViews(new ArrayList<>(Collections.singleton(postCommentsCount)));
                String addToText = (post.getCommentsCount() == 1) ? " comment" : " comments";
                postCommentsCount.setText(post.getCommentsCount() + addToText);
            }
        }
    }

    public void bindInterestTag() {
        // A null category hides the tag, so a recycled card never keeps a previous post's tag.
        if (post.getInterestCategory() != null) {
            postInterestCategoryTag.setVisibility(View.VISIBLE);
            postInterestCategoryTag.setText(post.getInterestCategory());
        } else {
            postInterestCategoryTag.setVisibility(View.GONE);
        }
    }

    public Drawable getJoinDrawable() {
        Drawable drawable;
        if (!post.getType().equals("todo")) {
            hideViews(new ArrayList<View>(Collections.singleton(joinButton)));
            drawable = getDrawable(R.drawable.btn_todo_do);
        } else {
            // Compares the post creator's id with the logged-in user's id from AppUtils.
            if (user.getId() == (AppUtils.getUserId(context))) {
                hideViews(new ArrayList<View>(Collections.singleton(joinButton)));
                drawable = getDrawable(R.drawable.btn_todo_do_disable);
            } else if (post.isJoined()) {
                showViews(new ArrayList<>(Collections.singleton(joinButton)));
                drawable = getDrawable(R.drawable.btn_todo_doing);
            } else if (!post.isJoined() && post.isRequested()) {
                showViews(new ArrayList<>(Collections.singleton(joinButton)));
                drawable = getDrawable(R.drawable.btn_todo_requested);
            } else {
                showViews(new ArrayList<>(Collections.singleton(joinButton)));
                // The same two session checks are repeated inside showJoinTooltip(), so calling it
                // directly also respects them.
                if (SessionManager.getInstance(context).isJoinTooltipEnabled() && !SessionManager.getInstance(context).isJoinTooltipShown()) {
                    showJoinTooltip();
                }
                drawable = getDrawable(R.drawable.btn_todo_do);
            }
        }
        return drawable;
    }

    private void showPostTooltip() {
        // The shown flag is saved right after the tooltip is displayed, so later binds skip it
        // even if the user never interacted with it.
        if (!SessionManager.getInstance(context).isPostTooltipShown()) {


            // Each tooltip is built with its own builder id, 102 here and 101 for the join
            // tooltip, and closes on a touch inside it.
            Tooltip.make(context,
                    new Tooltip.Builder(102)
                            .anchor(postTitleText, Tooltip.Gravity.BOTTOM)
                            .closePolicy(Tooltip.ClosePolicy.TOUCH_INSIDE_CONSUME, 9999999L)
                            .activateDelay(800L)
                            .showDelay(300L)
                            .fitToScreen(false)
                            .text("Click on the title to view details of the post")
                            .maxWidth(1000)
                            .withArrow(true)
                            .withOverlay(false)
                            .withCallback(createPostTooltipListener())
                            .withStyleId(R.style.ToolTipLayoutCustomStyle)
                            .build())
                    .show();
            SessionManager.getInstance(context).setPostTooltipShown(true);
        }
    }

    private Tooltip.Callback createPostTooltipListener() {
        // Closing and hiding both mark the post tooltip as dismissed in SessionManager; failure
        // and shown events are ignored.
        return new Tooltip.Callback() {

            @Override
            public void onTooltipClose(Tooltip.TooltipView view, boolean byUser, boolean isTimeout) {

                SessionManager.getInstance(context).setPostTooltipDismissed(true);
            }


            @Override
            public void onTooltipFailed(Tooltip.TooltipView view) {
            }

            @Override
            public void onTooltipShown(Tooltip.TooltipView view) {
            }

            @Override
            public void onTooltipHidden(Tooltip.TooltipView view) {
                SessionManager.getInstance(context).setPostTooltipDismissed(true);
            }
        };
    }

    private void showJoinTooltip() {

        // The tooltip is shown only when join hints are enabled and this one has not yet been
        // shown; the flag is saved right after.
        if (SessionManager.getInstance(context).isJoinTooltipEnabled() && !SessionManager.getInstance(context).isJoinTooltipShown()) {
            Tooltip.make(context,
                    new Tooltip.Builder(101)
                            .anchor(joinButton, Tooltip.Gravity.BOTTOM)
                            .closePolicy(Tooltip.ClosePolicy.TOUCH_INSIDE_CONSUME, 9999999L)
                            .activateDelay(800L)
                            .showDelay(300L)
                            .fitToScreen(false)
                            .text("Use this button to join a todo.")
                            .maxWidth(1000)
                            .withArrow(true)
                            .withOverlay(false)
                            .withStyleId(R.style.ToolTipLayoutCustomStyle)
                            .build())
                    .show();
            SessionManager.getInstance(context).setJoinTooltipShown(true);
        }
    }

    /**
     * The user's id is the only data passed to the profile screen.
     */
    public void openProfile(User user) {
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra(IntentExtras.PROFILE_ID, user.getId());
        context.startActivity(intent);
    }

    @Override
    public void onHashtagClick(String hashtag) {
        // The tapped tag is passed to the search screen under the "hashtag_query" extra.
        Intent intent = new Intent(this.context, UniversalSearchActivity.class);
        intent.putExtra("hashtag_query", hashtag);
        context.startActivity(intent);
    }
}
