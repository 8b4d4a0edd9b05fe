/*
 * A RecyclerView whose interception of MOVE events can be switched off. It also has the hooks
 * PreferneceOverScrollLayout calls: onOverScrollStart does nothing, and isScrollLocked and
 * isAtEdge return false here, so that layout gets neither a lock nor an edge from this class.
 */
package com.meizu.familyguard.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.MotionEventCompat;

public class PreferenceRecyclerView extends RecyclerView {

    private boolean scrollable = true;

    public PreferenceRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public boolean getScrollable() {
        return scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int actionMasked = MotionEventCompat.getActionMasked(e);
        if (actionMasked == MotionEvent.ACTION_MOVE) {
            // When the flag is false, the parent method is skipped for moves. Down, up and cancel
            // still reach it.
            return scrollable && super.onInterceptTouchEvent(e);
        }
        return super.onInterceptTouchEvent(e);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public void onOverScrollStart() {
        // do nothing
    }

    public boolean isScrollLocked() {
        return false;
    }

    public boolean isAtEdge() {
        return false;
    }
}
