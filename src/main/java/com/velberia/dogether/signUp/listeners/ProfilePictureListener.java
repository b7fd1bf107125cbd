package com.velberia.dogether.signUp.listeners;

/**
 * Told when the profile picture was updated.
 */
public interface ProfilePictureListener {

    void onProfilePictureChanged();
}
