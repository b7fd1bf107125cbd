/*
 * Drives the load-more slot at the end of a post list, switching it between a loading state, where
 * the progress bar layout shows, and an empty state, where an image, an action button and a spacer
 * show instead. A tap on the retry row notifies the RetryListener and, only when the network is
 * reported available, swaps the row for the progress bar. A tap on the empty-state button opens
 * one of two follow dialogs, chosen by the button's current text. The context must be an
 * AppCompatActivity, since both dialogs are shown through its support fragment manager.
 */
package com.velberia.dogether.dogetherHome.adapters.viewholders;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velberia.dogether.R;
import com.velberia.dogether.dogetherHome.listeners.RetryListener;
import com.velberia.dogether.dogetherHome.dialogFragments.FollowFBFriendsDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.NearByUserSuggestionListDialog;
import com.velberia.dogether.utils.DialogTags;
import com.velberia.dogether.utils.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * ViewHolder responsible for showing a loader, an empty message if no posts or a retry message if posts failed to load at load more position.
 */
public class LoadMoreViewHolder extends BaseViewHolder {

    @BindView(R.id.progress_layout)
    public RelativeLayout progressLayout;

    @BindView(R.id.progress_bar_layout)
    public RelativeLayout progressBarLayout;

    @BindView(R.id.progress_bar)
    public ProgressBar progressBar;

    @BindView(R.id.no_more_posts_text)
    public TextView noMorePostsText;

    @BindView(R.id.tap_to_retry_layout)
    public LinearLayout tapToRetryLayout;

    /**
     * The divider and the extra space are looked up without the required check during binding, so
     * either can be null when the layout lacks it.
     */
    @BindView(R.id.progress_bar_extra_divider)
    public View progressBarExtraDivider;

    @BindView(R.id.empty_posts_image)
    public ImageView emptyPostsImage;

    @BindView(R.id.empty_screen_action_button)
    public Button emptyScreenButton;

    @BindView(R.id.empty_screen_extra_space)
    public View emptyScreenExtraSpace;

    /**
     * Used to convert dp to pixels, to check the network, and cast to AppCompatActivity to show
     * dialogs.
     */
    private Context context;

    /**
     * Notified on every retry tap, whether or not the network is up.
     */
    private RetryListener retryHandler;

    public LoadMoreViewHolder(View itemView, Context context, RetryListener retryHandler) {
        super(itemView, context);
        // Binding must run before any state method, since all the views above stay null until it
        // does.
        ButterKnife.bind(this, itemView);
        this.retryHandler = retryHandler;
        this.context = context;
    }

    /**
     * Shows the empty state in case of no posts at the position of load more view.
     */
    public void showEmptyState() {
        // Converts -5 dp to pixels for the current density; at density 2.0 this gives -10, so the
        // image sits 10 px above its normal top.
        int extraMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, -5, context.getResources().getDisplayMetrics()
        );
        // The cast holds only while the image's parent is a RelativeLayout; any other parent
        // throws ClassCastException here.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) emptyPostsImage.getLayoutParams();
        lp.setMargins(0, extraMargin, 0, 0);
        showViews(new ArrayList<>(Arrays.asList(emptyPostsImage, emptyScreenButton, emptyScreenExtraSpace)));
        hideViews(new ArrayList<>(Collections.singleton(progressBarLayout)));
    }

    /**
     * Shows the loader at the load more position.
     */
    public void showLoadingState() {
        // The negative margin set by showEmptyState is kept after switching back to loading.
        showViews(new ArrayList<>(Collections.singleton(progressBarLayout)));
        hideViews(new ArrayList<>(Arrays.asList(emptyPostsImage, emptyScreenButton, emptyScreenExtraSpace)));
    }

    @OnClick(R.id.tap_to_retry_layout)
    void retry() {
        retryHandler.onRetry();
        // When offline the retry row stays visible so the user can tap again.
        if(AppUtils.isNetworkAvailable(context)) {
            showViews(new ArrayList<>(Collections.singleton(progressBar)));
            hideViews(new ArrayList<>(Collections.singleton(tapToRetryLayout)));
        }
    }

    @OnClick(R.id.empty_screen_action_button)
    void emptyScreenAction(TextView emptyScreenButton) {
        // The visible text picks the dialog, so it must match a case label exactly; any other text
        // does nothing.
        switch (emptyScreenButton.getText().toString()) {
            case "Follow people nearby":
                NearByUserSuggestionListDialog followHandler = new NearByUserSuggestionListDialog();
                followHandler.setListInfo("Nearby Suggestions", null, -1);
                followHandler.show(((AppCompatActivity)context).getSupportFragmentManager(), DialogTags.NEARBY_USER_SUGGESTION_LIST_DIALOG);
                break;
            case "Follow facebook friends":
                FollowFBFriendsDialog fbFollowHandler = new FollowFBFriendsDialog();
                fbFollowHandler.setSource("FeedsAdapter");
                fbFollowHandler.show(((AppCompatActivity)context).getSupportFragmentManager(), DialogTags.FOLLOW_FB_FRIENDS_DIALOG);
                break;
        }
    }
}
