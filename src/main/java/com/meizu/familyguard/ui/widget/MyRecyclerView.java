/*
 * A list view whose parent can switch off its own grabbing of drags through setScrollable. The
 * check sits in onInterceptTouchEvent and affects only MOVE events.
 */
package com.meizu.familyguard.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.view.MotionEventCompat;

import flyme.support.v7.widget.MzRecyclerView;

public class MyRecyclerView extends MzRecyclerView {

    /**
     * 为false时不拦截MOVE事件
     */
    private boolean scrollable = true;

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean getScrollable() {
        return scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int actionMasked = MotionEventCompat.getActionMasked(e);
        if (actionMasked == MotionEvent.ACTION_MOVE) {
            // When the flag is false, the parent method is not called for the move at all. DOWN,
            // UP and CANCEL still reach it, so it still sees each gesture start and end.
            return scrollable && super.onInterceptTouchEvent(e);
        }
        return super.onInterceptTouchEvent(e);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }
}
