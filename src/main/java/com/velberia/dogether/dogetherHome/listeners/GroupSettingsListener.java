package com.velberia.dogether.dogetherHome.listeners;

/**
 * Told when a group's title, image or members changed.
 */
public interface GroupSettingsListener {

    void onGroupChanged();
}
