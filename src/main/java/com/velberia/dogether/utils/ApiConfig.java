package com.velberia.dogether.utils;

/**
 * The ids the app is known by to outside services.
 */
public final class ApiConfig {

    /** The Facebook app id; the same as facebook_app_id in the strings. */
    public static final String FACEBOOK_APP_ID = "000000000000000";

    private ApiConfig() {
    }
}
