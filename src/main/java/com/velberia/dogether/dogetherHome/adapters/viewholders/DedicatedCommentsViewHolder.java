/*
 * Shows one comment row in a post's comment list and routes taps on its parts. Clicks on the
 * avatar or the name open that user's profile. Clicks on the time or the text clear the row
 * background, and the theme's selectable background is put back after a short delay. Long clicks
 * are passed on to the parent view. Hashtags in the comment text are made clickable at
 * construction and open the search screen. The owning adapter must call setCommentUser before a
 * profile click can happen, because the click reads that field.
 */
package com.velberia.dogether.dogetherHome.adapters.viewholders;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;
import butterknife.Optional;

import com.joooonho.SelectableRoundedImageView;
import com.velberia.dogether.R;
import com.velberia.dogether.customLibraries.hashtags.HashtagLinker;
import com.velberia.dogether.dogetherHome.activities.ProfileActivity;
import com.velberia.dogether.dogetherHome.activities.UniversalSearchActivity;
import com.velberia.dogether.dogetherHome.models.Comment;
import com.velberia.dogether.hive.User;
import com.velberia.dogether.utils.IntentExtras;

public class DedicatedCommentsViewHolder extends BaseViewHolder implements HashtagLinker.HashtagClickListener {

    @BindView(R.id.comments_profile_image)
    public SelectableRoundedImageView profileImage;

    @BindView(R.id.comments_content)
    public TextView commentContent;

    @BindView(R.id.comments_user_name)
    public TextView userName;

    @BindView(R.id.comments_time)
    public TextView commentTime;

    @BindView(R.id.comments_reply_text)
    public TextView commentReplyButton;

    @BindView(R.id.comments_recycler_item)
    public RelativeLayout commentLayout;

    private User commentUser;
    private Comment commentClickListener;

    private boolean timeTapped = false;

    public DedicatedCommentsViewHolder(View itemView, Context context) {
        super(itemView, context);
        // Binding must come before the hashtag linking, because commentContent is still null until
        // ButterKnife fills it.
        ButterKnife.bind(this, itemView);

        HashtagLinker linker = new HashtagLinker(context, this);
        linker.linkHashtags(commentContent);
    }


    /**
     * user.getId() is called directly, so a null user throws here; the id travels to the profile
     * screen under IntentExtras.PROFILE_ID.
     */
    private void openProfile(User user) {

        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra(IntentExtras.PROFILE_ID, user.getId());
        context.startActivity(intent);
    }

    @OnLongClick({R.id.comments_time, R.id.comments_content, R.id.comments_profile_image, R.id.comments_user_name, R.id.comments_reply_text})
    @Optional
    public boolean onLongClick(View v) {

        switch (v.getId()) {
            case R.id.comments_content:
                break;
            case R.id.comments_time:
                break;
            case R.id.comments_profile_image:
                break;
            case R.id.comments_user_name:
                break;
        }

        ((View) v.getParent()).performLongClick();
        return true;
    }

    @Override
    public void onHashtagClick(String hashtag) {
        // The tapped tag travels under the "hashtag_query" key, which the search screen has to
        // read back under the same key.
        Intent intent = new Intent(context, UniversalSearchActivity.class);
        intent.putExtra("hashtag_query", hashtag);
        context.startActivity(intent);
    }

    @OnClick({R.id.comments_time, R.id.comments_content, R.id.comments_profile_image, R.id.comments_user_name})
    @Optional
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comments_profile_image:
            case R.id.comments_user_name:
                // Removes the row background now; resetItemBackground puts the theme's selectable
                // background back 100 ms later.
                commentLayout.setBackgroundColor(0);
                openProfile(getCommentUser());
                resetItemBackground(commentLayout);
                break;
            case R.id.comments_time:
                if (!timeTapped) {
                    commentLayout.setBackgroundColor(0);
                    resetItemBackground(commentLayout);
                } else {
                    timeTapped = true;
                }
                break;
            case R.id.comments_content:
                commentLayout.setBackgroundColor(0);
                resetItemBackground(commentLayout);
                break;
            default:
                ((View) v.getParent()).performClick();
                break;
        }
    }

    /**
     * Returns whatever setCommentUser last stored, or null if it was never called.
     */
    public User getCommentUser() {
        return commentUser;
    }

    public void setCommentUser(User user) {
        this.commentUser = user;
    }

    public void setCommentClickListener(Comment comment) {
        commentClickListener = comment;
    }

    /**
     * new Handler() attaches to the calling thread's Looper, so this must run on a thread that has
     * one, such as the UI thread in a click callback. After 100 ms the task looks up
     * selectableItemBackground in the current theme, makes the view clickable again and applies
     * that drawable.
     */
    private void resetItemBackground(final View view) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TypedValue outValue = new TypedValue();
                // Passing true resolves references, so outValue.resourceId holds the final
                // drawable resource rather than a pointer to another attribute.
                context.getTheme().resolveAttribute(R.attr.selectableItemBackground, outValue, true);
                view.setClickable(true);
                view.setBackgroundResource(outValue.resourceId);
            }
        }, 100);
    }
}
