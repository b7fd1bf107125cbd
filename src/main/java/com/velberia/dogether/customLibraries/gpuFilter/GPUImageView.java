package com.velberia.dogether.customLibraries.gpuFilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows an image through a GPUFilter. Its FilterRenderer (getGPUImage) holds the image, filter and
 * rotation; setting an image or a rotation redraws, setting a filter waits for requestRender.
 */
public class GPUImageView extends FrameLayout {

    /** Longest side a file is decoded to, which keeps large camera pictures in memory bounds. */
    private static final int MAX_IMAGE_SIZE = 2048;

    private final ImageView imageView;
    private final FilterRenderer renderer;
    private float ratio = 0f;

    public GPUImageView(Context context) {
        this(context, null);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        renderer = new FilterRenderer(context);
        renderer.setTarget(imageView);
    }

    /**
     * Width divided by height. The view then measures to the largest size of that shape that fits.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio > 0f) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int newWidth;
            int newHeight;
            if (height == 0 || width / ratio <= height) {
                newWidth = width;
                newHeight = Math.round(width / ratio);
            } else {
                newHeight = height;
                newWidth = Math.round(height * ratio);
            }
            super.onMeasure(MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setImage(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_IMAGE_SIZE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        setImage(BitmapFactory.decodeFile(file.getAbsolutePath(), options));
    }

    public void setImage(Bitmap bitmap) {
        renderer.setImage(bitmap);
        renderer.requestRender();
    }

    public void setFilter(GPUFilter filter) {
        renderer.setFilter(filter);
    }

    public void setRotation(Rotation rotation) {
        renderer.setRotation(rotation);
        renderer.requestRender();
    }

    public void requestRender() {
        renderer.requestRender();
    }

    public FilterRenderer getGPUImage() {
        return renderer;
    }

    /**
     * Saves the filtered, rotated image as Pictures/folder/fileName and reports its path on the UI
     * thread.
     */
    public void saveToPictures(String folder, String fileName, final OnImageSavedListener listener) {
        renderer.saveImage(folder, fileName, new FilterRenderer.SaveCallback() {
            @Override
            public void onSaved(Uri uri) {
                listener.onImageSaved(uri.getPath());
            }
        });
    }

    public interface OnImageSavedListener {
        void onImageSaved(String path);
    }
}
