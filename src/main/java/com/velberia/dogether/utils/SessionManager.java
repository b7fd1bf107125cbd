package com.velberia.dogether.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * The logged-in session and the app's small preference flags, kept in SharedPreferences.
 */
public class SessionManager {

    private static final String PREFS_NAME = "dogether_session";
    private static final String KEY_AUTH_TOKEN = "auth_token";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_LOGGED_IN = "logged_in";
    private static final String KEY_FIRST_TIME_LAUNCH = "first_time_launch";
    private static final String KEY_REFERRER = "referrer";
    private static final String KEY_GROUP_CURSOR = "group_cursor";
    private static final String KEY_SECONDARY_TOKEN = "secondary_token";
    private static final String KEY_GOOGLE_ACCOUNT_NAME = "google_account_name";
    private static final String KEY_RECENT_SEARCHES = "recent_searches";
    private static final int MAX_RECENT_SEARCHES = 10;
    private static final String KEY_GCM_TOKEN = "gcm_token";
    private static final String KEY_TOKEN_SENT_TO_SERVER = "token_sent_to_server";
    private static final String KEY_NEXT_URL = "next_url";

    private static final String KEY_COMMENTS_NEXT_URL = "comments_next_url";

    private static SessionManager instance;

    private final Context applicationContext;
    private final SharedPreferences preferences;

    private SessionManager(Context context) {
        applicationContext = context.getApplicationContext();
        preferences = applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SessionManager getInstance(Context context) {
        if (instance == null || instance.applicationContext != context.getApplicationContext()) {
            instance = new SessionManager(context);
        }
        return instance;
    }

    public String getAuthToken() {
        return preferences.getString(KEY_AUTH_TOKEN, null);
    }

    public void setAuthToken(String authToken) {
        preferences.edit().putString(KEY_AUTH_TOKEN, authToken).apply();
    }

    public String getUserId() {
        return preferences.getString(KEY_USER_ID, null);
    }

    public void setUserId(String userId) {
        preferences.edit().putString(KEY_USER_ID, userId).apply();
    }

    /** Saves a signed-up session's auth token. */
    public void save(String authToken) {
        setAuthToken(authToken);
    }

    /** Saves a signed-up session's user; from here the session is logged in. */
    public void save(long userId) {
        setUserId(String.valueOf(userId));
        setLoggedIn(true);
    }

    public void saveSecondaryToken(String secondaryToken) {
        preferences.edit().putString(KEY_SECONDARY_TOKEN, secondaryToken).apply();
    }

    public boolean isLoggedIn() {
        return preferences.getBoolean(KEY_LOGGED_IN, false);
    }

    public void setLoggedIn(boolean loggedIn) {
        preferences.edit().putBoolean(KEY_LOGGED_IN, loggedIn).apply();
    }

    public boolean isFirstTimeLaunch() {
        return preferences.getBoolean(KEY_FIRST_TIME_LAUNCH, true);
    }

    public void setFirstTimeLaunch(boolean firstTimeLaunch) {
        preferences.edit().putBoolean(KEY_FIRST_TIME_LAUNCH, firstTimeLaunch).apply();
    }

    /** The install referrer the app was installed through, or null. */
    public String getReferrerUri() {
        return preferences.getString(KEY_REFERRER, null);
    }

    public void setReferrer(String referrer) {
        preferences.edit().putString(KEY_REFERRER, referrer).apply();
    }

    /** The next page of the list fetched last, null at its end (one value under several names). */
    public void setNextUrl(String nextUrl) {
        preferences.edit().putString(KEY_NEXT_URL, nextUrl).apply();
    }

    public String getNextPage() {
        return preferences.getString(KEY_NEXT_URL, null);
    }

    public String getUserListNextPage() {
        return getNextPage();
    }

    public String getDoersNextPage() {
        return getNextPage();
    }

    public String getFeedCursor() {
        return getNextPage();
    }

    /** The Google account chosen for Google Calendar events, or null while none is chosen. */
    public String getGoogleAccountName() {
        return preferences.getString(KEY_GOOGLE_ACCOUNT_NAME, null);
    }

    public void setCalendarAccountName(String accountName) {
        preferences.edit().putString(KEY_GOOGLE_ACCOUNT_NAME, accountName).apply();
    }

    public String getNextNotificationsUrl() {
        return preferences.getString(KEY_NEXT_URL, null);
    }

    public String getNotificationToken() {
        return preferences.getString(KEY_NEXT_URL, null);
    }

    public String getSuggestedSectionsToken() {
        return preferences.getString(KEY_NEXT_URL, null);
    }

    public String getSuggestionState() {
        return preferences.getString(KEY_NEXT_URL, null);
    }

    /** Recent searches, newest first, without repeats. */
    public ArrayList<String> getRecentSearches() {
        ArrayList<String> searches = new ArrayList<>();
        try {
            JSONArray stored = new JSONArray(preferences.getString(KEY_RECENT_SEARCHES, "[]"));
            for (int i = 0; i < stored.length(); i++) {
                searches.add(stored.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return searches;
    }

    public void addRecentSearch(String search) {
        ArrayList<String> searches = getRecentSearches();
        searches.remove(search);
        searches.add(0, search);
        while (searches.size() > MAX_RECENT_SEARCHES) {
            searches.remove(searches.size() - 1);
        }
        preferences.edit().putString(KEY_RECENT_SEARCHES, new JSONArray(searches).toString()).apply();
    }

    public void saveSearchText(String search) {
        addRecentSearch(search);
    }

    /** The push token this device got, and whether the server has it. */
    public void setGcmToken(String token) {
        preferences.edit().putString(KEY_GCM_TOKEN, token).apply();
    }

    public void setTokenSentToServer(boolean sent) {
        preferences.edit().putBoolean(KEY_TOKEN_SENT_TO_SERVER, sent).apply();
    }

    public String getNextPageToken() {
        return preferences.getString(KEY_NEXT_URL, null);
    }

    public String getSessionUserId() {
        return getUserId();
    }

    /** The first-todo tutorial is not offered again once it was completed or skipped, or a post was created. */
    public boolean isTodoTutorialShown() {
        return preferences.getBoolean("tutorial_completed", false) || preferences.getBoolean("tutorial_skipped", false)
                || preferences.getBoolean("post_created", false);
    }

    public void setTutorialCompleted(boolean completed) {
        preferences.edit().putBoolean("tutorial_completed", completed).apply();
    }

    public void setTutorialSkipped(boolean skipped) {
        preferences.edit().putBoolean("tutorial_skipped", skipped).apply();
    }

    public void setPostTutorialPending(boolean pending) {
        preferences.edit().putBoolean("post_tutorial_pending", pending).apply();
    }

    public void setPostCreated(boolean created) {
        preferences.edit().putBoolean("post_created", created).apply();
    }

    public boolean isAddPhotosTooltipShown() {
        return preferences.getBoolean("add_photos_tooltip_shown", false);
    }

    public void setAddPhotosTooltipShown(boolean shown) {
        preferences.edit().putBoolean("add_photos_tooltip_shown", shown).apply();
    }

    /** The session token that lists page with; null when logged out. */
    public String getToken() {
        return getAuthToken();
    }

    /** The next page of a group's members; null, as the members come in one answer. */
    public String getGroupCursor() {
        return preferences.getString(KEY_GROUP_CURSOR, null);
    }

    /** Who reads a chat that the server knows (its older messages can be fetched): the signed-in user's id, null when logged out. */
    public String getUsername(long chatId) {
        return getUserId();
    }

    /** The inbox is fetched from the server when there is a network, else shown as stored. */
    public boolean shouldSyncInbox() {
        return AppUtils.isNetworkAvailable(applicationContext);
    }

    /** The next page of the full comments list, null at its end; the comments adapter reads it as its session token. */
    public void setCommentsNextUrl(String nextUrl) {
        preferences.edit().putString(KEY_COMMENTS_NEXT_URL, nextUrl).apply();
    }

    public String getSessionToken() {
        return preferences.getString(KEY_COMMENTS_NEXT_URL, null);
    }

    // ---- feeds and the main screen ----

    /** The join tooltip is offered once the post tooltip was dismissed. */
    public boolean isJoinTooltipEnabled() {
        return preferences.getBoolean("post_tooltip_dismissed", false);
    }

    public boolean isJoinTooltipShown() {
        return preferences.getBoolean("join_tooltip_shown", false);
    }

    public void setJoinTooltipShown(boolean shown) {
        preferences.edit().putBoolean("join_tooltip_shown", shown).apply();
    }

    public boolean isPostTooltipShown() {
        return preferences.getBoolean("post_tooltip_shown", false);
    }

    public void setPostTooltipShown(boolean shown) {
        preferences.edit().putBoolean("post_tooltip_shown", shown).apply();
    }

    public void setPostTooltipDismissed(boolean dismissed) {
        preferences.edit().putBoolean("post_tooltip_dismissed", dismissed).apply();
    }

    public void setActionCardDismissed(boolean dismissed) {
        preferences.edit().putBoolean("action_card_dismissed", dismissed).apply();
    }

    public void setNewUser(boolean newUser) {
        preferences.edit().putBoolean("new_user", newUser).apply();
    }

    /** When the home feed was last checked for newer posts (0 before the first check). */
    public long getLastAutoRefreshTime() {
        return preferences.getLong("last_auto_refresh_time", 0);
    }

    public void updateLastAutoRefreshTime() {
        preferences.edit().putLong("last_auto_refresh_time", System.currentTimeMillis()).apply();
    }

    /** When the nearby feed was last fetched (0 before the first fetch). */
    public long getLastFeedsFetchTime() {
        return preferences.getLong("last_feeds_fetch_time", 0);
    }

    public void updateLastFeedsFetchTime() {
        preferences.edit().putLong("last_feeds_fetch_time", System.currentTimeMillis()).apply();
    }

    /** The place the nearby feed is built around, null while it follows the profile location. */
    public String getNearbyLocationName() {
        return preferences.getString("nearby_location_name", null);
    }

    public void setNearbyLocationName(String name) {
        preferences.edit().putString("nearby_location_name", name).apply();
    }

    public double getNearbyLatitude() {
        return Double.longBitsToDouble(preferences.getLong("nearby_latitude", Double.doubleToLongBits(0)));
    }

    public void setNearbyLatitude(double latitude) {
        preferences.edit().putLong("nearby_latitude", Double.doubleToLongBits(latitude)).apply();
    }

    public double getNearbyLongitude() {
        return Double.longBitsToDouble(preferences.getLong("nearby_longitude", Double.doubleToLongBits(0)));
    }

    public void setNearbyLongitude(double longitude) {
        preferences.edit().putLong("nearby_longitude", Double.doubleToLongBits(longitude)).apply();
    }

    /** When the app was last active (0 before the first time). */
    public long getLastActiveTime() {
        return preferences.getLong("last_active_time", 0);
    }

    /** Records now as the last active time. */
    public void resetLastActiveTime() {
        preferences.edit().putLong("last_active_time", System.currentTimeMillis()).apply();
    }

    /** The chat server the chat service is connected to, null while it is not connected. */
    public String getChatConnection() {
        return preferences.getString("chat_connection", null);
    }

    public void setChatConnection(String connection) {
        preferences.edit().putString("chat_connection", connection).apply();
    }

    /** Forgets the session: token, user and the logged-in flag; the first-launch flag stays. */
    public void clear() {
        boolean firstTimeLaunch = isFirstTimeLaunch();
        preferences.edit().clear().putBoolean(KEY_FIRST_TIME_LAUNCH, firstTimeLaunch).apply();
    }
}
