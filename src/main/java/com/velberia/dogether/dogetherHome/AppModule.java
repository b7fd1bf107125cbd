package com.velberia.dogether.dogetherHome;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.velberia.dogether.hive.DaoMaster;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.User;
import com.velberia.dogether.utils.SessionManager;

import org.greenrobot.greendao.async.AsyncSession;
import org.greenrobot.greendao.database.Database;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * What the component hands out: the database session, the analytics client and the request queue.
 */
@Module
public class AppModule {

    private static final String DATABASE_NAME = "dogether-db";
    private static final String MIXPANEL_TOKEN = "prod".equals("prod") ? "YOUR_MIXPANEL_PROD_TOKEN" : "YOUR_MIXPANEL_DEV_TOKEN";

    private final Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    @Provides
    @Singleton
    DaoSession provideDaoSession() {
        return new DaoMaster(new DaoMaster.DevOpenHelper(application, DATABASE_NAME).getWritableDb()).newSession();
    }

    @Provides
    @Singleton
    Database provideDatabase(DaoSession daoSession) {
        return daoSession.getDatabase();
    }

    /** The logged-in user: the stored row for SessionManager's user id, or a bare one with that id. */
    @Provides
    User provideCurrentUser(DaoSession daoSession) {
        String userId = SessionManager.getInstance(application).getUserId();
        long id = userId == null ? 0 : Long.parseLong(userId);
        User user = daoSession.getUserDao().load(id);
        return user != null ? user : new User(id);
    }

    /** A session of its own for each class: each sets its own main-thread listener on it. */
    @Provides
    AsyncSession provideAsyncSession(DaoSession daoSession) {
        return daoSession.startAsyncSession();
    }

    @Provides
    @Singleton
    MixpanelAPI provideMixpanel() {
        return MixpanelAPI.getInstance(application, MIXPANEL_TOKEN);
    }

    @Provides
    @Singleton
    com.google.android.gms.analytics.Tracker provideTracker() {
        return com.google.android.gms.analytics.GoogleAnalytics.getInstance(application).newTracker("dogether");
    }

    @Provides
    @Singleton
    RequestQueue provideRequestQueue() {
        return Volley.newRequestQueue(application);
    }
}
