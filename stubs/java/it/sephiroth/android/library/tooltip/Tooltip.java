/*
 * Stand-in for sephiroth74's target tooltip (it.sephiroth.android.library.targettooltip), which
 * the registry does not serve. make() builds a TooltipView: show() puts a small popup with the
 * builder's text (styled by its style id) and an arrow next to the anchor, above or below it,
 * after the show delay; it closes on a touch as its ClosePolicy says (once the activate delay
 * has passed) or when the policy's timeout ends, and tells the Callback.
 */
package it.sephiroth.android.library.tooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public final class Tooltip {

    private Tooltip() {
    }

    public static TooltipView make(Context context, Builder builder) {
        return new TooltipPopup(context, builder);
    }

    public enum Gravity {
        TOP, BOTTOM
    }

    public static final class ClosePolicy {
        /** A touch inside the tooltip closes it and is consumed. */
        public static final ClosePolicy TOUCH_INSIDE_CONSUME = new ClosePolicy(true, false);
        /** Any touch, inside or outside the tooltip, closes it and is consumed. */
        public static final ClosePolicy TOUCH_ANYWHERE_CONSUME = new ClosePolicy(true, true);

        final boolean inside;
        final boolean outside;

        private ClosePolicy(boolean inside, boolean outside) {
            this.inside = inside;
            this.outside = outside;
        }
    }

    public interface Callback {
        void onTooltipClose(TooltipView tooltip, boolean fromUser, boolean containsTouch);

        void onTooltipFailed(TooltipView tooltip);

        void onTooltipShown(TooltipView tooltip);

        void onTooltipHidden(TooltipView tooltip);
    }

    public interface TooltipView {
        void show();

        boolean isShown();
    }

    public static final class Builder {
        final int id;
        View anchor;
        Gravity gravity = Gravity.BOTTOM;
        ClosePolicy closePolicy = ClosePolicy.TOUCH_ANYWHERE_CONSUME;
        long closeTimeout;
        long activateDelay;
        long showDelay;
        boolean fitToScreen = true;
        CharSequence text;
        int maxWidth;
        boolean withArrow = true;
        boolean withOverlay;
        Callback callback;
        int styleId;

        public Builder(int id) {
            this.id = id;
        }

        public Builder anchor(View anchor, Gravity gravity) {
            this.anchor = anchor;
            this.gravity = gravity;
            return this;
        }

        public Builder closePolicy(ClosePolicy policy, long timeout) {
            this.closePolicy = policy;
            this.closeTimeout = timeout;
            return this;
        }

        public Builder activateDelay(long delay) {
            this.activateDelay = delay;
            return this;
        }

        public Builder showDelay(long delay) {
            this.showDelay = delay;
            return this;
        }

        public Builder fitToScreen(boolean fitToScreen) {
            this.fitToScreen = fitToScreen;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder maxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder withArrow(boolean withArrow) {
            this.withArrow = withArrow;
            return this;
        }

        /** This stand-in draws no overlay on the anchor either way. */
        public Builder withOverlay(boolean withOverlay) {
            this.withOverlay = withOverlay;
            return this;
        }

        public Builder withCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public Builder withStyleId(int styleId) {
            this.styleId = styleId;
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    private static final class TooltipPopup implements TooltipView {
        private final Context context;
        private final Builder builder;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private PopupWindow popup;
        private long shownAt;

        TooltipPopup(Context context, Builder builder) {
            this.context = context;
            this.builder = builder;
        }

        @Override
        public void show() {
            if (popup != null) {
                return;
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showNow();
                }
            }, builder.showDelay);
        }

        @Override
        public boolean isShown() {
            return popup != null && popup.isShowing();
        }

        private void showNow() {
            View anchor = builder.anchor;
            if (anchor == null || anchor.getWindowToken() == null) {
                if (builder.callback != null) builder.callback.onTooltipFailed(this);
                return;
            }
            TextView textView = new TextView(context, null, 0, builder.styleId);
            textView.setText(builder.text);
            if (textView.getBackground() == null) {
                textView.setBackgroundColor(Color.DKGRAY);
                textView.setTextColor(Color.WHITE);
            }
            if (builder.maxWidth > 0) textView.setMaxWidth(builder.maxWidth);
            int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
            if (textView.getPaddingLeft() == 0) textView.setPadding(pad, pad, pad, pad);

            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            boolean below = builder.gravity == Gravity.BOTTOM;
            View arrow = builder.withArrow ? arrow(pad, below) : null;
            if (arrow != null && below) content.addView(arrow, new LinearLayout.LayoutParams(2 * pad, pad));
            content.addView(textView);
            if (arrow != null && !below) content.addView(arrow, new LinearLayout.LayoutParams(2 * pad, pad));

            popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setClippingEnabled(builder.fitToScreen);
            popup.setOutsideTouchable(builder.closePolicy.outside);
            popup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (SystemClock.uptimeMillis() - shownAt < builder.activateDelay) {
                        return false;
                    }
                    boolean inside = event.getAction() != MotionEvent.ACTION_OUTSIDE;
                    if (event.getAction() == MotionEvent.ACTION_DOWN && builder.closePolicy.inside && inside
                            || event.getAction() == MotionEvent.ACTION_OUTSIDE && builder.closePolicy.outside) {
                        close(true, inside);
                        return true;
                    }
                    return false;
                }
            });
            content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int yOffset = below ? 0 : -(anchor.getHeight() + content.getMeasuredHeight());
            popup.showAsDropDown(anchor, 0, yOffset);
            shownAt = SystemClock.uptimeMillis();
            if (builder.callback != null) builder.callback.onTooltipShown(this);
            if (builder.closeTimeout > 0) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        close(false, false);
                    }
                }, builder.closeTimeout);
            }
        }

        private void close(boolean fromUser, boolean containsTouch) {
            if (!isShown()) {
                return;
            }
            handler.removeCallbacksAndMessages(null);
            popup.dismiss();
            if (builder.callback != null) {
                builder.callback.onTooltipClose(this, fromUser, containsTouch);
                builder.callback.onTooltipHidden(this);
            }
        }

        /** A small triangle pointing at the anchor. */
        private View arrow(int size, boolean pointingUp) {
            Path path = new Path();
            if (pointingUp) {
                path.moveTo(0, size);
                path.lineTo(size, 0);
                path.lineTo(2 * size, size);
            } else {
                path.moveTo(0, 0);
                path.lineTo(size, size);
                path.lineTo(2 * size, 0);
            }
            path.close();
            ShapeDrawable drawable = new ShapeDrawable(new PathShape(path, 2 * size, size));
            drawable.getPaint().setColor(Color.DKGRAY);
            View view = new View(context);
            view.setBackground(drawable);
            return view;
        }
    }
}
