/*
 * Holds a "who to follow" suggestions card in the home feed. The adapter supplies the feed
 * element, the row position, a search query and the Facebook-friends flag through the setters, and
 * then the holder routes taps on the close button and the see-all link. Closing removes the card
 * through FeedActions. The removeCardListener does the same when the inner suggestions adapter
 * reports that all its items are gone. See-all opens one of three list dialogs, chosen from the
 * suggestions' search query and the flag. setActions and setSuggestionsData must be called before
 * any tap, because both handlers read those fields.
 */
package com.velberia.dogether.dogetherHome.adapters.viewholders;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velberia.dogether.R;
import com.velberia.dogether.dogetherHome.adapters.CardFollowAdapter;
import com.velberia.dogether.dogetherHome.b.FeedActions;
import com.velberia.dogether.dogetherHome.dialogFragments.FollowFBFriendsDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.TrendingUserListDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.UserSearchListDialog;
import com.velberia.dogether.hive.FeedElement;
import com.velberia.dogether.utils.DialogTags;

public class FollowCardsViewHolder extends BaseViewHolder {

    @BindView(R.id.universal_layout_follow_suggest_recycler)
    public RecyclerView recyclerView;

    @BindView(R.id.home_close_suggestions_button)
    public ImageView closeSuggestions;

    @BindView(R.id.user_search_see_all_text)
    public TextView userSearchSeeAllText;

    @BindView(R.id.who_to_follow_card_text)
    public TextView whoToFollowCardText;

    @BindView(R.id.follow_suggest_top_divider)
    public View userSearchTopDivider;

    @BindView(R.id.follow_suggest_bottom_divider)
    public View userSearchBottomDivider;

    public CardFollowAdapter suggestionsAdapter;
    public FeedElement suggestionsData;


    /**
     * Set by setPosition; the close button removes the item at this stored value, so it has to be
     * refreshed on each bind.
     */
    private int position;
    private FeedActions actions;
    public String searchQuery = null;
    public boolean fbFriendsEnabled;

    public FollowCardsViewHolder(View itemView, Context context) {
        super(itemView, context);
        ButterKnife.bind(this, itemView);
        // The inner adapter is created once per holder and kept across rebinds.
        suggestionsAdapter = new CardFollowAdapter(context);
    }

    public void setActions(FeedActions action){
        this.actions = action;
    }

    public void setSuggestionsData(FeedElement feedElement){
        this.suggestionsData = feedElement;
    }

    public void setPosition(int adapterPosition){
        this.position = adapterPosition;
    }

    public void setSearchQuery(String query) {
        this.searchQuery = query;
    }

    public void setFbFriendsEnabled(boolean fbFriendsEnabled){
        this.fbFriendsEnabled = fbFriendsEnabled;
    }

    /**
     * Removes the feed item one below the holder's current adapter position; for example, adapter
     * position 5 calls removeItem(4).
     */
    public CardFollowAdapter.ItemRemovedListener removeCardListener = new CardFollowAdapter.ItemRemovedListener() {
        @Override
        public void onAllItemsRemoved() {
            actions.removeItem(getAdapterPosition()-1);
        }
    };

    @OnClick(R.id.home_close_suggestions_button)
    void makeWhoToFollowCardDisable(){
        actions.removeItem(position);
    }

    @OnClick(R.id.user_search_see_all_text)
    void seeAllUsers(){
        // A null search query opens the user search dialog, seeded with this holder's searchQuery;
        // otherwise fbFriendsEnabled picks the Facebook-friends dialog, and failing that the
        // trending list for the suggestions' trending id.
        if(suggestionsData.getSuggestions().getSearchQuery() == null) {
            UserSearchListDialog userSearchListDialog = new UserSearchListDialog();
            userSearchListDialog.setListInfo(searchQuery, searchQuery, 0);
            // The cast requires context to be a AppCompatActivity; any other context type throws
            // ClassCastException.
            userSearchListDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), DialogTags.USER_SEARCH_LIST);
        }else {
            if(fbFriendsEnabled) {
                FollowFBFriendsDialog followFBFriendsDialog = new FollowFBFriendsDialog();
                followFBFriendsDialog.setSource("FeedsAdapter");
                followFBFriendsDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), DialogTags.FOLLOW_FB_FRIENDS);
            }else {
                TrendingUserListDialog trendingDialog = new TrendingUserListDialog();
                trendingDialog.setListInfo(suggestionsData.getSuggestions().getTrendingId(), null, -1);
                trendingDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), DialogTags.TRENDING_USER_LIST);
            }
        }
    }
}
