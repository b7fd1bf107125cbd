/*
 * Looks up the post card's widgets in a row view, stores them in the target holder's public
 * fields, and clears them again on unbind. Every lookup is optional, so a layout that lacks a
 * given id leaves that field null instead of failing. This lets one holder type serve post layouts
 * that carry different subsets of these widgets. No listeners are attached here, so unbind only
 * has to null the fields. The binding keeps its target until unbind, and unbind may run only once.
 */
package com.velberia.dogether.dogetherHome.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.flyco.roundview.RoundTextView;
import com.joooonho.SelectableRoundedImageView;
import com.velberia.dogether.R;

/**
 * The bound type parameter lets this binding fill the fields of BasePostViewHolder or any subtype
 * of it.
 */
public class BasePostViewHolder_ViewBinding<T extends BasePostViewHolder> implements Unbinder {
    /**
     * Held until unbind and set to null there, which is how a second unbind call is detected.
     */
    protected T target;

    public BasePostViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        // findOptionalViewAsType returns null when the id is absent and otherwise casts the view;
        // the quoted text names the field in the error raised if the found view has the wrong
        // type.
        target.postStatusTop = Utils.findOptionalViewAsType(source, R.id.post_status_title, "field 'postStatusTop'", TextView.class);
        target.postHeader = Utils.findOptionalViewAsType(source, R.id.post_header, "field 'postHeader'", TextView.class);
        target.postTime = Utils.findOptionalViewAsType(source, R.id.post_time, "field 'postTime'", TextView.class);
        target.postTitleText = Utils.findOptionalViewAsType(source, R.id.post_title_text, "field 'postTitleText'", TextView.class);
        target.postLocationText = Utils.findOptionalViewAsType(source, R.id.post_time_location_text, "field 'postLocationText'", TextView.class);
        target.postPeopleDoingText = Utils.findOptionalViewAsType(source, R.id.post_people_doing_text, "field 'postPeopleDoingText'", TextView.class);
        target.postDateText = Utils.findOptionalViewAsType(source, R.id.post_date_text, "field 'postDateText'", TextView.class);
        target.postDayText = Utils.findOptionalViewAsType(source, R.id.post_day_text, "field 'postDayText'", TextView.class);
        target.postMonthYearText = Utils.findOptionalViewAsType(source, R.id.post_month_year_text, "field 'postMonthYearText'", TextView.class);
        target.postLikesCount = Utils.findOptionalViewAsType(source, R.id.post_likes_count, "field 'postLikesCount'", TextView.class);
        target.postCommentsCount = Utils.findOptionalViewAsType(source, R.id.post_comments_count, "field 'postCommentsCount'", TextView.class);
        target.postInterestCategoryTag = Utils.findOptionalViewAsType(source, R.id.post_interest_category_tag, "field 'postInterestCategoryTag'", TextView.class);
        target.profileImage = Utils.findOptionalViewAsType(source, R.id.post_profile_image, "field 'profileImage'", SelectableRoundedImageView.class);
        target.postStatusIcon = Utils.findOptionalViewAsType(source, R.id.post_status_icon, "field 'postStatusIcon'", ImageView.class);
        target.joinButton = Utils.findOptionalViewAsType(source, R.id.do_button, "field 'joinButton'", ImageView.class);
        target.postImageView = Utils.findOptionalViewAsType(source, R.id.post_image, "field 'postImageView'", ImageView.class);
        target.likeButton = Utils.findOptionalViewAsType(source, R.id.post_like_button, "field 'likeButton'", ToggleButton.class);
        target.postStatusLayout = Utils.findOptionalViewAsType(source, R.id.post_status_layout, "field 'postStatusLayout'", RelativeLayout.class);
        target.postCounterLayout = Utils.findOptionalViewAsType(source, R.id.post_counter_layout, "field 'postCounterLayout'", RelativeLayout.class);
        // Looked up with plain findViewById, without the type check the other lookups get; the
        // field is null when the layout has no date separator.
        target.dateSeperator = source.findViewById(R.id.post_date_seperator);
        target.postMoreImageText = Utils.findOptionalViewAsType(source, R.id.post_more_image_count, "field 'postMoreImageText'", RoundTextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws here rather than nulling fields of a holder this binding no
        // longer owns.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.postStatusTop = null;
        target.postHeader = null;
        target.postTime = null;
        target.postTitleText = null;
        target.postLocationText = null;
        target.postPeopleDoingText = null;
        target.postDateText = null;
        target.postDayText = null;
        target.postMonthYearText = null;
        target.postLikesCount = null;
        target.postCommentsCount = null;
        target.postInterestCategoryTag = null;
        target.profileImage = null;
        target.postStatusIcon = null;
        target.joinButton = null;
        target.postImageView = null;
        target.likeButton = null;
        target.postStatusLayout = null;
        target.postCounterLayout = null;
        target.dateSeperator = null;
        target.postMoreImageText = null;

        // Dropping the reference releases the holder and marks this binding as spent.
        this.target = null;
    }
}
