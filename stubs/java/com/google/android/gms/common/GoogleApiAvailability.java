/*
 * Stand-in for Google Play services' GoogleApiAvailability (an outside service): the dialog that
 * tells the user about a Play services error code.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** Asked by the analytics library: Play services are not on this machine (SERVICE_MISSING, 1). */
    public int isGooglePlayServicesAvailable(Context context) {
        return 1;
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
