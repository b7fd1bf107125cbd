package com.velberia.dogether;

import static com.velberia.dogether.TestSupport.idle;
import static com.velberia.dogether.TestSupport.waitFor;
import static com.velberia.dogether.TestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.velberia.dogether.dogetherHome.fragments.CreateCalendarEventFragment;

import org.robolectric.RuntimeEnvironment;

/** The calendar prompt (CreateCalendarEventFragment's sheet) as a user answers it: add, then pick a Google account in the chooser or cancel it. */
public final class CalendarPrompt {

    private CalendarPrompt() {
    }

    /** The sheet a screen shows in these fragments, once it shows. */
    public static Fragment shown(final FragmentManager fragments) throws Exception {
        final Fragment[] sheet = new Fragment[1];
        waitFor(50, () -> {
            for (Fragment f : fragments.getFragments()) {
                if (f instanceof CreateCalendarEventFragment && f.getView() != null) {
                    sheet[0] = f;
                }
            }
            return sheet[0] != null;
        });
        return sheet[0];
    }

    /** Taps "Add to calendar"; the account chooser opens, and the user picks this account of the device (null: cancels). */
    public static void add(Activity host, Fragment sheet, String account) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        withText(sheet.getView(), "Add to calendar").performClick();
        idle();
        Intent chooser = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.common.account.CHOOSE_ACCOUNT", chooser.getAction());
        if (account == null) {
            shadowOf(host).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        } else {
            shadowOf(AccountManager.get(app)).addAccount(new Account(account, "com.google"));
            shadowOf(host).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
        }
        idle();
    }
}
