/*
 * Stand-in for what Google Places' result buffers share (an outside service's model): the items a request answered,
 * with the request's status. Its items stay readable after release().
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.List;

public abstract class PlacesBuffer<T> implements Result {

    private final Status status;
    private final List<T> items;

    PlacesBuffer(Status status, List<T> items) {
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

    public T get(int position) {
        return items.get(position);
    }

    public void release() {
    }
}
