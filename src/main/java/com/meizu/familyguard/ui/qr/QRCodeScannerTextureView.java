/*
 * Rotates and scales the camera preview on a TextureView so it fills the view without distortion.
 * setPreviewSize stores the preview size and rotation, then builds a Matrix from them and the
 * current view size. onLayout reapplies the stored values, so the transform follows size changes.
 * A call made before layout, when the view size is zero, only stores the values.
 */
package com.meizu.familyguard.ui.qr;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.TextureView;

public class QRCodeScannerTextureView extends TextureView {

    private int previewWidth;
    private int previewHeight;
    private int previewRotation;

    public QRCodeScannerTextureView(Context context) {
        this(context, null);
    }

    public QRCodeScannerTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeScannerTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyTransform();
    }

    public void applyTransform() {
        setPreviewSize(previewWidth, previewHeight, previewRotation);
    }

    public void setPreviewSize(int width, int height, int rotation) {
        // A non-positive preview size is ignored and earlier values are kept. Until a valid size
        // arrives, applyTransform does nothing.
        if (width <= 0 || height <= 0) return;
        previewWidth = width;
        previewHeight = height;
        previewRotation = rotation;

        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (viewWidth <= 0 || viewHeight <= 0) return;

        Matrix transform = new Matrix();
        transform.setRotate(rotation, getWidth() * 0.5f, getHeight() * 0.5f);
        // For rotation 0 or 180 the aspect ratios are compared by cross-multiplying. For a
        // 1000×1000 view and a 1600×1200 preview, 1.2M < 1.6M, so x is scaled by 1600/1200 ≈ 1.33.
        // The height fills the view and the sides are cropped.
        if (rotation % 180 == 0) {
            if (viewWidth * previewHeight < previewWidth * viewHeight) {
                //height is fixed
                float scale = (viewHeight * 1.0f * previewWidth) / (viewWidth * previewHeight);
                transform.postScale(scale, 1.0f, 0, 0);
            } else {
                //width is fixed
                float scale = (viewWidth * 1.0f * previewHeight) / (viewHeight * previewWidth);
                transform.postScale(1.0f, scale, 0, 0);
            }
        } else {
            // For rotation 90 or 270 the preview's width and height swap roles before the aspect
            // ratios are compared.
            if (viewWidth * previewWidth < previewHeight * viewHeight) {
                // height is fixed
                float widthScale = previewHeight * 1.0f / previewWidth;
                float heightScale = viewHeight * 1.0f / viewWidth;
                transform.postScale(widthScale, heightScale, viewWidth * 0.5f, viewHeight * 0.5f);
                float translateX = 0.5f * (widthScale * viewHeight - viewWidth);
                transform.postTranslate(translateX, 0.0f);
            } else {
                // width is fixed
                float widthScale = viewWidth * 1.0f / viewHeight;
                float heightScale = previewWidth * 1.0f / previewHeight;
                transform.postScale(widthScale, heightScale, viewWidth * 0.5f, viewHeight * 0.5f);
                float translateY = 0.5f * (heightScale * viewWidth - viewHeight);
                transform.postTranslate(0.0f, translateY);
            }
        }
        setTransform(transform);
    }

}
