/*
 * Stand-in for Google Places' PlaceDetectionApi (an outside service). The current place is where
 * the device's own LocationManager last saw it (the newest known fix of any provider), named by
 * the app's server replacement: GET /places/current?lat=<lat>&lng=<lng> replies
 * {"places":[{"place_id","address","lat","lng"}]}, likeliest first. With no known fix, or no
 * place in the reply, the status is an error.
 */
package com.google.android.gms.location.places;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PlaceDetectionApi {

    PlaceDetectionApi() {
    }

    public PendingResult<PlaceLikelihoodBuffer> getCurrentPlace(GoogleApiClient client, PlaceFilter filter) {
        Location location = lastKnownLocation(client.getContext());
        if (location == null) {
            PendingResult<PlaceLikelihoodBuffer> result = new PendingResult<>();
            result.setResult(new PlaceLikelihoodBuffer(new Status(PlacesServer.ERROR, "no_location"),
                    Collections.<PlaceLikelihood>emptyList()));
            return result;
        }
        return PlacesServer.get("/places/current?lat=" + location.getLatitude() + "&lng=" + location.getLongitude(),
                new PlacesServer.Reply<PlaceLikelihoodBuffer>() {
                    @Override
                    public PlaceLikelihoodBuffer onJson(JSONObject json) throws JSONException {
                        JSONArray array = json.getJSONArray("places");
                        List<PlaceLikelihood> places = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            places.add(new PlaceLikelihood(PlacesServer.place(array.getJSONObject(i))));
                        }
                        return new PlaceLikelihoodBuffer(places.isEmpty()
                                ? new Status(PlacesServer.ERROR, "no_place") : new Status(0), places);
                    }

                    @Override
                    public PlaceLikelihoodBuffer onFailure(Status status) {
                        return new PlaceLikelihoodBuffer(status, Collections.<PlaceLikelihood>emptyList());
                    }
                });
    }

    private static Location lastKnownLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        if (manager == null) {
            return null;
        }
        for (String provider : manager.getAllProviders()) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // no location permission or no such provider: no fix from it
            }
        }
        return newest;
    }
}
