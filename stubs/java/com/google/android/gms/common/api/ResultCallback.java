/*
 * Stand-in for Google Play services' ResultCallback (an outside service): told the result.
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
