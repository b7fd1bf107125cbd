/*
 * Fetches a GCM registration token on the IntentService worker thread, stores it through
 * SessionManager and reports the outcome by local broadcast. Success sends registrationComplete.
 * Failure first clears the stored token and marks it as not sent to the server, then sends
 * registrationError carrying the exception message.
 */
package com.velberia.dogether.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.iid.InstanceID;
import com.velberia.dogether.utils.SessionManager;

public class GCMIntentService extends IntentService {

    public GCMIntentService() {
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        InstanceID instanceID = InstanceID.getInstance(this);
        String token = null;
        try {
            token = instanceID.getToken("YOUR_GCM_SENDER_ID", "GCM", null);
            SessionManager.getInstance(getApplicationContext()).setGcmToken(token);
        } catch (Exception e) {
            e.printStackTrace();
            SessionManager.getInstance(getApplicationContext()).setGcmToken(null);
            SessionManager.getInstance(getApplicationContext()).setTokenSentToServer(false);
            Intent registrationComplete = new Intent("registrationError");
            registrationComplete.putExtra("error_message", e.getMessage());
            LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
            return;
        }

        // Sent only after the token is stored, so receivers can read it from SessionManager.
        Intent registrationComplete = new Intent("registrationComplete");
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
