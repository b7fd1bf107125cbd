/*
 * Sends one Volley JSON request to the backend and routes its answer back to the caller. It holds
 * the method, URL, body, auth token and an optional list key. send() builds a JsonObjectRequest
 * that adds a Token authorization header when a token is set, and queues it on the client's
 * request queue. On success it first stores the page's next_url under the list key, then calls the
 * success listener, then marks the scroll listener loaded. On failure it calls the error listener
 * and also marks the scroll listener loaded. Every other sending method ends in send() or
 * send(EndlessScrollListener).
 */
package com.velberia.dogether.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velberia.dogether.utils.EndlessScrollListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * One request to the backend, built by an ApiClient request method and queued by any of its
 * terminal calls. A list request remembers the page's next_url under its list key, so the
 * matching next-page method of ApiClient can ask for it.
 */
public class ApiRequest {

    private final ApiClient client;
    private final int method;
    private final String url;
    private final JSONObject body;
    private final String token;
    /**
     * Null for a request that is not a list page; when set, it names the list whose next_url is
     * stored, and it is the Volley tag.
     */
    private final String listKey;
    /**
     * Not final so that setResponseListener can replace it; the callback reads this field when the
     * response arrives.
     */
    private Response.Listener<JSONObject> listener;
    private final Response.ErrorListener errorListener;
    /**
     * Set only through send(EndlessScrollListener); while it is null, no paging callback runs.
     */
    private EndlessScrollListener scrollListener;

    ApiRequest(ApiClient client, int method, String url, JSONObject body, String token, String listKey,
               Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this.client = client;
        this.method = method;
        this.url = url;
        this.body = body;
        this.token = token;
        this.listKey = listKey;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    /**
     * Returns this for chaining. The callback reads the field at response time, so a listener set
     * any time before the answer comes is the one that gets called.
     */
    public ApiRequest setResponseListener(Response.Listener<JSONObject> listener) {
        this.listener = listener;
        return this;
    }

    public void send() {
        // A next page with no stored next_url is past the end of the list: nothing to fetch.
        if (url == null) {
            return;
        }
        JsonObjectRequest request = new JsonObjectRequest(method, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (listKey != null) {
                    // isNull is true both for a missing key and for a JSON null, so a last page
                    // stores null and the next-page request then returns early in send(). For
                    // example, "next_url": null leads to a stored null, and the next send does
                    // nothing. The URL is stored before the listener runs, so a listener that asks
                    // for the next page sees the new one.
                    client.setNextUrl(listKey, response.isNull("next_url") ? null : response.optString("next_url", null));
                }
                if (listener != null) {
                    listener.onResponse(response);
                }
                if (scrollListener != null) {
                    // Done on both the success and error paths, so the scroll listener can load
                    // again after a page either comes back or fails.
                    scrollListener.setLoaded();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorListener != null) {
                    errorListener.onErrorResponse(error);
                }
                if (scrollListener != null) {
                    scrollListener.setLoaded();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // A new map is built for each call; with no token the request goes out without an
                // Authorization header.
                Map<String, String> headers = new HashMap<>();
                if (token != null) {
                    headers.put("Authorization", "Token " + token);
                }
                return headers;
            }
        };
        // All pages of one list share this Volley tag; for a request with no list key the tag is
        // null.
        request.setTag(listKey);
        client.getRequestQueue().add(request);
    }

    public void execute() { send(); }

    public void enqueue() { send(); }

    /** Sends the page, and lets the list's scroll listener ask for the next one once it has come back. */
    public void send(EndlessScrollListener scrollListener) {
        // Stored before send() so that the callbacks send() creates can find it when the response
        // comes.
        this.scrollListener = scrollListener;
        send();
    }

    public void execute(EndlessScrollListener scrollListener) { send(scrollListener); }

    public void executeWith(EndlessScrollListener scrollListener) { send(scrollListener); }

    public void sendPaged(EndlessScrollListener scrollListener) { send(scrollListener); }

    public void sendWithPaging(EndlessScrollListener scrollListener) { send(scrollListener); }

    public void enqueue(EndlessScrollListener scrollListener) { send(scrollListener); }

    public void enqueueWith(EndlessScrollListener scrollListener) { send(scrollListener); }

    public void submit(EndlessScrollListener scrollListener) { send(scrollListener); }

    public void attachScrollListener(EndlessScrollListener scrollListener) { send(scrollListener); }

    public void setScrollListener(EndlessScrollListener scrollListener) { send(scrollListener); }

    public void setPaginationListener(EndlessScrollListener scrollListener) { send(scrollListener); }

    public void setTag(EndlessScrollListener scrollListener) { send(scrollListener); }
}
