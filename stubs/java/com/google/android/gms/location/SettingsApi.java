/*
 * Stand-in for Google Play services' SettingsApi (an outside service). A check asks the device's
 * own LocationManager: SUCCESS when the providers the requests need are on (GPS for high
 * accuracy, else GPS or network), else RESOLUTION_REQUIRED, whose resolution opens the device's
 * location settings.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class SettingsApi {

    SettingsApi() {
    }

    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
                                                                       LocationSettingsRequest request) {
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gps = manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = manager != null && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean needsGps = false;
        for (LocationRequest locationRequest : request.requests) {
            needsGps |= locationRequest.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY;
        }
        Status status = (needsGps ? gps : gps || network)
                ? new Status(LocationSettingsStatusCodes.SUCCESS)
                : new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, null,
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        PendingResult<LocationSettingsResult> result = new PendingResult<>();
        result.setResult(new LocationSettingsResult(status, new LocationSettingsStates()));
        return result;
    }
}
