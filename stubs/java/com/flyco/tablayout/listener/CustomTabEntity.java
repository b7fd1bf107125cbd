/*
 * Stand-in for Flyco TabLayout's CustomTabEntity (com.flyco.tablayout:FlycoTabLayout_Lib), which
 * the registry does not serve: one tab of a CommonTabLayout, its title and its two icons.
 */
package com.flyco.tablayout.listener;

public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
