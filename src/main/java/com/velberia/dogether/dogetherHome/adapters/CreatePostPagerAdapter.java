/*
 * Feeds a ViewPager a fixed list of fragments by index, with an optional list of tab titles
 * matched by the same index.
 */
package com.velberia.dogether.dogetherHome.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager of the given fragments, with an optional title for each page (for tab layouts).
 */
public class CreatePostPagerAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> fragments;
    private final List<String> tabTitles;

    /**
     * Builds the pager with no tab titles, so every getPageTitle returns null.
     */
    public CreatePostPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        this(fragmentManager, fragments, null);
    }

    public CreatePostPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments, ArrayList<String> tabTitles) {
        super(fragmentManager);
        this.fragments = fragments;
        this.tabTitles = tabTitles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Returns null when no titles were given or the titles run out; with three pages and two
        // titles, page 2 has no title.
        return tabTitles != null && position < tabTitles.size() ? tabTitles.get(position) : null;
    }
}
