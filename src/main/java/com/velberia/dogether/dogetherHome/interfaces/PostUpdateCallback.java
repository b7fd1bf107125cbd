package com.velberia.dogether.dogetherHome.interfaces;

import com.velberia.dogether.dogetherHome.models.TaggedUser;

/**
 * Told when a user was picked in the tagging list.
 */
public interface PostUpdateCallback {

    void onUserSelected(TaggedUser taggedUser);
}
