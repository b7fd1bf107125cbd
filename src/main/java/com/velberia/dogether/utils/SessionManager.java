package com.velberia.dogether.utils;

import android.content.Context;
import android.content.SharedPreferences;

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

    /** Forgets the session: token, user and the logged-in flag; the first-launch flag stays. */
    public void clear() {
        boolean firstTimeLaunch = isFirstTimeLaunch();
        preferences.edit().clear().putBoolean(KEY_FIRST_TIME_LAUNCH, firstTimeLaunch).apply();
    }
}
