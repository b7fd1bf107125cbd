package com.velberia.dogether.dogetherHome.interfaces;

/**
 * Told when the set of selected users changes.
 */
public interface SelectionChangeListener {

    void onSelectionChanged();
}
