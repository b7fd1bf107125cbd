/*
 * Stand-in for Google Places' GeoDataApi (an outside service). Predictions and place details are
 * answered by the app's server replacement (see PlacesServer):
 * GET /places/autocomplete?input=<text>&type=<type filter>&bounds=<swLat>,<swLng>|<neLat>,<neLng>
 * replies {"predictions":[{"place_id","primary_text","secondary_text"}]}, and
 * GET /places/<place id> replies {"place":{"place_id","address","lat","lng"}}.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fetches predictions and place details through PlacesServer rather than Google's servers, and
 * turns each JSON reply or failure into a buffer; the client argument is ignored, where the Places
 * library sends each request through the connected client.
 */
public final class GeoDataApi {

    GeoDataApi() {
    }

    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(
            GoogleApiClient client, String query, LatLngBounds bounds, AutocompleteFilter filter) {
        String path = "/places/autocomplete?input=" + PlacesServer.encode(query)
                + "&type=" + (filter == null ? 0 : filter.typeFilter);
        if (bounds != null) {
            path += "&bounds=" + PlacesServer.encode(bounds.southwest.latitude + "," + bounds.southwest.longitude
                    + "|" + bounds.northeast.latitude + "," + bounds.northeast.longitude);
        }
        return PlacesServer.get(path, new PlacesServer.Reply<AutocompletePredictionBuffer>() {
            @Override
            public AutocompletePredictionBuffer onJson(JSONObject json) throws JSONException {
                JSONArray array = json.getJSONArray("predictions");
                List<AutocompletePrediction> predictions = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject prediction = array.getJSONObject(i);
                    predictions.add(new AutocompletePrediction(prediction.getString("place_id"),
                            prediction.optString("primary_text"), prediction.optString("secondary_text")));
                }
                return new AutocompletePredictionBuffer(new Status(0), predictions);
            }

            @Override
            public AutocompletePredictionBuffer onFailure(Status status) {
                return new AutocompletePredictionBuffer(status, Collections.<AutocompletePrediction>emptyList());
            }
        });
    }

    /**
     * Only the first id is looked up, whereas the Places library returns a place for each id it is
     * given.
     */
    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        // The app asks for one place at a time.
        return PlacesServer.get("/places/" + PlacesServer.encode(placeIds[0]), new PlacesServer.Reply<PlaceBuffer>() {
            @Override
            public PlaceBuffer onJson(JSONObject json) throws JSONException {
                return new PlaceBuffer(new Status(0),
                        Collections.singletonList(PlacesServer.place(json.getJSONObject("place"))));
            }

            @Override
            public PlaceBuffer onFailure(Status status) {
                return new PlaceBuffer(status, Collections.<Place>emptyList());
            }
        });
    }
}
