/*
 * Stand-in for Google Places' PlaceFilter (an outside service): the app passes none.
 */
package com.google.android.gms.location.places;

public final class PlaceFilter {

    private PlaceFilter() {
    }
}
