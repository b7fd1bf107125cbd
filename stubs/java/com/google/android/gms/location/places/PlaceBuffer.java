/*
 * Stand-in for Google Places' PlaceBuffer (an outside service's model): the places a details request answered,
 * with the request's status. Its items stay readable after release().
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.List;

public final class PlaceBuffer implements Result {

    private final Status status;
    private final List<Place> items;

    PlaceBuffer(Status status, List<Place> items) {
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

    public Place get(int position) {
        return items.get(position);
    }

    public void release() {
    }
}
