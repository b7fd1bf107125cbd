/*
 * Binds one suggested-section item and opens dialogs from its clicks. The constructor wires the
 * views through ButterKnife and keeps the radius. setFeedElement must run before the image or text
 * is clicked, because openSuggestedSection reads that element's suggested section. A click on the
 * see-all text opens the full list after AppUtils.CLICK_DELAY and passes on the stored radius.
 * Every click handler is @Optional, so a layout may hold the item views, the see-all text, or
 * both.
 */
package com.velberia.dogether.dogetherHome.adapters.viewholders;

import android.content.Context;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.velberia.dogether.R;
import com.velberia.dogether.dogetherHome.dialogFragments.AllSuggestedSectionDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.DedicatedSuggestedSectionDialog;
import com.velberia.dogether.hive.FeedElement;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.DialogTags;

public class SuggestedSectionViewHolder extends BaseViewHolder
{
    @BindView(R.id.home_suggested_activity_image) public ImageView suggestedActivityImage;

    @BindView(R.id.home_suggested_activity_text) public TextView suggestedActivityText;

    public FeedElement feedElement;

    /**
     * Search radius handed unchanged to AllSuggestedSectionDialog.setRadius; this class reads it
     * nowhere else.
     */
    private double radius;

    public SuggestedSectionViewHolder(View itemView, Context applicationContext, double radius)
    {
        super(itemView, applicationContext);

        ButterKnife.bind(this, itemView);

        this.radius = radius;

    }

    public void setFeedElement(FeedElement feedElement)
    {
        this.feedElement = feedElement;
    }

    @OnClick({R.id.home_suggested_activity_image, R.id.home_suggested_activity_text}) @Optional public void openSuggestedSection()
    {
        DedicatedSuggestedSectionDialog dialog = new DedicatedSuggestedSectionDialog();
        dialog.setSection(feedElement.getSuggestedSection());
        // The cast throws ClassCastException unless context is a AppCompatActivity.
        dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), DialogTags.DEDICATED_SUGGESTED_SECTION);
    }

    @OnClick(R.id.suggested_section_see_all_text) @Optional public void openAllSuggestedSectionDialog()
    {
        // The Handler belongs to the thread handling the click, and it builds and shows the dialog
        // only after the delay, not inside the click itself.
        new Handler().postDelayed(new Runnable()
        {
            @Override public void run()
            {
                AllSuggestedSectionDialog dialog = new AllSuggestedSectionDialog();
                dialog.setRadius(radius);
                dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), DialogTags.ALL_SUGGESTED_SECTION);
            }
        }, AppUtils.CLICK_DELAY);

    }
}
