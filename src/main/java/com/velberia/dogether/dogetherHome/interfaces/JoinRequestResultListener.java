package com.velberia.dogether.dogetherHome.interfaces;

import org.json.JSONArray;

/**
 * Told the join request counts of a post (pending requested, accepted, pending tagged, and the users).
 */
public interface JoinRequestResultListener {

    void onCountsUpdated(int pendingRequested, int accepted, int pendingTagged, JSONArray users);

    void onRequestsClosed(int pendingRequested, int accepted, int pendingTagged, JSONArray users);
}
