package com.velberia.dogether.dogetherHome.activities;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.Response;
import com.velberia.dogether.customLibraries.loading.LoadingDialog;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.network.ApiClient;
import com.velberia.dogether.signUp.activities.IntroScreenActivity;
import com.velberia.dogether.signUp.activities.LoginActivity;
import com.velberia.dogether.utils.SessionManager;

import org.greenrobot.greendao.AbstractDao;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.TimerTask;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The base of the app's screens: the default font, and the check that a user is logged in.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * The data sync that syncData started and that has not finished; a screen that reloads the
     * same data by itself cancels it.
     */
    public TimerTask pendingRequest = new TimerTask() {
        @Override
        public void run() {
        }
    };

    private LoadingDialog progressDialog;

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

    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
        }
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showLoader() {
        showProgressDialog();
    }

    public void hideLoader() {
        hideProgressDialog();
    }

    /**
     * Brings the local cache up to date after the app was away longer than the session timeout:
     * the signed-in user's profile is fetched again and stored, and the notifications and chats
     * are reloaded.
     */
    public void syncData() {
        pendingRequest.cancel();
        final boolean[] cancelled = new boolean[1];
        pendingRequest = new TimerTask() {
            @Override
            public void run() {
                sendBroadcast(new Intent("update_notifications"));
                sendBroadcast(new Intent("refresh_inbox_chats"));
            }

            @Override
            public boolean cancel() {
                cancelled[0] = true;
                return super.cancel();
            }
        };
        final TimerTask sync = pendingRequest;
        final DaoSession daoSession = daoSession();
        long userId = Long.parseLong(SessionManager.getInstance(this).getUserId());
        ApiClient.getInstance().with(this).getApi().getUser(userId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (cancelled[0]) {
                    return;
                }
                try {
                    daoSession.getUserDao().insertOrReplace(UserParser.parseUser(response.getJSONObject("user")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sync.run();
                sync.cancel();
            }
        }, null).execute();
    }

    /** Tells the screens that show notifications to load them again (the badge and the list). */
    public void refreshNotifications() {
        sendBroadcast(new Intent("update_notifications"));
    }

    /** Drops what the signed-out user left: the pending sync and every cached row. */
    public void onLogout() {
        pendingRequest.cancel();
        hideProgressDialog();
        DaoSession daoSession = daoSession();
        for (AbstractDao<?, ?> dao : daoSession.getAllDaos()) {
            dao.deleteAll();
        }
        daoSession.clear();
    }

    private DaoSession daoSession() {
        return ((DogetherApplication) getApplication()).getAppComponent().daoSession();
    }
}
