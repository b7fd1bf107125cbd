package com.velberia.dogether.dogetherHome.listeners;

/**
 * Told when the profile (picture, cover or interests) was updated.
 */
public interface InterestSelectionListener {

    void onProfileUpdated();
}
