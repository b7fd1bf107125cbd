/*
 * Stand-in for Google Play services' PendingResult (an outside service): a result that the
 * stand-in APIs set once it is known and that reaches the callback on the main thread.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private R result;
    private ResultCallback<? super R> callback;

    public void setResultCallback(ResultCallback<? super R> callback) {
        synchronized (this) {
            this.callback = callback;
            if (result == null) {
                return;
            }
        }
        deliver();
    }

    /** Called by the stand-in APIs, from any thread, when the result is known. */
    public void setResult(R result) {
        synchronized (this) {
            this.result = result;
            if (callback == null) {
                return;
            }
        }
        deliver();
    }

    private void deliver() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
