/*
 * Stand-in for Answers (com.crashlytics.sdk.android:answers), an analytics service the registry
 * does not serve. It sends nothing off the machine: logged events only go to the local log.
 */
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.d("Answers", event.toString());
    }
}
