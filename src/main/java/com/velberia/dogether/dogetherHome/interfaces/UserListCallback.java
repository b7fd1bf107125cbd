package com.velberia.dogether.dogetherHome.interfaces;

/**
 * Told when a user list came back empty.
 */
public interface UserListCallback {

    void onListEmpty();
}
