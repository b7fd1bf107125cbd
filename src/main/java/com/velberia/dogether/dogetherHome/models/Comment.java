/*
 * Holds one comment on a post as plain mutable fields with getters and setters and no logic of its
 * own. The list of mentioned users starts out empty, so a comment built without calling
 * setTaggedUsers returns an empty list, not null.
 */
package com.velberia.dogether.dogetherHome.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A comment on a post, with the users it mentions.
 */
public class Comment {

    private int id;
    private String message;
    private long userId;
    private long createdAt;
    /**
     * Starts as an empty list rather than null; setTaggedUsers replaces the list object itself, so
     * a null passed in is returned as it is.
     */
    private List<TaggedUser> taggedUsers = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public List<TaggedUser> getTaggedUsers() {
        return taggedUsers;
    }

    public void setTaggedUsers(List<TaggedUser> taggedUsers) {
        this.taggedUsers = taggedUsers;
    }
}
