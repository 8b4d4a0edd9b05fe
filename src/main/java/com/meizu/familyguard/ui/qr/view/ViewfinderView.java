/*
 * Draws the scanning overlay over the camera preview. It dims the area outside the framing
 * rectangle, draws corner brackets and an optional outline, and shows a laser bitmap that
 * stretches down the frame, shrinks back up and turns 180 degrees after each cycle. setZxingConfig
 * must come before the first draw, because it builds the paints. Nothing is drawn until
 * setCameraManager supplies a manager with non-null framing rectangles. Every onDraw invalidates
 * again, so the animation advances by clock time on each frame.
 */
package com.meizu.familyguard.ui.qr.view;

import android.annotation.SuppressLint;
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
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.meizu.flyme.policy.sdk.TextSizeUtil;
import com.meizu.flyme.policy.sdk.ScanCameraManager;
import com.meizu.flyme.policy.sdk.ScanConfig;
import com.google.zxing.ResultPoint;
import com.meizu.sceneinfo.R;

import java.util.ArrayList;
import java.util.List;

public final class ViewfinderView extends View {
    private ScanConfig zxingConfig;
    private Paint cornerPaint;
    private Paint frameStrokePaint;
    private Paint maskPaint;
    /**
     * Either 0 or 180; animateLaserUp flips it at the end of each upward sweep.
     */
    private int rotationDegrees;
    /**
     * Starts at -1. setZxingConfig replaces it only when the config's frame colour resource is
     * not -1.
     */
    private int frameColor = -1;
    private int maskColor;
    private int cornerColor;
    private int laserColor;
    private Rect framingRect;
    private Bitmap cachedBitmap;
    private List<ResultPoint> possibleResultPoints;
    private List<ResultPoint> lastPossibleResultPoints;
    private boolean flashTipVisible;
    private Matrix laserMatrix;
    private Bitmap laserBitmap;

    private Paint laserPaint;
    private ScanCameraManager cameraManager;

    private final float epsilon = 1e-06f;
    /**
     * -1 means the next animation step starts a new sweep and records its start time.
     */
    private long animationStartTime = -1;
    private int animationDuration = 1000;
    /**
     * Vertical scale applied to the laser bitmap. It runs from 0 to 2 while sweeping down and from
     * 2 back to 0 while sweeping up.
     */
    private float scanLinePosition = 2.0f;
    private boolean scanReversed = false;

    public ViewfinderView(Context srcContext, AttributeSet set) {
        this(srcContext, set, 0);
    }

    public ViewfinderView(Context srcContext, AttributeSet set, int defStyleAttr) {
        super(srcContext, set, defStyleAttr);

        maskColor = ContextCompat.getColor(getContext(), R.color.viewfinder_mask);

        possibleResultPoints = new ArrayList<>(10);
        lastPossibleResultPoints = null;
        laserMatrix = new Matrix();
        laserBitmap = drawableToBitmap(srcContext.getResources(), R.drawable.fg_scanner_barcode);
    }

    /**
     * Rasterizes the drawable at its intrinsic size. Drawables that report no size, such as colour
     * fills returning -1, fall back to 290 by 264 dp.
     */
    private Bitmap drawableToBitmap(Resources resources, int drawableId) {
        Drawable drawable = resources.getDrawable(drawableId);
        Canvas canvas = new Canvas();
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width <= 0) {
            width = TextSizeUtil.dpToPx(290.0F);
        }
        if (height <= 0) {
            height = TextSizeUtil.dpToPx(264.0F);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    /**
     * Clips to the frame and rotates about its centre, then restores the canvas so the mask and
     * corners are neither clipped nor rotated.
     */
    private void drawLaserScanner(Canvas canvas, Rect frame) {
        canvas.save();
        canvas.clipRect(frame);
        canvas.rotate(rotationDegrees, frame.exactCenterX(), frame.exactCenterY());

        if (!scanReversed) {
            long currentTime = SystemClock.uptimeMillis();
            animateLaserDown(currentTime);
        } else {
            long currentTime = SystemClock.uptimeMillis();
            animateLaserUp(currentTime);
        }

        laserMatrix.reset();
        laserMatrix.preTranslate(frame.left, frame.top);
        // Scales the bitmap's height about the frame's top-left corner. At position 2 the bitmap
        // is drawn at twice its height; at 0 it collapses to nothing.
        laserMatrix.postScale(1, scanLinePosition, frame.left, frame.top);
        if (scanReversed) {
            // Moves the shrinking bitmap downward during the upward sweep. For a frame 600 px
            // high, 600/2 + 1 is 301, so position 2 gives an offset of -2, position 1 gives 299
            // and position 0 gives 600.
            laserMatrix.postTranslate(0, frame.height() - (frame.height() / 2 + 1) * scanLinePosition);
        }

        canvas.drawBitmap(laserBitmap, laserMatrix, null);
        canvas.restore();
    }

    /**
     * Each corner bar is 7% of the frame width long and a fifth of that thick, capped at 15 px,
     * and sits just outside the frame. A 500 px frame gives bars 35 by 7. A 1200 px frame gives 84
     * by 16, capped to 15.
     */
    private void drawCornerFrame(Canvas canvas, Rect frame) {
        // 绘制边框
        if (zxingConfig.getFrameLineColorRes() != -1) {
            canvas.drawRect(frame, frameStrokePaint);
        }

        // 绘制四角
        int cornerLength = (int) (frame.width() * 0.07);  // 四角线的长度
        int cornerWidth = (int) ((cornerLength) * 0.2);  // 四角线的宽度
        if (cornerWidth > 15) {
            cornerWidth = 15;
        }

        canvas.drawRect(frame.left - cornerWidth, frame.top, frame.left, frame.top + cornerLength, cornerPaint);  //左上左侧
        canvas.drawRect(frame.left - cornerWidth, frame.top - cornerWidth, frame.left + cornerLength, frame.top, cornerPaint);  //左上上侧

        canvas.drawRect(frame.right, frame.top, frame.right + cornerWidth, frame.top + cornerLength, cornerPaint); //右上右侧
        canvas.drawRect(frame.right - cornerLength, frame.top - cornerWidth, frame.right + cornerWidth, frame.top, cornerPaint); //右上上侧

        canvas.drawRect(frame.left - cornerWidth, frame.bottom - cornerLength, frame.left, frame.bottom, cornerPaint);//左下左侧
        canvas.drawRect(frame.left - cornerWidth, frame.bottom, frame.left + cornerLength, frame.bottom + cornerWidth, cornerPaint); //左下下侧

        canvas.drawRect(frame.right, frame.bottom - cornerLength, frame.right + cornerWidth, frame.bottom, cornerPaint);//右下右侧
        canvas.drawRect(frame.right - cornerLength, frame.bottom, frame.right + cornerWidth, frame.bottom + cornerWidth, cornerPaint); //右下下侧
    }

    /**
     * Paints four bands around the frame. With a frame of (100, 200, 400, 500), the right band
     * starts at x 401 and the bottom band at y 501, so a one-pixel line along the frame's right
     * and bottom edges stays unmasked.
     */
    private void drawMask(Canvas canvas, Rect frame, int width, int height) {
        maskPaint.setColor(maskColor);
        canvas.drawRect(0, 0, width, frame.top, maskPaint);  //上
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, maskPaint);  //左
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, maskPaint);  //右
        canvas.drawRect(0, frame.bottom + 1, width, height, maskPaint);  //下
    }

    /**
     * Advances the downward sweep by elapsed time over animationDuration ms. With exponent 0.5,
     * computeEase reduces to t, so the sweep is linear: 250 ms in, the position is 0.5. After 1000
     * ms the position is pinned at 2, the timer is cleared and the direction reverses.
     */
    private void animateLaserDown(long currentTime) {
        if (animationStartTime == -1) {
            animationStartTime = currentTime;
        }

        float time = (float) (currentTime - animationStartTime) / animationDuration;
        boolean animationEnded = time >= 1.0f;

        if (time >= 0.0f && time <= 1.0f) {
            float ease = computeEase(time, 0.5f);
            scanLinePosition = 0.0f + ease * 2.0f;
        }

        if (animationEnded) {
            scanLinePosition = 2.0f;
            animationStartTime = -1;
            scanReversed = true;
        }
    }

    /**
     * The upward sweep uses the ease-out 1-(1-t)², so it moves fastest at first: at t 0.5 the ease
     * is 0.75 and the position 0.5. At the end the position is pinned at 0 and the rotation flips
     * by 180 degrees.
     */
    private void animateLaserUp(long currentTime) {
        if (animationStartTime == -1) {
            animationStartTime = currentTime;
        }

        float time = (float) (currentTime - animationStartTime) / animationDuration;
        boolean animationEnded = time >= 1.0f;

        if (time >= 0.0f && time <= 1.0f) {
            float ease = computeEase(time, 1.0f);
            scanLinePosition = 2.0f - ease * 2.0f;
        }

        if (animationEnded) {
            scanLinePosition = 0.0f;
            animationStartTime = -1;
            rotationDegrees = (rotationDegrees + 180) % 360;
            scanReversed = false;
        }
    }

    /**
     * The colours must already be set. frameStrokePaint stays null when the config's frame colour
     * resource is -1, and drawCornerFrame tests the same condition before using it.
     */
    private void initPaints() {
        // 初始化画笔
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cornerPaint.setColor(cornerColor);
        cornerPaint.setStyle(Paint.Style.FILL);
        cornerPaint.setStrokeWidth(dpToPx(1));

        if (zxingConfig.getFrameLineColorRes() != -1) {
            frameStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            frameStrokePaint.setColor(ContextCompat.getColor(getContext(), zxingConfig.getFrameLineColorRes()));
            frameStrokePaint.setStrokeWidth(dpToPx(1));
            frameStrokePaint.setStyle(Paint.Style.STROKE);
        }

        laserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        laserPaint.setStrokeWidth(dpToPx(2));
        laserPaint.setStyle(Paint.Style.FILL);
        laserPaint.setDither(true);
        laserPaint.setColor(laserColor);
    }

    private void resetAnimation() {
        animationStartTime = -1;
        scanLinePosition = 2.0f;
        scanReversed = false;
        rotationDegrees = 0;
    }

    /**
     * Only a true value restarts the laser from its initial downward sweep at 0 degrees.
     */
    public void setFlashTipVisible(boolean flashTipVisible) {
        this.flashTipVisible = flashTipVisible;
        if (flashTipVisible) {
            resetAnimation();
        }
    }

    /**
     * Returns 1-(1-t)^(2·exponent). An exponent within 1e-6 of 1 squares directly instead of
     * calling Math.pow.
     */
    public float computeEase(float time, float exponent) {
        float scale;
        if (Math.abs(exponent - 1.0F) < 1.0E-6F) {
            float inv = 1.0F - time;
            scale = 1.0F - inv * inv;
        } else {
            scale = (float)(1.0F - Math.pow((double)(1.0F - time), (double)(2.0F * exponent)));
        }
        return scale;
    }

    public void addPossibleResultPoint(ResultPoint point) {
        List<ResultPoint> points = possibleResultPoints;
        synchronized (points) {
            points.add(point);
            int size = points.size();
            // Once the list passes 20 entries, only the newest 10 are kept: adding the 21st entry
            // clears the oldest 11.
            if (size > 20) {
                // trim it
                points.subList(0, size - 10).clear();
            }
        }
    }

    /**
     * The field is cleared before recycle, so cachedBitmap never refers to a recycled bitmap.
     * invalidate then schedules a redraw.
     */
    public void recycleCachedBitmap() {
        Bitmap temp = cachedBitmap;
        cachedBitmap = null;
        if (temp != null) {
            temp.recycle();
        }
        invalidate();
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        if (cameraManager == null) {
            return; // not ready yet, early draw before done configuring
        }
        // Both rectangles are read from the manager on every frame, and nothing is drawn if either
        // one is null.
        framingRect = cameraManager.getFramingRect();
        Rect previewFrame = cameraManager.getFramingRectInPreview();
        if (framingRect == null || previewFrame == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();

        drawLaserScanner(canvas, framingRect);
        drawMask(canvas, framingRect, width, height);
        drawCornerFrame(canvas, framingRect);

        // Keep the laser animation running.
        invalidate();
    }

    public void setCameraManager(ScanCameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    /**
     * Resolves the corner, optional frame and laser colour resources to colour ints and then
     * builds the paints, because initPaints reads these colours.
     */
    public void setZxingConfig(ScanConfig zxingConfig) {
        this.zxingConfig = zxingConfig;
        cornerColor = ContextCompat.getColor(getContext(), zxingConfig.getCornerColorRes());
        if (zxingConfig.getFrameLineColorRes() != -1) {
            frameColor = ContextCompat.getColor(getContext(), zxingConfig.getFrameLineColorRes());
        }
        laserColor = ContextCompat.getColor(getContext(), zxingConfig.getScanLineColorRes());

        initPaints();
    }
}
