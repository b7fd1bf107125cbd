/*
 * Draws a translucent circle that grows from the touch point over the children of this layout. A
 * touch-down records the point and the start time, then invalidates. Each dispatchDraw paints the
 * circle at a radius scaled by the elapsed time and asks for another redraw, so the drawing
 * repeats until the time runs out.
 */
package com.velberia.dogether.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A container that is clicked as a button and draws a ripple spreading from where it was touched.
 */
public class RippleView extends RelativeLayout {

    /**
     * The ripple's length in milliseconds; the radius reaches its full size after this time.
     */
    private static final int RIPPLE_DURATION = 300;

    private final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float rippleX;
    private float rippleY;
    /**
     * -1 means no ripple is running; otherwise it holds the System.currentTimeMillis() of the last
     * touch-down.
     */
    private long rippleStart = -1;

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        setClickable(true);
        ripplePaint.setColor(0x33FFFFFF);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            rippleX = event.getX();
            rippleY = event.getY();
            rippleStart = System.currentTimeMillis();
            invalidate();
        }
        // The event still goes to RelativeLayout, so the view's clicks fire as usual.
        return super.onTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (rippleStart < 0) {
            return;
        }
        // For example, 150 ms after a touch on a 200x100 view, progress is 0.5 and the radius is
        // 100.
        float progress = (System.currentTimeMillis() - rippleStart) / (float) RIPPLE_DURATION;
        if (progress >= 1) {
            // Once the time is up, the ripple is reset and no circle is drawn.
            rippleStart = -1;
            return;
        }
        canvas.drawCircle(rippleX, rippleY, Math.max(getWidth(), getHeight()) * progress, ripplePaint);
        // Asks for the next frame, so the circle keeps growing with no further touches.
        postInvalidate();
    }
}
