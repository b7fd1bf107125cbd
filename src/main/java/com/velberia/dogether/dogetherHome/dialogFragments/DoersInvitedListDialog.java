/*
 * Shows, in a full-screen dialog, the people linked to one post across two tabs. The first tab is
 * labelled with listType. The second is "Invited" for "Doers" and "Pending" for any other type.
 * setListArgs must be called before the view is created, since updateHeader reads both values
 * right after injection. updateHeader sets the title and shows the add-people action only when the
 * stored feed element for the post belongs to the current user, then builds the pager. If a lookup
 * there fails, the dialog is dismissed and no pager is built. The add action starts
 * CreatePostActivity for the same post after a short delay, setting the shared
 * CreatePostState.openTagDialog flag first.
 */
package com.velberia.dogether.dogetherHome.dialogFragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.velberia.dogether.R;
import com.velberia.dogether.createPost.activities.CreatePostActivity;
import com.velberia.dogether.createPost.data.CreatePostState;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.adapters.CreatePostPagerAdapter;
import com.velberia.dogether.dogetherHome.fragments.DoersListFragment;
import com.velberia.dogether.dogetherHome.fragments.InvitedUsersFragment;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.FeedElement;
import com.velberia.dogether.hive.FeedElementDao;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.RippleView;

import java.util.ArrayList;

import javax.inject.Inject;

import org.greenrobot.greendao.query.WhereCondition;

public class DoersInvitedListDialog extends DialogFragment {

    Unbinder unbinder;
    @BindView(R.id.doers_list_dialog_tabs) TabLayout customDoersListTabs;
    @BindView(R.id.doers_list_dialog_view_pager) ViewPager customDoersListViewPager;
    @BindView(R.id.doers_list_dialog_invite_text) TextView addMorePeopleText;
    @BindView(R.id.doers_list_dialog_invite_text_ripple) RippleView addMorePeopleRipple;
    @BindView(R.id.doers_list_dialog_title_textview) TextView titleText;
    /**
     * Injected in onViewCreated, before updateHeader queries it.
     */
    @Inject DaoSession daoSession;

    /**
     * Zero counts as no post: the owner lookup is skipped and the add-people row is hidden.
     */
    private long postId;
    /**
     * Used as the title and the first tab's label; a null makes equals throw inside updateHeader,
     * which then dismisses the dialog.
     */
    private String listType;
    /**
     * Filled in tab order by createTabFragments; titles and fragments are matched by index.
     */
    private ArrayList<String> tabTitles = new ArrayList<>();
    private ArrayList<Fragment> tabFragments = new ArrayList<>();

    /**
     * Must be called before the view is created, since updateHeader reads both values during
     * onViewCreated.
     */
    public void setListArgs(String listType, long postId) {
        this.postId = postId;
        this.listType = listType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.Dogether_Theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                        R.layout.doers_invited_list_dialog_layout,
                        container,
                        false);
        // requestFeature must run before the dialog's content is set, which is why the window is
        // adjusted here while the view is still being created.
        getDialog().getWindow().requestFeature(android.view.Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getDialog().getWindow().setSoftInputMode(2048);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        ((DogetherApplication) getActivity().getApplication()).getAppComponent().inject(this);
        updateHeader();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    public void updateHeader() {
        titleText.setText(listType);
        try {
            // Only "Doers" and "Tagged" lists with a real post id need the ownership check; any
            // other type never shows the add row.
            if ((listType.equals("Doers") || listType.equals("Tagged")) &&
                 postId != 0L) {
                // Only the post's owner may add more people
                boolean isHost =
                        ((FeedElement) daoSession
                                .getFeedElementDao()
                                .queryBuilder()
                                .where(FeedElementDao.Properties.PostId.eq(postId), new WhereCondition[0])
                                .limit(1)
                                .list()
                                .get(0))
                                .getUserId()
                                .longValue() == AppUtils.getUserId(getActivity());
                if (!isHost) {
                    addMorePeopleRipple.setVisibility(View.GONE);
                } else {
                    addMorePeopleRipple.setVisibility(View.VISIBLE);
                    // Example: listType "Tagged" viewed by the post's owner gives "Tag more
                    // people".
                    String inviteText =
                            listType.equals("Doers")
                                    ? "Invite more people"
                                    : "Tag more people";
                    addMorePeopleText.setText(inviteText);
                }
            } else {
                addMorePeopleRipple.setVisibility(View.GONE);
            }
        } catch (NullPointerException | IndexOutOfBoundsException e) {
            // A null or a missing feed element along the way calls dismiss(). setupViewPager is then
            // skipped.
            dismiss();
            return;
        }
        setupViewPager();
    }

    /**
     * Builds both tabs in order: first the list fragment, then the invited-users fragment, each
     * given the same listType and postId. Example: "Doers" gives tab titles "Doers" and "Invited";
     * "Tagged" gives "Tagged" and "Pending".
     */
    private void createTabFragments() {
        DoersListFragment doersListFragment = new DoersListFragment();
        doersListFragment.setListArgs(listType, postId);

        InvitedUsersFragment invitedListFragment = new InvitedUsersFragment();
        invitedListFragment.setEvent(listType, postId);

        tabFragments.add(doersListFragment);
        tabFragments.add(invitedListFragment);

        tabTitles.add(listType);
        tabTitles
            .add(listType.equals("Doers") ? "Invited" : "Pending");
    }

    /**
     * The adapter gets the field lists just filled by createTabFragments, so pages and titles stay
     * in the same order.
     */
    public void setupViewPager() {
        createTabFragments();
        CreatePostPagerAdapter adapter =
                new CreatePostPagerAdapter(
                        getChildFragmentManager(),
                        tabFragments,
                        tabTitles
                );
        customDoersListViewPager.setAdapter(adapter);
        // A limit of 2 covers both pages, so neither tab's fragment is destroyed when the user
        // switches between them.
        customDoersListViewPager.setOffscreenPageLimit(2);
        customDoersListTabs.setupWithViewPager(customDoersListViewPager);
        // The listener's onTabSelected() moves the pager to the given tab with smooth scrolling; onTabUnselected() and onTabReselected()
        // change nothing.
        customDoersListTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                customDoersListViewPager.setCurrentItem(tab.getPosition(), true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                tab.getPosition();
            }
        });
    }

    @OnClick({R.id.doers_list_dialog_invite_text, R.id.doers_list_dialog_back_arrow})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.doers_list_dialog_back_arrow:
                // Both actions run after AppUtils.CLICK_DELAY on a Handler created on the thread
                // that delivered the click.
                new Handler()
                        .postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        dismiss();
                                    }
                                }, AppUtils.CLICK_DELAY
                        );
                break;
            case R.id.doers_list_dialog_invite_text:
                new Handler()
                        .postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // The shared static flag is set before the activity is
                                        // launched.
                                        CreatePostState.openTagDialog = true;
                                        Intent inviteIntent =
                                                new Intent(getContext(), CreatePostActivity.class);
                                        // Passes the same post id plus this dialog's name as
                                        // cameFrom to the started activity.
                                        inviteIntent
                                                .putExtra(
                                                        "post_id",
                                                        postId
                                                );
                                        inviteIntent
                                                .putExtra(
                                                        "cameFrom",
                                                        "DoersInvitedListDialog"
                                                );
                                        getContext().startActivity(inviteIntent);
                                        // The dialog is dismissed once the activity has been
                                        // started, so it is gone when the user returns.
                                        dismiss();
                                    }
                                }, AppUtils.CLICK_DELAY
                        );
                break;
        }
    }
}
