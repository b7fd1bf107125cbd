/*
 * When Instance ID reports a token refresh, starts GCMIntentService to fetch and store a new
 * registration token.
 */
package com.velberia.dogether.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {
    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, GCMIntentService.class);
        startService(intent);
    }
}
