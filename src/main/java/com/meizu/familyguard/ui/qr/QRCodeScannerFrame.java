/*
 * Draws the scan frame: four L-shaped corner marks on every draw, plus an animated barcode bitmap
 * while the flash tip is hidden. The bitmap is stretched down from the top over 1000 ms, then
 * shrunk back toward the bottom. After that, the canvas rotation flips by 180 degrees so the next
 * sweep runs the other way. onDraw ends with invalidate(), so the view redraws every frame, and
 * SystemClock.uptimeMillis drives the animation. setFlashTipVisible(true) stops the scan line and
 * resets the animation to its start.
 */
package com.meizu.familyguard.ui.qr;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.meizu.flyme.policy.sdk.TextSizeUtil;
import com.meizu.sceneinfo.R;

public class QRCodeScannerFrame extends View {

    private final int frameColor = 0xff19e236;
    private final int cornerLength;
    private final int cornerWidth;
    private final Paint paint = new Paint();

    private Bitmap barcodeBitmap;
    /**
     * A value of -1 means the current phase has not started. The first frame of each phase stores
     * its start time here.
     */
    private long startTime = -1;
    private int duration = 1000;
    /**
     * Vertical stretch of the barcode bitmap, kept between 0 and 2.
     */
    private float scaleY = 2;
    private Matrix matrix = new Matrix();
    private Rect frameRect;
    /**
     * False while the bitmap grows (descent), true while it shrinks (return).
     */
    private boolean reverse = false;
    /**
     * Only ever 0 or 180, because each finished return adds 180 modulo 360.
     */
    private int rotation = 0;
    private boolean flashTipVisible;

    public QRCodeScannerFrame(Context context) {
        this(context, null);
    }

    public QRCodeScannerFrame(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeScannerFrame(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        barcodeBitmap = createBarcodeBitmap(context.getResources(), R.drawable.fg_scanner_barcode);
        frameRect = new Rect();
        paint.setColor(frameColor);
        cornerLength = TextSizeUtil.dpToPx(20);
        cornerWidth = TextSizeUtil.dpToPx(3.6f);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // frameRect uses local coordinates, so left and top are always 0. The corner drawing
        // relies on this when it uses cornerLength and cornerWidth directly as right or bottom
        // coordinates.
        frameRect.set(0, 0, right - left, bottom - top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (flashTipVisible == false) {
            drawScanLine(canvas);
        }
        // Each corner is two bars: a horizontal one cornerLength by cornerWidth and a vertical one
        // cornerWidth by cornerLength.
        canvas.drawRect(frameRect.left, frameRect.top,
                cornerLength, cornerWidth, paint);
        canvas.drawRect(frameRect.left, frameRect.top,
                cornerWidth, cornerLength, paint);
        canvas.drawRect(frameRect.right - cornerLength, frameRect.top,
                frameRect.right, cornerWidth, paint);
        canvas.drawRect(frameRect.right - cornerWidth, frameRect.top,
                frameRect.right, cornerLength, paint);
        canvas.drawRect(frameRect.left, frameRect.bottom - cornerWidth,
                cornerLength, frameRect.bottom, paint);
        canvas.drawRect(frameRect.left, frameRect.bottom - cornerLength,
                cornerWidth, frameRect.bottom, paint);
        canvas.drawRect(frameRect.right - cornerLength, frameRect.bottom - cornerWidth,
                frameRect.right, frameRect.bottom, paint);
        canvas.drawRect(frameRect.right - cornerWidth, frameRect.bottom - cornerLength,
                frameRect.right, frameRect.bottom, paint);
        // The next frame is always scheduled, including while the flash tip is visible.
        invalidate();
    }

    private void drawScanLine(Canvas canvas) {
        long time;
        canvas.save();
        // Rotating 180 degrees about the center flips the drawing, so after each full cycle the
        // sweep starts from the opposite edge.
        canvas.rotate(rotation, frameRect.exactCenterX(), frameRect.exactCenterY());
        if (reverse == false) {
            time = SystemClock.uptimeMillis();
            animateDescent(time);
        } else {
            time = SystemClock.uptimeMillis();
            animateReturn(time);
        }
        matrix.reset();
        // The bitmap is placed at the frame's top-left and scaled about that point, so its top
        // edge stays fixed while it grows.
        matrix.preTranslate(frameRect.left, frameRect.top);
        matrix.postScale(1, scaleY, frameRect.left, frameRect.top);
        if (reverse == true) {
            // On the return phase the bitmap is shifted down by height − (height/2 + 1)·scaleY.
            // For height 500 this gives −2 at scaleY 2, 249 at scaleY 1 and 500 at scaleY 0, so
            // the bitmap slides toward the bottom edge as it shrinks.
            matrix.postTranslate(0, frameRect.height() - (frameRect.height() / 2 + 1) * scaleY);
        }
        canvas.drawBitmap(barcodeBitmap, matrix, null);
        canvas.restore();
    }

    /**
     * Eases scaleY from 2 to 0. When the time is up, it flips the rotation and switches back to
     * descent.
     */
    private void animateReturn(long time) {
        if (startTime == -1) {
            startTime = time;
        }
        final int duration = this.duration;
        float normalized = (float) (time - startTime) / duration;
        final boolean done = normalized >= 1.0f;
        // A negative elapsed time is skipped. Values past 1 are left to the done branch, which
        // sets the exact end value.
        if (normalized >= 0 && normalized <= 1) {
            normalized = interpolate(normalized, 1);
            scaleY = 2 - normalized * 2;
        }
        if (done) {
            scaleY = 0;
            startTime = -1;
            rotation = (rotation + 180) % 360;
            reverse = false;
        }
    }

    /**
     * Grows scaleY from 0 to 2 linearly, because factor 0.5 makes the exponent 1. For example, 250
     * ms gives normalized 0.25 and scaleY 0.5.
     */
    private void animateDescent(long time) {
        if (startTime == -1) {
            startTime = time;
        }
        final int duration = this.duration;
        float normalized = (float) (time - startTime) / duration;
        final boolean done = normalized >= 1.0f;
        if (normalized >= 0 && normalized <= 1) {
            normalized = interpolate(normalized, 0.5f);
            scaleY = 0 + normalized * 2;
        }
        if (done) {
            scaleY = 2;
            startTime = -1;
            reverse = true;
        }
    }

    /**
     * With factor 1 this is an ease-out curve, so input 0.5 gives 0.75. Otherwise it computes 1 −
     * (1 − input)^(2·factor), so factor 0.5 returns the input unchanged.
     */
    public float interpolate(float input, float factor) {
        float result;
        if (factor == 1.0f) {
            result = 1.0f - (1.0f - input) * (1.0f - input);
        } else {
            result = (float) (1.0f - Math.pow((1.0f - input), 2 * factor));
        }
        return result;
    }

    /**
     * Rasterizes the drawable once into an ARGB_8888 bitmap at its intrinsic size. A drawable that
     * reports no intrinsic width or height falls back to 290 by 264 dp.
     */
    private Bitmap createBarcodeBitmap(Resources resources, int resId) {
        Drawable drawable = resources.getDrawable(resId);
        Canvas canvas = new Canvas();
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width <= 0) width = TextSizeUtil.dpToPx(290);
        if (height <= 0) height = TextSizeUtil.dpToPx(264);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Showing the tip stops the scan line and resets its state. Hiding it starts a fresh descent
     * at rotation 0.
     */
    public void setFlashTipVisible(boolean visible) {
        flashTipVisible = visible;
        if (flashTipVisible) {
            resetAnimation();
        }
    }

    private void resetAnimation() {
        startTime = -1;
        scaleY = 2;
        reverse = false;
        rotation = 0;
    }

}
