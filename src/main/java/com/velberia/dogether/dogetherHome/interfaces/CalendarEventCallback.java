package com.velberia.dogether.dogetherHome.interfaces;

/**
 * The success half of a Google Calendar event request.
 */
public interface CalendarEventCallback {

    void showMessage(String message);
}
