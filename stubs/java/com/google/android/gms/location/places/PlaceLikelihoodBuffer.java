/*
 * Stand-in for Google Places' PlaceLikelihoodBuffer (an outside service's model): the places the device may be at, likeliest first,
 * with the request's status. Its items stay readable after release().
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.List;

public final class PlaceLikelihoodBuffer implements Result {

    private final Status status;
    private final List<PlaceLikelihood> items;

    PlaceLikelihoodBuffer(Status status, List<PlaceLikelihood> items) {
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

    public PlaceLikelihood get(int position) {
        return items.get(position);
    }

    public void release() {
    }
}
