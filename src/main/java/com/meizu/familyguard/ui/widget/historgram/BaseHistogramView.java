/*
 * A custom View that draws one bar per value and lets the user press a bar and slide the press
 * across bars. setValues builds the bars through the BarFactory, with the range and minimum height
 * taken from the DisplayPolicy. The HistogramMeasurer then sizes the view in onMeasure and is run
 * again in onLayout, and onDraw paints each bar. A bar is pressed only after a short hold posted
 * on the handler. The press then follows the nearest non-empty bar as the finger moves, and each
 * change is reported to the listener by index.
 */
package com.meizu.familyguard.ui.widget.historgram;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

public class BaseHistogramView extends View {

    private BarFactory factory;
    private DisplayPolicy displayPolicy;
    private HistogramMeasurer measurer;
    private HistogramBar[] bars;
    private long[] values;
    private OnPressedBarChangedListener pressListener;
    private VelocityTracker velocityTracker;
    /**
     * Reused across gestures; its touchX is overwritten on each ACTION_DOWN before it is posted.
     */
    private PressRunnable pressRunnable;
    /**
     * The bar currently in pressed state, or null; the listener receives its index in bars, or -1
     * when no bar is pressed.
     */
    private HistogramBar pressedBar;
    /**
     * Set when the delayed press fires; until then ACTION_MOVE events are not consumed.
     */
    private boolean longPressed;
    /**
     * Becomes true on the first successful setValues and is never reset; drawing, layout,
     * measuring and touch all do nothing before that.
     */
    private boolean hasValues;
    /**
     * Created with the view, so it posts to the looper of the thread that constructed it.
     */
    private Handler handler = new Handler();
    /**
     * Added to the measured height only; bar positions are not shifted by it here.
     */
    private int barsMarginTop = 0;

    /**
     * Runs after the hold delay from ACTION_DOWN and presses the bar nearest the down position,
     * using the same steps ACTION_MOVE uses.
     */
    private class PressRunnable implements Runnable {

        public int touchX;

        @Override
        public void run() {
            longPressed = true;
            HistogramBar bar = findNearestBar(touchX, bars);
            // Bars with no positive value are never pressed.
            if (bar.getValue() <= 0) {
                return;
            }
            if (bar == pressedBar) {
                return;
            }
            if (pressedBar != null) {
                // An empty state set removes the pressed look; only that bar's rect is
                // invalidated.
                pressedBar.setState(new int[]{});
                invalidate(pressedBar.getBarRect());
            }
            bar.setState(new int[]{android.R.attr.state_pressed});
            // indexOf gives -1 when nothing was pressed before, so the first press reports (-1,
            // n).
            int oldIndex = indexOf(pressedBar, bars);
            int newIndex = indexOf(bar, bars);
            if (oldIndex != newIndex && pressListener != null) {
                pressListener.onPressedBarChanged(oldIndex, newIndex);
            }
            pressedBar = bar;
        }
    }

    /**
     * Matches by reference, not equals, and returns -1 for a null item, a null or empty array, or
     * no match.
     */
    private static <T> int indexOf(T bar, T[] bars) {
        if (bar == null || bars == null || bars.length == 0) {
            return -1;
        }

        for (int i = 0; i < bars.length; i++) {
            if (bars[i] == bar) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Uses two passes. The first finds the smallest horizontal distance from x to the center of
     * any non-null, non-zero bar slot; the second returns the first such bar at that distance, so
     * ties go to the lower index. With slots centered at 50 and 150 and x = 100, both are 50 away
     * and the bar at 50 wins.
     */
    private static HistogramBar findNearestBar(int x, HistogramBar[] bars) {
        int minDistance = Integer.MAX_VALUE;
        for (HistogramBar bar : bars) {
            if (bar == null) {
                continue;
            }
            if (bar.getValue() == 0) {
                continue;
            }
            minDistance = Math.min(minDistance, Math.abs(bar.getSlotBounds().centerX() - x));
        }
        for (HistogramBar bar : bars) {
            if (bar == null) {
                continue;
            }
            if (bar.getValue() == 0) {
                continue;
            }
            if (Math.abs(bar.getSlotBounds().centerX() - x) <= minDistance) {
                return bar;
            }
        }
        // Fallback when no bar has a non-zero value.
        return bars[0];
    }

    public int getBarsMarginTop() {
        return barsMarginTop;
    }

    public DisplayPolicy getDisplayPolicy() {
        return displayPolicy;
    }

    public BarFactory getFactory() {
        return factory;
    }

    protected HistogramBar[] getHistogramBars() {
        return bars;
    }

    public HistogramMeasurer getLayoutManager() {
        return measurer;
    }

    /**
     * Clears the press from outside the touch flow and reports (old index, -1). A pressed bar that
     * is no longer in bars, for example after setValues has replaced them, is cleared without a
     * callback.
     */
    public void clearPressedBar() {
        if (pressedBar != null) {
            pressedBar.setState(new int[]{});
            invalidate(pressedBar.getBarRect());

            int oldIndex = indexOf(pressedBar, bars);
            int newIndex = indexOf(null, bars);
            if (oldIndex != newIndex) {
                if (pressListener != null) {
                    pressListener.onPressedBarChanged(oldIndex, newIndex);
                }
            }
            pressedBar = null;
        }
    }

    public void setBarsMarginTop(int barsMarginTop) {
        this.barsMarginTop = barsMarginTop;
    }

    public void setDisplayPolicy(DisplayPolicy displayPolicy) {
        this.displayPolicy = displayPolicy;
    }

    public void setFactory(BarFactory factory) {
        this.factory = factory;
    }

    public void setLayoutManager(HistogramMeasurer measurer) {
        this.measurer = measurer;
    }

    public void setOnPressedHistogramBarChangedListener(OnPressedBarChangedListener listener) {
        this.pressListener = listener;
    }

    /**
     * Ignores null or empty input, and also returns with no change when the factory, measurer or
     * policy is missing, so those setters must run first.
     */
    public void setValues(long... values) {
        if (values == null) {
            return;
        }
        int length = values.length;
        if (length == 0) {
            return;
        }
        if (factory != null && measurer != null) {
            DisplayPolicy displayPolicy = this.displayPolicy;
            if (displayPolicy == null) {
                return;
            }

            this.values = values;
            long minValue = displayPolicy.getMinValue(values);
            long maxValue = displayPolicy.getMaxValue(values);
            int minHeight = displayPolicy.getMinBarHeight(getContext());
            // New bars replace the old ones on every call. Each bar is built with the policy's max
            // before its value is set, because setValue clamps against that max.
            bars = factory.createBars(getContext(), values.length, maxValue, minValue, minHeight);
            for (int i = 0; i < length; i++) {
                // The rect computed here uses the bar's current slot bounds, which start out
                // empty.
                bars[i].setValue(values[i]);
            }
            hasValues = true;
            // requestLayout leads to onMeasure and onLayout, where the measurer runs on the new
            // bars; postInvalidate schedules a redraw and may be called off the UI thread.
            requestLayout();
            postInvalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any pending press runnable so it cannot fire after the view is detached.
        handler.removeCallbacksAndMessages(null);
        longPressed = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!hasValues) {
            return;
        }

        // Each bar draws its wrapped drawable within the bar rect it last applied.
        for (HistogramBar bar : bars) {
            bar.draw(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!hasValues) {
            return;
        }

        // The measurer runs again once the final frame is known; its returned size is not used
        // here.
        measurer.measure(this, bars);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (!hasValues) {
            return;
        }

        if (measurer == null) {
            return;
        }

        int[] measuredSize = measurer.measure(this, bars);
        // The measurer's size excludes padding, so padding is added here, plus barsMarginTop on
        // the height only. For example, 300x200 from the measurer with 16px padding on every side
        // and a 10px margin gives 332x242 before resolveSize applies the parent's constraints.
        int width = measuredSize[0] + getPaddingStart() + getPaddingEnd();
        int height = measuredSize[1] + getPaddingTop() + getPaddingBottom() + barsMarginTop;

        int measuredWidth = resolveSize(width, widthMeasureSpec);
        int measuredHeight = resolveSize(height, heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasValues) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                velocityTracker = VelocityTracker.obtain();
                if (pressRunnable == null) {
                    pressRunnable = new PressRunnable();
                }
                // Only x is kept; the bar is chosen by horizontal distance alone.
                pressRunnable.touchX = (int) event.getX();
                // a bar is only pressed after the finger has rested for a moment
                handler.postDelayed(pressRunnable, 80);
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
                velocityTracker.clear();
                velocityTracker.recycle();
                // Cancels the pending press if the finger lifts before the delay, so a quick tap
                // never presses a bar.
                handler.removeCallbacks(pressRunnable);
                if (pressedBar != null) {
                    pressedBar.setState(new int[]{});
                    invalidate(pressedBar.getBarRect());
                    // Reports (old index, -1) so the listener sees the press end.
                    int oldIndex = indexOf(pressedBar, bars);
                    int newIndex = indexOf(null, bars);
                    if (oldIndex != newIndex) {
                        if (pressListener != null) {
                            pressListener.onPressedBarChanged(oldIndex, newIndex);
                        }
                    }
                    pressedBar = null;
                }
                longPressed = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(1000);
                Math.abs(velocityTracker.getYVelocity());
                // Until the hold delay has passed, moves are not consumed and nothing is pressed.
                if (!longPressed) {
                    return false;
                }
                int touchX = (int) event.getX();
                HistogramBar bar = findNearestBar(touchX, bars);
                // A zero or negative bar is skipped, and the press stays on its current bar.
                if (bar.getValue() <= 0) {
                    return true;
                }
                if (bar == pressedBar) {
                    return true;
                }
                if (pressedBar != null) {
                    pressedBar.setState(new int[]{});
                    invalidate(pressedBar.getBarRect());
                }
                bar.setState(new int[]{android.R.attr.state_pressed});
                int oldIndex = indexOf(pressedBar, bars);
                int newIndex = indexOf(bar, bars);
                if (oldIndex != newIndex) {
                    if (pressListener != null) {
                        pressListener.onPressedBarChanged(oldIndex, newIndex);
                    }
                }
                pressedBar = bar;

                return true;
            default:
                return false;
        }
    }

    public BaseHistogramView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
