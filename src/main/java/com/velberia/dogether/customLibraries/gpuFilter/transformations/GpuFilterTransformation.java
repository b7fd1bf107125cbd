package com.velberia.dogether.customLibraries.gpuFilter.transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.velberia.dogether.customLibraries.gpuFilter.GPUFilter;

/**
 * Runs each image Glide loads through a GPUFilter (the plain filter, which keeps the image as it
 * is).
 */
public class GpuFilterTransformation extends BitmapTransformation {

    private final GPUFilter filter = new GPUFilter();

    public GpuFilterTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return filter.apply(toTransform);
    }

    @Override
    public String getId() {
        return "GpuFilterTransformation(" + filter.getClass().getName() + ")";
    }
}
