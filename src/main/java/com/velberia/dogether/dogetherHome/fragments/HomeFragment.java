/*
 * Hosts a two-tab pager, HOME and NEARBY, whose pages are HomeFeedsFragment and
 * NearByFeedsFragment. It keeps MainActivity's floating buttons and screen-time analytics in step
 * with the selected page. After the view is bound and dependencies are injected, setUpViewPager
 * builds the pages, wires the page and tab listeners, and identifies the user to analytics. Errors
 * reported by either page reach onError, which passes them to the listener given through
 * setListener. Callers drive the pages through updateFeeds, reloadFeeds and refreshNearByFeeds,
 * which reach into the page fragments kept in the public fields.
 */
package com.velberia.dogether.dogetherHome.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.velberia.dogether.R;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.activities.MainActivity;
import com.velberia.dogether.dogetherHome.adapters.CreatePostPagerAdapter;
import com.velberia.dogether.dogetherHome.interfaces.ErrorCallback;
import com.velberia.dogether.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

public class HomeFragment extends Fragment implements ErrorCallback {

    /**
     * Set by initFragments to the same instances the pager adapter holds; null until the first
     * view is created.
     */
    public HomeFeedsFragment homeFeedsFragment;
    public NearByFeedsFragment nearByFeedsFragment;

    Unbinder unbinder;
    @Inject
    com.mixpanel.android.mpmetrics.MixpanelAPI analytics;

    /**
     * Rebuilt by initFragments on each view creation; the index matches the pager position, so 0
     * is the home feed and 1 the nearby feed, and tabTitles follows the same order.
     */
    private ArrayList<Fragment> fragments;
    private ArrayList<String> tabTitles;
    /**
     * Receives errors forwarded from onError; it may stay null, in which case errors are dropped.
     */
    private ErrorCallback listener;

    @BindView(R.id.home_fragment_view_pager)
    public ViewPager homeViewPager;
    @BindView(R.id.home_fragment_tabs)
    TabLayout homeTabs;

    public void setListener(ErrorCallback listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // The returned unbinder is released in onDestroyView, which nulls the bound view fields.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((DogetherApplication) getActivity().getApplication()).getAppComponent().inject(this);
        // Injection must run before setUpViewPager, which calls analytics right away.
        setUpViewPager();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    private void setUpViewPager() {
        initFragments();
        CreatePostPagerAdapter adapter = new CreatePostPagerAdapter(getChildFragmentManager(), fragments, tabTitles);
        homeViewPager.setAdapter(adapter);
        // With two pages, a limit of one keeps both page fragments alive while either is shown.
        homeViewPager.setOffscreenPageLimit(1);

        // Shared by every page-change callback of this setup; it holds the screen name whose timer
        // is running.
        final HashMap mixPanelProperties = new HashMap<>();
        // Prefixing an empty string turns the numeric user id into the string that identify takes.
        analytics.identify("" + AppUtils.getUserId(getContext()));

        homeViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selecting the nearby page swaps the duplicate plus button for the
                // change-location button, and any other page does the reverse. The hide runs at
                // once and the show is posted 120 ms later, so the show starts after the hide.
                if (position == 1) {
                    if (((MainActivity) getContext()).isFabVisible(((MainActivity) getContext()).duplicateFabPlus)) {
                        ((MainActivity) getContext()).hideFab(((MainActivity) getContext()).duplicateFabPlus, ((MainActivity) getContext()).fabPlusButton);
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may be detached by the time the delayed runnable runs;
                            // getContext then returns null, the instanceof test fails, and nothing
                            // is touched.
                            if (!(getContext() instanceof MainActivity)) {
                                return;
                            }
                            ((MainActivity) getContext()).fabChangeLocation.setVisibility(View.VISIBLE);
                            ((MainActivity) getContext()).showFab(((MainActivity) getContext()).fabChangeLocation, null);
                        }
                    }, 120);
                } else {
                    if (((MainActivity) getContext()).isFabVisible(((MainActivity) getContext()).fabChangeLocation)) {
                        ((MainActivity) getContext()).hideFab(((MainActivity) getContext()).fabChangeLocation, null);
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!(getContext() instanceof MainActivity)) {
                                return;
                            }
                            ((MainActivity) getContext()).duplicateFabPlus.setVisibility(View.VISIBLE);
                            ((MainActivity) getContext()).showFab(((MainActivity) getContext()).duplicateFabPlus, ((MainActivity) getContext()).fabPlusButton);
                        }
                    }, 120);
                }
                // Page 0 never touches analytics. On other pages, a stored screen name means a
                // timer is running, so its event is sent before the timer restarts and the new
                // page's class name is stored. With two pages, the first selection of page 1 only
                // starts the timer and stores NearByFeedsFragment, and each later selection of
                // page 1 sends that name.
                if (position != 0) {
                    if (mixPanelProperties.containsKey("Screen Name")) {
                        analytics.trackMap("Screen Tracking", mixPanelProperties);
                    }
                    analytics.timeEvent("Screen Tracking");
                    mixPanelProperties.put("Screen Name", fragments.get(position).getClass().getSimpleName());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // setupWithViewPager creates the tabs from the adapter's titles; the extra listener below
        // adds scroll-to-top on reselection.
        homeTabs.setupWithViewPager(homeViewPager);
        homeTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                homeViewPager.setCurrentItem(tab.getPosition(), true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting a tab scrolls its feed to the top. If the last visible row is past
                // 8, the list first jumps to row 8 so the smooth scroll animates at most eight
                // rows; from row 40 it jumps to 8 and then glides to 0.
                switch (tab.getPosition()) {
                    case 0:
                        // These guards cover a page that was never created or whose list view is
                        // gone.
                        if (homeFeedsFragment != null && homeFeedsFragment.recyclerView != null) {
                            if (homeFeedsFragment.layoutManager.findLastVisibleItemPosition() > 8) {
                                homeFeedsFragment.recyclerView.scrollToPosition(8);
                            }

                            homeFeedsFragment.recyclerView.smoothScrollToPosition(0);
                        }
                        break;
                    case 1:
                        if (nearByFeedsFragment != null && nearByFeedsFragment.recyclerView != null) {
                            if (nearByFeedsFragment.layoutManager.findLastVisibleItemPosition() > 8) {
                                nearByFeedsFragment.recyclerView.scrollToPosition(8);
                            }

                            nearByFeedsFragment.recyclerView.smoothScrollToPosition(0);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Reuses page fragments already held by the child fragment manager, or creates new ones, and
     * builds new title lists on every view creation. homeFeedsFragment and
     * nearByFeedsFragment always point at the fragments held by the adapter.
     */
    private void initFragments() {
        fragments = new ArrayList<>();
        HomeFeedsFragment restoredHome = null;
        NearByFeedsFragment restoredNearBy = null;
        List<Fragment> existing = getChildFragmentManager().getFragments();
        if (existing != null) {
            for (Fragment f : existing) {
                if (f instanceof HomeFeedsFragment) {
                    restoredHome = (HomeFeedsFragment) f;
                } else if (f instanceof NearByFeedsFragment) {
                    restoredNearBy = (NearByFeedsFragment) f;
                }
            }
        }
        homeFeedsFragment = restoredHome != null ? restoredHome : new HomeFeedsFragment();
        nearByFeedsFragment = restoredNearBy != null ? restoredNearBy : new NearByFeedsFragment();
        // Callbacks are set on reused fragments too, so errors from pages restored by the child
        // fragment manager reach this instance.
        homeFeedsFragment.setCallback(this);
        nearByFeedsFragment.setCallback(this);
        fragments.add(homeFeedsFragment);
        fragments.add(nearByFeedsFragment);

        tabTitles = new ArrayList<>();
        tabTitles.add("HOME");
        tabTitles.add("NEARBY");
    }

    @Override
    public void onError(Context context, int feedId) {
        if (listener != null) {
            listener.onError(getContext(), feedId);
        }
    }

    public void updateFeeds(boolean andNotify, boolean updateHome, boolean forceRefresh) {
        // Both branches are gated on the home page being added. updateHome selects which page's
        // adapter is refreshed, and forceRefresh only reaches the home page.
        if (homeFeedsFragment != null && homeFeedsFragment.isAdded()) {
            if (updateHome) {
                homeFeedsFragment.updateAdapter(andNotify, forceRefresh);
            } else {
                nearByFeedsFragment.refreshAdapter(andNotify);
            }
        }
    }

    public void reloadFeeds(boolean isHome) {
        if (homeFeedsFragment != null && homeFeedsFragment.isAdded()) {
            // isHome picks which page runs its auto-refresh method, again gated on the home page
            // being added.
            if (isHome) {
                homeFeedsFragment.checkAutoRefresh();
            } else {
                nearByFeedsFragment.autoRefreshIfExpired();
            }
        }
    }

    public void refreshNearByFeeds() {
        if (nearByFeedsFragment != null) {
            // Refreshing the nearby feed goes through the page's location picker rather than a
            // direct reload.
            nearByFeedsFragment.openLocationPicker();
        }
    }
}
