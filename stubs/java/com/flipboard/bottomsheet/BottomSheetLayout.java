/*
 * Stand-in for Flipboard's bottomsheet library (com.flipboard:bottomsheet-core), which the
 * registry does not serve. A FrameLayout that keeps its layout children as the content and shows
 * one sheet view over them at the bottom, above a dim layer: peeked at the peek height when one is
 * set, dragged up to expand or down to dismiss; a tap on the dim layer dismisses the sheet.
 */
package com.flipboard.bottomsheet;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class BottomSheetLayout extends FrameLayout {

    /** Told when the sheet leaves the layout (used by commons.BottomSheetFragment). */
    public interface OnSheetDismissedListener {
        void onDismissed(BottomSheetLayout bottomSheetLayout);
    }

    private final List<OnSheetDismissedListener> dismissedListeners = new ArrayList<>();
    private final int touchSlop;
    private View dimView;
    private View sheetView;
    private float peekTranslation;
    private boolean peekOnDismiss;
    private boolean expanded;
    private float downY;
    private float downTranslation;
    private boolean dragging;

    public BottomSheetLayout(Context context) {
        this(context, null);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        // The sheet gets its resting translation on the next frame, once it has a height, and with
        // no animation here, unlike the library, which slides the sheet in.
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPeekSheetTranslation(float peekSheetTranslation) {
        peekTranslation = peekSheetTranslation;
    }

    public void setPeekOnDismiss(boolean peekOnDismiss) {
        this.peekOnDismiss = peekOnDismiss;
    }

    public boolean isSheetShowing() {
        return sheetView != null;
    }

    public void addOnSheetDismissedListener(OnSheetDismissedListener listener) {
        dismissedListeners.add(listener);
    }

    public void showWithSheetView(View sheet) {
        if (sheetView != null) {
            removeSheet();
        }
        dimView = new View(getContext());
        dimView.setBackgroundColor(Color.argb(100, 0, 0, 0));
        dimView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSheet();
            }
        });
        addView(dimView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        sheetView = sheet;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);
        addView(sheet, params);
        expanded = peekTranslation <= 0;
        sheet.post(new Runnable() {
            @Override
            public void run() {
                if (sheetView != null) {
                    sheetView.setTranslationY(restingTranslation());
                }
            }
        });
    }

    /** Goes back to the peek when peekOnDismiss is set and the sheet is expanded, else removes it. */
    public void dismissSheet() {
        if (sheetView == null) {
            return;
        }
        if (peekOnDismiss && expanded && peekTranslation > 0
                && peekTranslation < sheetView.getHeight()) {
            expanded = false;
            sheetView.animate().translationY(restingTranslation()).setDuration(200).start();
            return;
        }
        removeSheet();
    }

    /**
     * The sheet and the dim layer leave at once and the listeners are told right away, unlike the
     * library, which animates the sheet out before removing it.
     */
    private void removeSheet() {
        View sheet = sheetView;
        sheetView = null;
        removeView(sheet);
        removeView(dimView);
        dimView = null;
        for (OnSheetDismissedListener listener : new ArrayList<>(dismissedListeners)) {
            listener.onDismissed(this);
        }
    }

    /** The sheet's translation at rest: 0 when expanded, else what hides all but the peek. */
    private float restingTranslation() {
        if (expanded || sheetView == null) {
            return 0;
        }
        return Math.max(0, sheetView.getHeight() - peekTranslation);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (sheetView == null) {
            return super.onInterceptTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downTranslation = sheetView.getTranslationY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getY() - downY) > touchSlop && downY >= sheetView.getTop() + downTranslation) {
                    dragging = true;
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sheetView == null || !dragging) {
            return super.onTouchEvent(event);
        }
        float translation = Math.max(0, downTranslation + event.getY() - downY);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                sheetView.setTranslationY(translation);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                float peekRest = Math.max(0, sheetView.getHeight() - peekTranslation);
                if (translation < downTranslation) {
                    expanded = true;
                } else if (translation > peekRest + peekTranslation / 2 || peekTranslation <= 0) {
                    removeSheet();
                    return true;
                } else {
                    expanded = false;
                }
                sheetView.animate().translationY(restingTranslation()).setDuration(200).start();
                break;
        }
        return true;
    }
}
