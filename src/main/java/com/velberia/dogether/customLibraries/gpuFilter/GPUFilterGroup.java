/*
 * Chains filters: the source is first copied through the plain parent filter, then each list
 * filter draws the previous result.
 */
package com.velberia.dogether.customLibraries.gpuFilter;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies its filters one after another, in list order.
 */
public class GPUFilterGroup extends GPUFilter {

    private final List<GPUFilter> filters;

    public GPUFilterGroup(List<GPUFilter> filters) {
        this.filters = new ArrayList<>(filters);
    }

    @Override
    public Bitmap apply(Bitmap source) {
        // Implicit GPUFilter() has no matrix or vignette, so an empty list still returns a new
        // copy.
        Bitmap result = super.apply(source);
        for (GPUFilter filter : filters) {
            result = filter.apply(result);
        }
        return result;
    }
}
