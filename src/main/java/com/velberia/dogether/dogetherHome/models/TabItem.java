package com.velberia.dogether.dogetherHome.models;

/**
 * A tab of the main screen's tab bar: an icon for the selected and one for the unselected state,
 * no title.
 */
public class TabItem {

    private final int selectedIcon;
    private final int unselectedIcon;

    public TabItem(int selectedIcon, int unselectedIcon) {
        this.selectedIcon = selectedIcon;
        this.unselectedIcon = unselectedIcon;
    }

    public String getTabTitle() {
        return null;
    }

    public int getTabSelectedIcon() {
        return selectedIcon;
    }

    public int getTabUnselectedIcon() {
        return unselectedIcon;
    }
}
