package com.velberia.dogether.dogetherHome.activities;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.velberia.dogether.signUp.activities.IntroScreenActivity;
import com.velberia.dogether.signUp.activities.LoginActivity;
import com.velberia.dogether.utils.SessionManager;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The base of the app's screens: the default font, and the check that a user is logged in.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Answers whether a user is logged in. When none is, it opens the intro slides on the first
     * launch, else the login screen, and finishes this screen.
     */
    public boolean isLoggedIn() {
        SessionManager sessionManager = SessionManager.getInstance(this);
        if (sessionManager.isLoggedIn()) {
            return true;
        }
        Class<?> next = sessionManager.isFirstTimeLaunch() ? IntroScreenActivity.class : LoginActivity.class;
        Intent intent = new Intent(this, next);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
        return false;
    }
}
