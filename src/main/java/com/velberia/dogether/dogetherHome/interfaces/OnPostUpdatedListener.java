package com.velberia.dogether.dogetherHome.interfaces;

import com.velberia.dogether.hive.Post;

/**
 * Told when a post was changed in its dialog.
 */
public interface OnPostUpdatedListener {

    void onPostUpdated(Post post);
}
