/*
 * Stand-in for Google Places' AutocompletePredictionBuffer (an outside service's model): the predictions an autocomplete request answered,
 * with the request's status. Its items stay readable after release().
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.List;

public final class AutocompletePredictionBuffer implements Result {

    private final Status status;
    private final List<AutocompletePrediction> items;

    AutocompletePredictionBuffer(Status status, List<AutocompletePrediction> items) {
        this.status = status;
        this.items = items;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public int getCount() {
        return items.size();
    }

    public AutocompletePrediction get(int position) {
        return items.get(position);
    }

    public void release() {
    }
}
