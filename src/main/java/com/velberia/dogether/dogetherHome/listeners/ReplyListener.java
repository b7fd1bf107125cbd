package com.velberia.dogether.dogetherHome.listeners;

import com.velberia.dogether.dogetherHome.models.TaggedUser;

/**
 * Told when "reply" was tapped on a comment: pre-fills an @mention of its author.
 */
public interface ReplyListener {

    void onReply(TaggedUser taggedUser);
}
