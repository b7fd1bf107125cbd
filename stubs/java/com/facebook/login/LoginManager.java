/*
 * Stand-in for the Facebook SDK's LoginManager (Facebook sign-in is an outside service, not
 * rebuilt). A login answers the registered callback on the main thread as cancelled, unless a
 * test set the next answer with setNextResult or setNextError. A success makes its token and a
 * profile current; logOut clears them.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();
    private static LoginResult nextResult;
    private static FacebookException nextError;

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Test hook: the next login succeeds with this result (null: it is cancelled). */
    public static void setNextResult(LoginResult result) {
        nextResult = result;
        nextError = null;
    }

    /** Test hook: the next login fails with this error. */
    public static void setNextError(FacebookException error) {
        nextError = error;
        nextResult = null;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn();
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        logIn();
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private void logIn() {
        final FacebookCallback<LoginResult> target = callback;
        final LoginResult result = nextResult;
        final FacebookException error = nextError;
        nextResult = null;
        nextError = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    if (target != null) target.onError(error);
                } else if (result == null) {
                    if (target != null) target.onCancel();
                } else {
                    AccessToken.setCurrentAccessToken(result.getAccessToken());
                    if (result.getAccessToken() != null) {
                        Profile.setCurrentProfile(new Profile(result.getAccessToken().getUserId()));
                    }
                    if (target != null) target.onSuccess(result);
                }
            }
        });
    }
}
