/*
 * Stand-in for Google Places' PlaceLikelihood (an outside service's model): a place the device
 * may be at.
 */
package com.google.android.gms.location.places;

public final class PlaceLikelihood {

    private final Place place;

    PlaceLikelihood(Place place) {
        this.place = place;
    }

    public Place getPlace() {
        return place;
    }
}
