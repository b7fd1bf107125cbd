/*
 * Stand-in for the Facebook SDK's GraphRequest (Facebook's Graph API is an outside service). A
 * "me" request answers, on the main thread, with the user a test set through setMeForTest, cut
 * down to the requested "fields"; with none set it answers a null object.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    private static JSONObject me;

    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(GraphJSONObjectCallback callback) {
        this.callback = callback;
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    /** Test hook: the Graph user that "me" requests answer with (null: none). */
    public static void setMeForTest(JSONObject user) {
        me = user;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final JSONObject answer = answer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(answer, new GraphResponse(answer));
            }
        });
    }

    private JSONObject answer() {
        String fields = parameters.getString("fields");
        if (me == null || fields == null) {
            return me;
        }
        JSONObject answer = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                String name = field.trim();
                if (me.has(name)) {
                    answer.put(name, me.get(name));
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return answer;
    }
}
