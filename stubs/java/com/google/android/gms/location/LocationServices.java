/*
 * Stand-in for Google Play services' LocationServices (Play services' location is an outside
 * service): the location API to add to a GoogleApiClient and its settings check.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");
    public static final SettingsApi SettingsApi = new SettingsApi();

    private LocationServices() {
    }
}
