/*
 * Holds the string constants that fragment and dialog tags are chosen from, in a class with no
 * instances, where two constants alias others so that two names share one value.
 */
package com.velberia.dogether.utils;

/**
 * The tags that fragments and dialogs are shown and looked up with, which are also the keys that
 * paginated lists keep their next page under.
 */
public final class DialogTags {

    /**
     * Names are kept in alphabetical order, and each value is its name in lower case except the
     * two CAME_FROM values; since a value follows its name, distinct names give distinct values.
     */
    public static final String ALL_SUGGESTED_SECTION = "all_suggested_section";
    public static final String BLOCKED_USERS_DIALOG = "blocked_users_dialog";
    /**
     * These two are capitalized words rather than lower-case keys, and string comparison is
     * case-sensitive, so "feed" would not match CAME_FROM_FEED.
     */
    public static final String CAME_FROM_FEED = "Feed";
    public static final String CAME_FROM_OTHER = "Other";
    public static final String CAPPING_REACHED = "capping_reached";
    public static final String CHAT = "chat";
    public static final String CHOOSE_INTERESTS = "choose_interests";
    public static final String COMMENTS = "comments";
    /**
     * CREATE_CHAT_DIALOG below has this same value, so a fragment added under either name is found
     * by a lookup with the other.
     */
    public static final String CREATE_CHAT = "create_chat";
    public static final String CREATE_GROUP_CHAT = "create_group_chat";
    public static final String CREATE_GROUP_CHAT_DIALOG = "create_group_chat_dialog";
    public static final String CROP_TAG = "crop_tag";
    public static final String CUSTOM_USER_LIST = "custom_user_list";
    public static final String DEDICATED_POST = "dedicated_post";
    /**
     * The plain, _DIALOG and _DIALOG_TAG forms of a name are distinct strings, so a fragment added
     * under one is not found under another.
     */
    public static final String DEDICATED_POST_DIALOG = "dedicated_post_dialog";
    public static final String DEDICATED_POST_DIALOG_TAG = "dedicated_post_dialog_tag";
    public static final String DEDICATED_SUGGESTED_SECTION = "dedicated_suggested_section";
    public static final String DISCOVER_FEEDS = "discover_feeds";
    public static final String DOERS = "doers";
    public static final String DOERS_LIST = "doers_list";
    public static final String DOERS_LIST_DIALOG = "doers_list_dialog";
    public static final String FB_FRIENDS_LIST_TAG = "fb_friends_list_tag";
    public static final String FEEDBACK_DIALOG = "feedback_dialog";
    public static final String FOLLOWERS_LIST_DIALOG = "followers_list_dialog";
    public static final String FOLLOWINGS_LIST_DIALOG = "followings_list_dialog";
    public static final String FOLLOW_FB_FRIENDS = "follow_fb_friends";
    public static final String FOLLOW_FB_FRIENDS_DIALOG = "follow_fb_friends_dialog";
    /**
     * FACEBOOK_FRIENDS_TAG below aliases this value, so changing it changes both.
     */
    public static final String FOLLOW_FB_FRIENDS_SOURCE = "follow_fb_friends_source";
    public static final String GROUP_CHAT_DIALOG = "group_chat_dialog";
    public static final String HOME_FEEDS = "home_feeds";
    public static final String INBOX = "inbox";
    public static final String INVITED_NOTIFICATIONS_DIALOG_TAG = "invited_notifications_dialog_tag";
    public static final String INVITED_USERS = "invited_users";
    public static final String JOIN_REQUESTS = "join_requests";
    public static final String LIKERS = "likers";
    public static final String LIKERS_DIALOG = "likers_dialog";
    /**
     * MESSAGE and MESSAGE_DIALOG differ, as do LIKERS and LIKERS_DIALOG; a lookup must use the one
     * the fragment was added with.
     */
    public static final String MESSAGE = "message";
    public static final String MESSAGE_DIALOG = "message_dialog";
    public static final String NEARBY_FEEDS = "nearby_feeds";
    public static final String NEARBY_USER_SUGGESTION_LIST_DIALOG = "nearby_user_suggestion_list_dialog";
    public static final String NEW_GROUP_DIALOG = "new_group_dialog";
    public static final String NOTIFICATIONS = "notifications";
    public static final String POST = "post";
    public static final String PRIVACY_POLICY = "privacy_policy";
    public static final String PRIVACY_POLICY_DIALOG = "privacy_policy_dialog";
    public static final String PRIVACY_SETTINGS_DIALOG = "privacy_settings_dialog";
    public static final String PROFILE_FEED = "profile_feed";
    public static final String PROFILE_PICTURE_DIALOG = "profile_picture_dialog";
    public static final String PROFILE_PICTURE_VIEW = "profile_picture_view";
    public static final String REQUESTED_INVITED_NOTIFICATIONS = "requested_invited_notifications";
    public static final String REQUESTED_NOTIFICATIONS_DIALOG_TAG = "requested_notifications_dialog_tag";
    public static final String SELECTED_USERS = "selected_users";
    public static final String SELECTED_USERS_DIALOG = "selected_users_dialog";
    public static final String SUGGESTED_SECTION = "suggested_section";
    public static final String SUGGESTED_SECTION_DETAIL = "suggested_section_detail";
    public static final String TAG_USERS = "tag_users";
    public static final String TERMS_OF_SERVICE = "terms_of_service";
    public static final String TERMS_OF_SERVICE_DIALOG = "terms_of_service_dialog";
    public static final String TRENDING_USER_LIST = "trending_user_list";
    public static final String TUTORIAL_DIALOG = "tutorial_dialog";
    public static final String UNIVERSAL_SEARCH = "universal_search";
    /**
     * These are static final strings set from literals, so their values are copied into each class
     * that reads them when it compiles; a changed value reaches only the classes compiled again.
     */
    public static final String USER_SEARCH_LIST = "user_search_list";

    /** The create-chat dialog is shown with CREATE_CHAT. */
    public static final String CREATE_CHAT_DIALOG = CREATE_CHAT;
    /** The friends dialog tells its Facebook source apart by this. */
    public static final String FACEBOOK_FRIENDS_TAG = FOLLOW_FB_FRIENDS_SOURCE;

    /**
     * The private constructor leaves the class with no instances, so it is used only through its
     * static fields.
     */
    private DialogTags() {
    }
}
