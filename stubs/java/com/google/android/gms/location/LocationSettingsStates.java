/*
 * Stand-in for Google Play services' LocationSettingsStates (an outside service): the provider
 * states a settings check saw (the app reads none of them).
 */
package com.google.android.gms.location;

public final class LocationSettingsStates {

    LocationSettingsStates() {
    }
}
