/*
 * Stand-in for the Facebook SDK's AppInviteDialog (Facebook's app invites are an outside service,
 * not rebuilt): there is no Facebook app or site here to show the invite, so canShow() answers
 * false and show() shows nothing.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {

    public static boolean canShow() {
        return false;
    }

    public static void show(Activity activity, AppInviteContent content) {
    }

    public static void show(Fragment fragment, AppInviteContent content) {
    }
}
