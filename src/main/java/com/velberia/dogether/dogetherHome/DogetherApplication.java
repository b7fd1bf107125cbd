package com.velberia.dogether.dogetherHome;

import android.app.Application;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

import com.velberia.dogether.R;

/**
 * The application: sets the default font and holds the dependency component that screens,
 * adapters and services inject themselves from.
 */
public class DogetherApplication extends Application {

    private AppComponent appComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/openSansRegular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        initComponent();
    }

    /** Builds the component once; later calls keep the one there is. */
    public void initComponent() {
        if (appComponent == null) {
            appComponent = DaggerAppComponent.builder().appModule(new AppModule(this)).build();
        }
    }

    /** Builds a new component, so that the session and the current user are read again. */
    public void resetSession() {
        appComponent = null;
        initComponent();
    }

    public AppComponent getAppComponent() {
        initComponent();
        return appComponent;
    }
}
