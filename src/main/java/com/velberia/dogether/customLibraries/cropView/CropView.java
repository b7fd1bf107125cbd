package com.velberia.dogether.customLibraries.cropView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.velberia.dogether.createPost.listeners.ImageDownloadListener;

/**
 * Shows an image under a square crop frame. The user moves the image with one finger and zooms
 * it with two; the image always covers the frame. getCroppedBitmap returns the part of the image
 * inside the frame. Each load of setImageFile is reported to the ImageDownloadListener.
 */
public class CropView extends ImageView {

    /** Images are loaded no larger than this on either side. */
    private static final int MAX_IMAGE_SIZE = 2048;
    private static final float MAX_ZOOM = 8f;
    private static final int FRAME_MARGIN_DP = 16;

    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    private final RectF frame = new RectF();
    private final RectF bounds = new RectF();
    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Bitmap bitmap;
    private ImageDownloadListener imageDownloadListener;
    private SimpleTarget<Bitmap> loadTarget;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public CropView(Context context) {
        super(context);
        init(context);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        shadePaint.setColor(Color.argb(160, 0, 0, 0));
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!scaleDetector.isInProgress()) {
                    matrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }
        });
    }

    /** Told whether each setImageFile load succeeded. */
    public void setOnImageDownloadListener(ImageDownloadListener listener) {
        imageDownloadListener = listener;
    }

    /**
     * Loads the image at path, a file path or a URL, in the background and shows it under the
     * frame.
     */
    public void setImageFile(String path) {
        if (loadTarget != null) {
            setImageBitmap(null);
            bitmap = null;
            Glide.clear(loadTarget);
        }
        loadTarget = new SimpleTarget<Bitmap>(MAX_IMAGE_SIZE, MAX_IMAGE_SIZE) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                bitmap = resource;
                setImageBitmap(resource);
                resetImage();
                onImageLoaded(true);
            }

            @Override
            public void onLoadFailed(Exception e, android.graphics.drawable.Drawable errorDrawable) {
                onImageLoaded(false);
            }
        };
        // Large images are sampled down, never scaled up. The file at a path may be rewritten
        // between loads, so no cached copy is used.
        Glide.with(getContext())
                .load(path)
                .asBitmap()
                .atMost()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(loadTarget);
    }

    private void onImageLoaded(boolean success) {
        if (imageDownloadListener != null) imageDownloadListener.onImageDownloaded(success);
    }

    /** The part of the image inside the frame, at the image's own resolution. */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null || frame.isEmpty()) return null;
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) return null;
        RectF area = new RectF(frame);
        inverse.mapRect(area);
        int left = Math.max(0, Math.round(area.left));
        int top = Math.max(0, Math.round(area.top));
        int right = Math.min(bitmap.getWidth(), Math.round(area.right));
        int bottom = Math.min(bitmap.getHeight(), Math.round(area.bottom));
        if (right <= left || bottom <= top) return null;
        Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
        // The loaded bitmap goes back to Glide's pool with the view, so the crop never shares it.
        if (cropped == bitmap) {
            cropped = bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false);
        }
        return cropped;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float margin = FRAME_MARGIN_DP * getResources().getDisplayMetrics().density;
        float side = Math.max(0, Math.min(w, h) - 2 * margin);
        frame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
        resetImage();
    }

    /** The smallest scale at which the image covers the frame. */
    private float getCoverScale() {
        return Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
    }

    /** Covers the frame with the image, centred on it. */
    private void resetImage() {
        matrix.reset();
        if (bitmap != null && !frame.isEmpty()) {
            float scale = getCoverScale();
            matrix.postScale(scale, scale);
            matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2,
                    frame.centerY() - bitmap.getHeight() * scale / 2);
        }
        setImageMatrix(matrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        if (bitmap == null || frame.isEmpty()) return;
        matrix.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        float coverScale = getCoverScale();
        float target = Math.max(coverScale, Math.min(coverScale * MAX_ZOOM, scale * factor));
        matrix.postScale(target / scale, target / scale, focusX, focusY);
        applyMatrix();
    }

    /** Moves the image back so that it covers the frame, then shows it. */
    private void applyMatrix() {
        if (bitmap == null) return;
        bounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(bounds);
        float dx = 0;
        float dy = 0;
        if (bounds.left > frame.left) dx = frame.left - bounds.left;
        else if (bounds.right < frame.right) dx = frame.right - bounds.right;
        if (bounds.top > frame.top) dy = frame.top - bounds.top;
        else if (bounds.bottom < frame.bottom) dy = frame.bottom - bounds.bottom;
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frame.isEmpty()) return;
        // Shade outside the frame, then its border.
        canvas.drawRect(0, 0, getWidth(), frame.top, shadePaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, shadePaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, shadePaint);
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
