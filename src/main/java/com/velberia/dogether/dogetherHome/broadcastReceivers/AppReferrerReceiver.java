/*
 * Stores an install referrer and reports it to Mixpanel when a broadcast arrives. The referrer
 * extra is saved through SessionManager only when the intent's URI string contains "clickid" or
 * "patner_name", while the Mixpanel event is sent for every broadcast.
 */
package com.velberia.dogether.dogetherHome.broadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velberia.dogether.utils.SessionManager;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.HashMap;

public class AppReferrerReceiver extends BroadcastReceiver
{
    MixpanelAPI mixpanel;

    @Override public void onReceive(Context context, Intent intent)
    {
        if (intent.toURI().contains("clickid") || intent.toURI().contains("patner_name"))
        {
            SessionManager.getInstance(context).setReferrer(intent.getExtras().getString("referrer"));
        }
        mixpanel = MixpanelAPI.getInstance(context, "prod".equals("prod") ? "YOUR_MIXPANEL_PROD_TOKEN" : "YOUR_MIXPANEL_DEV_TOKEN");
        HashMap<String, Object> properties = new HashMap<>();
        // Falls back to "not_found" when the extras hold no referrer string.
        properties.put("Uri", intent.getExtras().getString("referrer", "not_found"));
        mixpanel.trackMap("AppReferer received", properties);
    }
}
