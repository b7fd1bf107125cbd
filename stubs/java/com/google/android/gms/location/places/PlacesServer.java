/*
 * Part of the stand-in for Google Places (an outside service). Places are answered by the app's
 * server replacement at the base URL in the system property "dogether.server": a GET on a
 * worker thread, whose JSON reply, or failure status, is handed to a PendingResult.
 * Paths: /places/autocomplete?input=&type=&bounds=, /places/current?lat=&lng=, /places/<id>.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

final class PlacesServer {

    static final int NETWORK_ERROR = 7;
    static final int ERROR = 13;

    interface Reply<R extends Result> {
        R onJson(JSONObject json) throws JSONException;

        R onFailure(Status status);
    }

    private PlacesServer() {
    }

    static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static <R extends Result> PendingResult<R> get(final String pathAndQuery, final Reply<R> reply) {
        final PendingResult<R> pending = new PendingResult<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                pending.setResult(fetch(pathAndQuery, reply));
            }
        }, "places-stand-in").start();
        return pending;
    }

    private static <R extends Result> R fetch(String pathAndQuery, Reply<R> reply) {
        String base = System.getProperty("dogether.server");
        if (base == null) {
            return reply.onFailure(new Status(NETWORK_ERROR, "network_error"));
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(base.replaceAll("/+$", "") + pathAndQuery).openConnection();
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                return reply.onFailure(new Status(ERROR, "http " + code));
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return reply.onJson(new JSONObject(body.toString("UTF-8")));
        } catch (IOException e) {
            return reply.onFailure(new Status(NETWORK_ERROR, "network_error"));
        } catch (JSONException e) {
            return reply.onFailure(new Status(ERROR, "bad reply"));
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /** A place from its JSON: {"place_id", "address", "lat", "lng"}. */
    static Place place(JSONObject json) throws JSONException {
        return new Place(json.getString("place_id"), json.optString("address"),
                new LatLng(json.getDouble("lat"), json.getDouble("lng")));
    }
}
