/*
 * Wraps one PreferenceRecyclerView and lets the whole list be dragged past its ends, then springs
 * it back to zero. onSizeChanged reads the orientation from the list's LinearLayoutManager and
 * sets the limit to 30% of the height or width; until then every event passes through unchanged.
 * dispatchTouchEvent turns drags the list can no longer follow into a damped offset of this
 * layout. It cancels the list's gesture when over-scroll starts and sends a fresh DOWN when the
 * offset returns to zero. On release, a posted OverScroller runnable animates the offset back to
 * zero.
 */
package com.meizu.familyguard.ui.widget;

import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.animation.PathInterpolatorCompat;
import android.widget.OverScroller;

public class PreferneceOverScrollLayout extends FrameLayout {

    VerticalScroller verticalScroller;
    HorizontalScroller horizontalScroller;
    /**
     * This is -1 until onSizeChanged reads it from the list, and while it is -1 no over-scroll
     * handling runs.
     */
    private int orientation = -1;
    /**
     * Pointer position of the previous event on the active axis; each drag step is measured from
     * here.
     */
    int lastTouchX;
    int lastTouchY;
    /**
     * Minimum travel from the down point before an over-scroll may start; 0 turns the check off.
     */
    private int antiShakeValue = 0;
    private int downY = 0;
    private int downX = 0;
    private boolean scrollable = true;
    /**
     * Largest offset in pixels, and also the span over which outward drags are damped toward zero.
     */
    int maxOverScroll;
    private PreferenceRecyclerView recyclerView;
    /**
     * Set at DOWN from canOverScrollVertically. It is false when the gesture began within 50 px of
     * that end, or when the list cannot scroll, and only then may a drag over-scroll at that end.
     */
    private boolean canScrollForward = true;
    private boolean canScrollBackward = true;
    private boolean canScrollBackwardX = true;
    private boolean canScrollForwardX = true;
    /**
     * Slope test for starting an over-scroll: travel along the axis times this ratio must be at
     * least the cross-axis travel. Inflation sets it to 1, which means at least 45 degrees.
     */
    private float conflictRatio = 0;
    /**
     * Cubic curve from (0,0) to (1,1), used to turn the offset fraction into damping.
     */
    private TimeInterpolator interpolator = PathInterpolatorCompat.create(0.12f, 0.0f, 0.33f, 1.0f);
    /**
     * Set true in the constructor and never changed, so a true result from isAtEdge always blocks
     * starting an over-scroll.
     */
    private boolean interceptEnabled;

    /**
     * Animates the vertical offset back to zero. springBack starts the scroller, and run reposts
     * itself every animation frame, applying the scroller's position through overScrollBy until
     * the scroller finishes.
     */
    private class VerticalScroller implements Runnable {
        private final OverScroller scroller = new OverScroller(getContext());

        VerticalScroller() {
        }

        void stopScroll() {
            removeCallbacks(this);
            scroller.abortAnimation();
        }

        void springBack() {
            // With both bounds at 0, this returns false when the offset is already zero, so
            // nothing is posted.
            if (scroller.springBack(0, getScrollY(), 0, 0, 0, 0)) {
                invalidate();
                postOnAnimation(this);
            }
        }

        @Override
        public void run() {
            if (!scroller.computeScrollOffset()) {
                stopScroll();
                return;
            }
            int oldY = getScrollY();
            int y = scroller.getCurrY();
            // overScrollBy returns true when the step is clamped at the limit. If the step crosses
            // zero the animation stops; otherwise a new spring back starts from the clamped
            // position.
            if (overScrollBy(0, y - oldY, 0, oldY, 0, 0, 0, maxOverScroll, false)) {
                if ((oldY <= 0 && y > 0) || (oldY >= 0 && y < 0)) {
                    scroller.abortAnimation();
                } else {
                    springBack();
                }
            } else {
                invalidate();
                postOnAnimation(this);
            }
        }
    }

    /**
     * Horizontal twin of VerticalScroller; it drives scrollX by the same rules.
     */
    private class HorizontalScroller implements Runnable {
        private final OverScroller scroller = new OverScroller(getContext());

        HorizontalScroller() {
        }

        void stopScroll() {
            removeCallbacks(this);
            scroller.abortAnimation();
        }

        void springBack() {
            if (scroller.springBack(getScrollX(), 0, 0, 0, 0, 0)) {
                invalidate();
                postOnAnimation(this);
            }
        }

        @Override
        public void run() {
            if (!scroller.computeScrollOffset()) {
                stopScroll();
                return;
            }
            int oldX = getScrollX();
            int x = scroller.getCurrX();
            if (overScrollBy(x - oldX, 0, oldX, 0, 0, 0, maxOverScroll, 0, false)) {
                if ((oldX <= 0 && x > 0) || (oldX >= 0 && x < 0)) {
                    scroller.abortAnimation();
                } else {
                    springBack();
                }
            } else {
                invalidate();
                postOnAnimation(this);
            }
        }
    }

    public PreferneceOverScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreferneceOverScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        interceptEnabled = true;
    }

    private boolean canOverScrollHorizontally(int delta) {
        int offset = recyclerView.computeHorizontalScrollOffset();
        int range = recyclerView.computeHorizontalScrollRange() - recyclerView.computeHorizontalScrollExtent();
        if (range == 0) {
            return false;
        }
        if (delta < 0) {
            return offset > 50;
        } else {
            return offset < range - 50;
        }
    }

    /**
     * Reports whether the list still has more than 50 px of content before the end in the given
     * direction. A list that cannot scroll reports false. Example: range 1000, offset 980, delta 1
     * tests 980 < 950, which is false, so over-scroll at the bottom is allowed.
     */
    private boolean canOverScrollVertically(int delta) {
        int offset = recyclerView.computeVerticalScrollOffset();
        int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
        if (range == 0) {
            return false;
        }
        if (delta < 0) {
            return offset > 50;
        } else {
            return offset < range - 50;
        }
    }

    /**
     * Scales a raw drag step by the current offset. At offset zero the step is unchanged. A step
     * whose sign is opposite to the offset pushes further out and is multiplied by 1 - f(|offset|
     * / limit); that factor shrinks toward 0, a step that rounds to 0 becomes ±1, and the step is
     * 0 once the limit is reached. A step back toward zero is halved with integer division, so -15
     * gives -7.
     */
    private int computeOverScrollDelta(int delta, int scrollY) {
        int newDelta = delta;
        int scrollRange = maxOverScroll;

        if (scrollY != 0 && scrollRange != 0) {

            if (scrollY * delta < 0) {
                float ratio = Math.abs(scrollY) * 1.0f / scrollRange;
                float damping = 1.0f - interpolator.getInterpolation(ratio);
                if (damping < 0) {
                    damping = 0;
                }
                newDelta = (int) (newDelta * damping);
                if (newDelta == 0) {
                    if (delta > 0) {
                        newDelta = 1;
                    } else {
                        newDelta = -1;
                    }
                }
                if (Math.abs(scrollY) >= scrollRange) {
                    newDelta = 0;
                }

            } else {
                newDelta = (newDelta / 2);
            }
        }
        return newDelta;
    }

    /**
     * Runs the over-scroll state machine for the active axis before normal dispatch. Returning
     * true consumes the event, so the list never sees it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (orientation == LinearLayoutManager.VERTICAL) {

            boolean canScrollDownInRecyclerView = recyclerView.canScrollVertically(1);
            boolean canScrollUpInRecyclerView = recyclerView.canScrollVertically(-1);

            int action = event.getAction();
            int y = (int) event.getY();
            int x = (int) event.getX();
            // Read once per event. A locked list blocks only the start of an over-scroll; one
            // already running continues.
            boolean isScrollLocked = recyclerView.isScrollLocked();
            switch (action) {
                // These are the raw MotionEvent codes: 1 UP, 3 CANCEL, 0 DOWN, 2 MOVE. getAction
                // keeps the pointer-index bits, so secondary-pointer actions fall through to
                // normal dispatch.
                case 1:
                case 3:
                    canScrollBackward = true;
                    canScrollForward = true;
                    // Releasing while the list is offset keeps the event from the list and springs
                    // back.
                    if (getScrollY() != 0) {
                        if (verticalScroller == null) {
                            verticalScroller = new VerticalScroller();
                        }
                        verticalScroller.springBack();

                        return true;
                    }
                    break;
                case 0:
                    lastTouchY = y;
                    this.downY = y;
                    this.downX = x;
                    // The edge flags are sampled only at DOWN, so they describe where the gesture
                    // began.
                    this.canScrollForward = canOverScrollVertically(1);
                    this.canScrollBackward = canOverScrollVertically(-1);
                    if (verticalScroller != null) {
                        verticalScroller.stopScroll();
                    }
                    // A touch that lands during a spring back stops the animation and takes over
                    // at the current offset; the list never sees this DOWN.
                    if (this.getScrollY() != 0) {
                        return true;
                    }
                    break;
                case 2:
                    if (getScrollY() == 0) {
                        boolean needScroll = true;
                        if (!scrollable || interceptEnabled && recyclerView.isAtEdge()) {
                            needScroll = false;
                        }
                        if (needScroll && antiShakeValue > 0) {
                            // Example: with antiShakeValue 10, a down at y 100 and the pointer now
                            // at 106, the travel of 6 is under 10, so no over-scroll starts yet.
                            needScroll = Math.abs(y - downY) >= antiShakeValue;
                        }
                        //判断斜率，斜率小于一个值才滑动
                        if (needScroll && Math.abs(y - downY) * conflictRatio < Math.abs(x - downX)) {
                            needScroll = false;
                        }
                        // Starts only when dragging toward an end the list can no longer scroll
                        // to, and only if the gesture began near that end: finger moving down at
                        // the top, or up at the bottom.
                        if (needScroll
                                && ((y > lastTouchY && !canScrollUpInRecyclerView && !canScrollBackward)
                                || (y < lastTouchY && !canScrollDownInRecyclerView && !canScrollForward))
                        ) {

                            if (!isScrollLocked) {
                                int deltaY = y - lastTouchY;
                                deltaY = computeOverScrollDelta(deltaY, getScrollY());

                                recyclerView.onOverScrollStart();
                                overScrollBy(0, -deltaY, 0, getScrollY(), 0, 0, 0, maxOverScroll, true);

                                // The list gets a CANCEL, so it drops its own gesture while this
                                // layout owns the drag.
                                MotionEvent cancelEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),
                                        event.getEventTime(),
                                        MotionEvent.ACTION_CANCEL,
                                        event.getX(),
                                        event.getY(),
                                        event.getMetaState());
                                super.dispatchTouchEvent(cancelEvent);
                                cancelEvent.recycle();
                                lastTouchY = y;

                                return true;
                            }
                        }
                    } else if (y != lastTouchY) {
                        // Continues an over-scroll. The step is damped, and a step that would
                        // carry the offset across zero is cut to land exactly on zero. Example:
                        // offset -40 and a raw step of -100 halve to -50; the new offset would be
                        // 10, so the step becomes 40 and the offset becomes 0.
                        int deltaY = y - lastTouchY;
                        deltaY = computeOverScrollDelta(deltaY, getScrollY());
                        int newScrollY = getScrollY() - deltaY;
                        // 滑动时每个事件只由一个view消耗，要么外层要么recyclerview，但回弹时外层和recyclerview要配合
                        boolean isFling = false;
                        if ((getScrollY() > 0 && newScrollY <= 0) ||
                                (getScrollY() < 0 && newScrollY >= 0)) {
                            deltaY = -getScrollY();
                            isFling = true;
                        } else {
                            deltaY = -deltaY;
                        }


                        if (deltaY != 0) {
                            overScrollBy(0, deltaY, 0, getScrollY(), 0, 0, 0, maxOverScroll, true);
                        }

                        // On reaching zero, the list gets a synthetic DOWN at the current point,
                        // so the rest of the drag scrolls the list itself.
                        if (isFling) {
                            if (getScrollY() != 0) {
                                setScrollY(0);
                                invalidateParent();
                            }
                            MotionEvent ev = MotionEvent.obtain(SystemClock.uptimeMillis(), event.getEventTime(),
                                    MotionEvent.ACTION_DOWN, event.getX(), event.getY(), event.getMetaState());
                            super.dispatchTouchEvent(ev);
                            ev.recycle();
                        }
                        lastTouchY = y;
                        return true;
                    }
                    // During normal list scrolling this still tracks the pointer, so a later
                    // over-scroll step starts from this event.
                    lastTouchY = y;
                    break;
            }
        } else if (orientation == LinearLayoutManager.HORIZONTAL) {
            // Mirrors the vertical branch on the x axis, using the X edge flags and getScrollX.
            boolean canScrollRtlInRecyclerView = recyclerView.canScrollHorizontally(1);
            boolean canScrollLtrInRecyclerView = recyclerView.canScrollHorizontally(-1);

            int action = event.getAction();
            int x = (int) event.getX();
            int y = (int) event.getY();

            boolean isScrollLocked = recyclerView.isScrollLocked();
            switch (action) {
                case 1:
                case 3:
                    if (getScrollX() != 0) {
                        if (horizontalScroller == null) {
                            horizontalScroller = new HorizontalScroller();
                        }
                        horizontalScroller.springBack();
                        return true;
                    }
                    break;
                case 0:
                    lastTouchX = x;
                    this.downY = y;
                    this.downX = x;
                    this.canScrollForwardX = canOverScrollHorizontally(1);
                    this.canScrollBackwardX = canOverScrollHorizontally(-1);
                    if (horizontalScroller != null) {
                        horizontalScroller.stopScroll();
                    }
                    if (getScrollX() != 0) {
                        return true;
                    }
                    break;
                case 2:
                    if (getScrollX() == 0) {
                        boolean needScroll = true;
                        if (!scrollable || interceptEnabled && recyclerView.isAtEdge()) {
                            needScroll = false;
                        }
                        if (needScroll && antiShakeValue > 0) {
                            needScroll = Math.abs(x - downX) >= antiShakeValue;
                        }
                        if (needScroll && Math.abs(x - downX) * conflictRatio < Math.abs(y - downY)) {
                            needScroll = false;
                        }
                        if (needScroll
                                && ((x > lastTouchX && !canScrollLtrInRecyclerView && !canScrollBackwardX)
                                || (x < lastTouchX && !canScrollRtlInRecyclerView && !canScrollForwardX))) {

                            if (!isScrollLocked) {

                                int deltaX = x - lastTouchX;
                                deltaX = computeOverScrollDelta(deltaX, getScrollX());

                                recyclerView.onOverScrollStart();
                                overScrollBy(-deltaX, 0, getScrollX(), 0, 0, 0, maxOverScroll, 0, true);

                                MotionEvent cancelEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),
                                        event.getEventTime(),
                                        MotionEvent.ACTION_CANCEL,
                                        event.getX(),
                                        event.getY(),
                                        event.getMetaState());
                                super.dispatchTouchEvent(cancelEvent);
                                cancelEvent.recycle();
                                lastTouchX = x;
                                return true;
                            }
                        }
                    } else if (x != lastTouchX) {

                        int deltaX = x - lastTouchX;
                        deltaX = computeOverScrollDelta(deltaX, getScrollX());

                        int newScrollX = getScrollX() - deltaX;
                        // Sign-flipped because moving the finger right must lower scrollX.
                        int realDeltaX = -deltaX;

                        boolean isFling = false;
                        if ((getScrollX() > 0 && newScrollX <= 0) ||
                                (getScrollX() < 0 && newScrollX >= 0)) {
                            realDeltaX = -getScrollX();
                            isFling = true;
                        }

                        if (realDeltaX != 0) {
                            overScrollBy(realDeltaX, 0, getScrollX(), 0, 0, 0, maxOverScroll, 0, true);
                        }

                        if (isFling) {
                            if (getScrollX() != 0) {
                                setScrollX(0);
                                invalidateParent();
                            }
                            MotionEvent ev = MotionEvent.obtain(SystemClock.uptimeMillis(), event.getEventTime(),
                                    MotionEvent.ACTION_DOWN, event.getX(), event.getY(), event.getMetaState());
                            super.dispatchTouchEvent(ev);
                            ev.recycle();
                        }

                        lastTouchX = x;
                        return true;
                    }
                    lastTouchX = x;
                    break;
            }
        }
        // Events not consumed above, and every event while the orientation is unknown, take the
        // normal path.
        return super.dispatchTouchEvent(event);
    }

    /**
     * Asks the parent to redraw after the offset changes; this runs only when hardware
     * acceleration is on and the parent is a View.
     */
    protected void invalidateParent() {
        if (isHardwareAccelerated() && getParent() instanceof View) {
            ((View) getParent()).invalidate();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Requires exactly one child, and it must be a RecyclerView. The cast below further needs
        // a PreferenceRecyclerView, or a ClassCastException is thrown.
        if (getChildCount() != 1) {
            throw new IllegalStateException("OverScrollLayout only can host 1 elements");
        }

        View childView = getChildAt(0);
        if (!(childView instanceof RecyclerView)) {
            throw new IllegalStateException("OverScrollLayout only contain recyclerview");
        }
        recyclerView = (PreferenceRecyclerView) childView;
        conflictRatio = 1;
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            if (getScrollY() != scrollY) {
                onScrollChanged(scrollX, scrollY, getScrollX(), getScrollY());
                setScrollY(scrollY);
                invalidateParent();
                awakenScrollBars();
            }
        } else if (orientation == LinearLayoutManager.HORIZONTAL) {
            if (getScrollX() != scrollX) {
                onScrollChanged(scrollX, scrollY, getScrollX(), getScrollY());
                setScrollX(scrollX);
                invalidateParent();
                awakenScrollBars();
            }
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        // The orientation is re-read on every size change. A layout manager that is not linear
        // leaves it unchanged, at -1 on first layout, which disables over-scroll.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            orientation = ((LinearLayoutManager) recyclerView.getLayoutManager()).getOrientation();

        }
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Example: a height of 2000 gives a limit of 600 px.
            maxOverScroll = (int) (h * 0.3f);
        } else if (orientation == LinearLayoutManager.HORIZONTAL) {
            maxOverScroll = (int) (w * 0.3f);
        }
    }


    /**
     * Over-scroll waits until the pointer has moved at least this many pixels from DOWN along the
     * axis.
     */
    public void setAntiShakeValue(int antiShakeValue) {
        this.antiShakeValue = antiShakeValue;
    }

    /**
     * Larger values let more diagonal drags start an over-scroll.
     */
    public void setConfictRatio(float f) {
        conflictRatio = f;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }
}
