/*
 * Holds a mentioned user's id, handle and full name. Two accessor pairs read and write the same
 * fields, and equality depends only on the id.
 */
package com.velberia.dogether.dogetherHome.models;

/**
 * A user mentioned or tagged in a comment.
 */
public class TaggedUser {

    private long id;
    private String name;
    private String fullName;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Reads the same field as getId; setUserId likewise writes it, so both names stay in step.
     */
    public long getUserId() {
        return id;
    }

    public void setUserId(long userId) {
        this.id = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the same value as getName; there is no separate setter.
     */
    public String getUserName() {
        return name;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    /**
     * Only the id is compared, so two objects with different names but the same id are equal, for
     * example in list lookups or removal.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof TaggedUser && ((TaggedUser) o).id == id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the same way Long.hashCode does, matching equals, which
        // also uses only the id.
        return (int) (id ^ (id >>> 32));
    }
}
