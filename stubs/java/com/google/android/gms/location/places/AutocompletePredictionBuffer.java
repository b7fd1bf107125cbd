/*
 * Stand-in for Google Places' AutocompletePredictionBuffer (an outside service's model): the predictions an autocomplete request answered,
 * with the request's status.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.List;

public final class AutocompletePredictionBuffer extends PlacesBuffer<AutocompletePrediction> {

    AutocompletePredictionBuffer(Status status, List<AutocompletePrediction> items) {
        super(status, items);
    }
}
