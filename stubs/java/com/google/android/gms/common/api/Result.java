/*
 * Stand-in for Google Play services' Result (an outside service): what a PendingResult delivers.
 */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
