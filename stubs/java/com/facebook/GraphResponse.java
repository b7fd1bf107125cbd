/*
 * Stand-in for the Facebook SDK's GraphResponse (Facebook's Graph API is an outside service):
 * the JSON a stand-in Graph request answered with.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }
}
