/*
 * Stand-in for Google Places' PlaceLikelihoodBuffer (an outside service's model): the places the device may be at, likeliest first,
 * with the request's status.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.List;

public final class PlaceLikelihoodBuffer extends PlacesBuffer<PlaceLikelihood> {

    PlaceLikelihoodBuffer(Status status, List<PlaceLikelihood> items) {
        super(status, items);
    }
}
