/*
 * Places the image through two matrices: baseMatrix fits the drawable centred in the padded area,
 * and zoomMatrix holds the user's scale and shift on top of it. Both are rebuilt in resetZoom,
 * which runs when a drawable is set through setImageDrawable and when the view changes size.
 * Pinches and double taps change the scale through zoomBy, and drags shift the image while it is
 * zoomed. Each change passes through applyMatrix, which combines the two matrices, pulls the image
 * back to the edges or the centre, and sets the result. canScrollHorizontally reports any part of
 * the image beyond the view, so a pager pages only once an edge is reached.
 */
package com.velberia.dogether.customLibraries.zoomView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that shows its image whole and centred, and lets the user zoom it with two
 * fingers or a double tap and move it around while zoomed. In a ViewPager, a zoomed image is
 * panned to its edge before the pager pages.
 */
public class ZoomageView extends ImageView {

    /**
     * Zoom is relative to the fitted size: 1 is fitted and 8 is eight times that.
     */
    private static final float MAX_ZOOM = 8f;
    private static final float DOUBLE_TAP_ZOOM = 3f;

    /** Fits the drawable into the view. */
    private final Matrix baseMatrix = new Matrix();
    /** The user's zoom and pan, on top of baseMatrix. */
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * A scratch array for reading matrix values, reused so gestures don't allocate.
     */
    private final float[] values = new float[9];
    private final RectF bounds = new RectF();

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public ZoomageView(Context context) {
        super(context);
        init(context);
    }

    public ZoomageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The superclass method is called because the override below ignores every call.
        super.setScaleType(ScaleType.MATRIX);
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
                // GestureDetector delivers the later scroll and double-tap events of a gesture
                // only if onDown returns true.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Drags are ignored during a pinch so both gestures don't move the image at once,
                // and there is nothing to pan while the image is not zoomed.
                if (isZoomed() && !scaleDetector.isInProgress()) {
                    // The distances are the previous position minus the current one, so they are
                    // negated to make the image follow the finger.
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (isZoomed()) {
                    // A reset brings the zoom back to 1, and applyMatrix centres the image again.
                    zoomMatrix.reset();
                    applyMatrix();
                } else {
                    zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                }
                return true;
            }
        });
        resetZoom();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // The view always places its image through its own matrix.
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    /** Shows the whole image centred, unzoomed. */
    private void resetZoom() {
        // setImageDrawable runs in ImageView's constructor, before the fields here exist.
        if (scaleDetector == null) return;
        baseMatrix.reset();
        zoomMatrix.reset();
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && viewWidth > 0 && viewHeight > 0) {
            baseMatrix.setRectToRect(
                    new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private float getZoom() {
        zoomMatrix.getValues(values);
        // zoomMatrix only ever receives equal x and y scales and shifts, so its x scale is the
        // zoom.
        return values[Matrix.MSCALE_X];
    }

    private boolean isZoomed() {
        // The margin above 1 keeps rounding errors from a pinch ending at 1 from counting as
        // zoomed.
        return getZoom() > 1.01f;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float zoom = getZoom();
        // At zoom 6 a factor of 2 gives a target of 8, so the scale applied is 8/6; a factor that
        // would go below 1 stops at 1.
        float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
        // Scaling by the ratio around the focus point keeps that point of the image under the
        // fingers.
        zoomMatrix.postScale(target / zoom, target / zoom, focusX, focusY);
        applyMatrix();
    }

    /** Keeps the image over the view: no gap at an edge while it is larger, centred while not. */
    private void applyMatrix() {
        computeBounds();
        float dx = keepInside(bounds.left, bounds.right, getWidth() - getPaddingLeft() - getPaddingRight());
        float dy = keepInside(bounds.top, bounds.bottom, getHeight() - getPaddingTop() - getPaddingBottom());
        if (dx != 0 || dy != 0) {
            zoomMatrix.postTranslate(dx, dy);
            // Recomputed so that drawMatrix includes the correction before it is set.
            computeBounds();
        }
        setImageMatrix(drawMatrix);
    }

    private void computeBounds() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        Drawable drawable = getDrawable();
        if (drawable == null) {
            bounds.setEmpty();
        } else {
            bounds.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(bounds);
        }
    }

    private static float keepInside(float start, float end, float size) {
        // An image that fits is centred: 300 wide starting at 20 in a 400-wide view gives (400 -
        // 300) / 2 - 20 = 30, moving its left edge to 50.
        if (end - start <= size) return (size - (end - start)) / 2 - start;
        // A larger image showing a gap on the left is pulled back to 0; a gap on the right is
        // closed by the next line.
        if (start > 0) return -start;
        if (end < size) return size - end;
        return 0;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        computeBounds();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        // The half-pixel margin absorbs rounding, so an image resting on its edge does not claim
        // it can still scroll.
        if (direction < 0) return bounds.left < -0.5f;
        return bounds.right > width + 0.5f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_POINTER_DOWN means a second finger has come down.
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN && getParent() != null) {
            // A pinch belongs to this view, not to a pager around it.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true keeps this view receiving the rest of each gesture.
        return true;
    }
}
