/*
 * Binds every view of the follow card as required, so a layout missing any of the six ids throws
 * when the binding is created. The close button and the see-all text also get debounced click
 * listeners that call makeWhoToFollowCardDisable and seeAllUsers. unbind nulls the six fields,
 * detaches those two listeners, and throws if it is called twice.
 */
package com.velberia.dogether.dogetherHome.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velberia.dogether.R;

public class FollowCardsViewHolder_ViewBinding<T extends FollowCardsViewHolder> implements Unbinder {
    protected T target;

    /**
     * Kept so that unbind can remove the click listeners attached to these two views.
     */
    private View closeButtonView;
    private View seeAllView;

    public FollowCardsViewHolder_ViewBinding(final T target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.universal_layout_follow_suggest_recycler, "field 'recyclerView'", RecyclerView.class);

        View closeButton = Utils.findRequiredView(source, R.id.home_close_suggestions_button, "field 'closeSuggestions' and method 'makeWhoToFollowCardDisable'");
        target.closeSuggestions = Utils.castView(closeButton, R.id.home_close_suggestions_button, "field 'closeSuggestions'", ImageView.class);
        closeButtonView = closeButton;
        closeButton.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.makeWhoToFollowCardDisable();
            }
        });

        View seeAll = Utils.findRequiredView(source, R.id.user_search_see_all_text, "field 'userSearchSeeAllText' and method 'seeAllUsers'");
        target.userSearchSeeAllText = Utils.castView(seeAll, R.id.user_search_see_all_text, "field 'userSearchSeeAllText'", TextView.class);
        seeAllView = seeAll;
        seeAll.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.seeAllUsers();
            }
        });

        target.whoToFollowCardText = Utils.findRequiredViewAsType(source, R.id.who_to_follow_card_text, "field 'whoToFollowCardText'", TextView.class);

        // The dividers are plain Views, so findRequiredView is used without a type cast.
        target.userSearchTopDivider = Utils.findRequiredView(source, R.id.follow_suggest_top_divider, "field 'userSearchTopDivider'");
        target.userSearchBottomDivider = Utils.findRequiredView(source, R.id.follow_suggest_bottom_divider, "field 'userSearchBottomDivider'");
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.recyclerView = null;
        target.closeSuggestions = null;
        target.userSearchSeeAllText = null;
        target.whoToFollowCardText = null;
        target.userSearchTopDivider = null;
        target.userSearchBottomDivider = null;

        // No null checks are needed: the required lookups in the constructor guarantee that both
        // views were set.
        closeButtonView.setOnClickListener(null);
        closeButtonView = null;

        seeAllView.setOnClickListener(null);
        seeAllView = null;

        this.target = null;
    }
}
