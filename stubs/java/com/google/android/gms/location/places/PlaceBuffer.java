/*
 * Stand-in for Google Places' PlaceBuffer (an outside service's model): the places a details request answered,
 * with the request's status.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.List;

public final class PlaceBuffer extends PlacesBuffer<Place> {

    PlaceBuffer(Status status, List<Place> items) {
        super(status, items);
    }
}
