package com.velberia.dogether.dogetherHome.listeners;

/**
 * Told when the selection was changed in the selected-users dialog, so the list behind it is shown
 * again.
 */
public interface SelectionChangeListener2 {

    void onSelectionRefreshed();
}
