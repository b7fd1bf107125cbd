/*
 * Stand-in for TedPermission's PermissionListener (gun0912.ted:tedpermission), which the registry
 * does not serve: told whether every asked permission is granted, or which ones are not.
 */
package com.gun0912.tedpermission;

import java.util.ArrayList;

public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
