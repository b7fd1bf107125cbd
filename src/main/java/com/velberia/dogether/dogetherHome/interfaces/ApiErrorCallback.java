package com.velberia.dogether.dogetherHome.interfaces;

/**
 * The error half of a Google Calendar event request.
 */
public interface ApiErrorCallback {

    void onError(Exception error);
}
