/*
 * Stand-in for the Facebook SDK's ShareDialog (Facebook sharing is an outside service, not
 * rebuilt): there is no Facebook to share to, so show() only writes the shared action to the
 * local log.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.ShareOpenGraphContent;

public class ShareDialog {

    public static void show(Activity activity, ShareOpenGraphContent content) {
        Log.d("ShareDialog", "not shared (no Facebook here): " + content.getAction().getActionType());
    }
}
