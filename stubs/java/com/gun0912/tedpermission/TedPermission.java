/*
 * Stand-in for TedPermission (gun0912.ted:tedpermission), which the registry does not serve.
 * check() asks Android's own permission state (ContextCompat.checkSelfPermission) for each asked
 * permission and then, on the main thread, calls the listener's onPermissionGranted when all are
 * held, else shows the denied message and calls onPermissionDenied with the ones missing.
 */
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.ArrayList;

public class TedPermission {

    private final Context context;
    private PermissionListener listener;
    private String deniedMessage;
    private String[] permissions = new String[0];

    public TedPermission(Context context) {
        this.context = context;
    }

    public TedPermission setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public TedPermission setDeniedMessage(String deniedMessage) {
        this.deniedMessage = deniedMessage;
        return this;
    }

    public TedPermission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void check() {
        final ArrayList<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (denied.isEmpty()) {
                    listener.onPermissionGranted();
                } else {
                    if (deniedMessage != null) {
                        Toast.makeText(context, deniedMessage, Toast.LENGTH_LONG).show();
                    }
                    listener.onPermissionDenied(denied);
                }
            }
        });
    }
}
