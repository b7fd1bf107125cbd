package com.velberia.dogether.dogetherHome.models;

import com.flyco.tablayout.listener.CustomTabEntity;

/**
 * A tab of the main screen's tab bar: an icon for the selected and one for the unselected state,
 * no title.
 */
public class TabItem implements CustomTabEntity {

    private final int selectedIcon;
    private final int unselectedIcon;

    public TabItem(int selectedIcon, int unselectedIcon) {
        this.selectedIcon = selectedIcon;
        this.unselectedIcon = unselectedIcon;
    }

    @Override
    public String getTabTitle() {
        return null;
    }

    @Override
    public int getTabSelectedIcon() {
        return selectedIcon;
    }

    @Override
    public int getTabUnselectedIcon() {
        return unselectedIcon;
    }
}
