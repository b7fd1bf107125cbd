package com.velberia.dogether.utils;

/**
 * The keys of the extras and arguments that screens hand each other, and three flags that last as
 * long as the process.
 */
public final class IntentExtras {

    /** The profile that ProfileActivity shows, by id (long). */
    public static final String PROFILE_ID = "profile_id";
    /** The profile that ProfileActivity shows, by username. */
    public static final String USERNAME = "username";

    // The arguments of a post's dialog and its adapter.
    public static final String COMMENTS = "comments";
    public static final String TOTAL_COMMENTS = "total_comments";
    public static final String DOERS = "doers";
    public static final String UNREAD_COMMENT_ID = "unread_comment_id";
    public static final String FROM_PROFILE = "from_profile";
    public static final String IMAGE_MODE = "image_mode";
    public static final String IMAGE_SIZE = "image_size";
    public static final String PEEK_HEIGHT = "peek_height";
    public static final String TAGGED_COUNT = "tagged_count";
    public static final String SCREEN_HEIGHT = "screen_height";

    public static boolean chatConnected;
    public static boolean feedsParserErrorReported;
    public static boolean sqlExceptionLogged;

    private IntentExtras() {
    }
}
