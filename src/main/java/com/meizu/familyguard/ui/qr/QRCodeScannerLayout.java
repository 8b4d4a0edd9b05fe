/*
 * Darkens everything around a QRCodeScannerFrame child. After each child is drawn normally, a
 * visible (not GONE) QRCodeScannerFrame gets four translucent rectangles painted above, left of,
 * right of and below its bounds. The frame's own area is left clear. setFrameOutsideColor changes
 * the mask color.
 */
package com.meizu.familyguard.ui.qr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class QRCodeScannerLayout extends RelativeLayout {

    private int frameOutsideColor = 0x60000000;
    private Paint maskPaint;

    public QRCodeScannerLayout(Context context) {
        this(context, null);
    }

    public QRCodeScannerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeScannerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        maskPaint = new Paint();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The mask is painted right after the frame child, so the frame is not covered. Children
        // drawn later appear on top of the mask.
        boolean more = super.drawChild(canvas, child, drawingTime);
        if (child != null && child.getVisibility() != View.GONE) {
            if (child instanceof QRCodeScannerFrame) {
                int left = child.getLeft();
                int top = child.getTop();
                int right = child.getRight();
                int bottom = child.getBottom();
                drawMask(canvas, left, top, right, bottom);
            }
        }
        return more;
    }

    private void drawMask(Canvas canvas, int cutLeft, int cutTop, int cutRight, int cutBottom) {
        // Uses the smaller of the measured size and the canvas size so the strips stay inside
        // both.
        final int w = Math.min(getMeasuredWidth(), canvas.getWidth());
        final int h = Math.min(getMeasuredHeight(), canvas.getHeight());
        maskPaint.setColor(frameOutsideColor);
        // The top and bottom strips span the full width, while the side strips cover only the
        // frame's height. This way no area is darkened twice.
        canvas.drawRect(0, 0, w, cutTop, maskPaint);
        canvas.drawRect(0, cutTop, cutLeft, cutBottom, maskPaint);
        canvas.drawRect(cutRight, cutTop, w, cutBottom, maskPaint);
        canvas.drawRect(0, cutBottom, w, h, maskPaint);
    }

    /**
     * Nothing is invalidated here, so the new color shows on the next redraw.
     */
    public void setFrameOutsideColor(int color) {
        frameOutsideColor = color;
    }

}
