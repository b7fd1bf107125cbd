/*
 * Stand-in for Flyco TabLayout's OnTabSelectListener (com.flyco.tablayout:FlycoTabLayout_Lib),
 * which the registry does not serve: told when a tab is tapped, and when the current tab is
 * tapped again.
 */
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
