/*
 * Contract for layers a HistogramView lays out, draws and offers touches to, around its bars.
 */
package com.meizu.familyguard.ui.widget.historgram;

import android.graphics.Canvas;
import android.view.MotionEvent;

public interface DecoratorPresenter {
    void draw(Canvas canvas);
    void layout(BaseHistogramView histogramView);
    boolean onTouchEvent(MotionEvent event);
}
