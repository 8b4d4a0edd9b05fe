/*
 * Draws a layer as a filled rectangle in one color, sized by the layer model's solid width and
 * height. The constructor prepares a fill paint. draw combines the parent alpha, the color's own
 * alpha and the transform opacity, then maps the four corners through the parent matrix into a
 * path and fills it. getBounds reports the same rectangle through the bounds matrix. A value
 * callback for one property installs a color filter that draw applies.
 */
package com.meizu.flyme.policy.sdk;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class SolidColorLayer extends BaseLayer {
    private final LayerModel layer;
    private KeyframeAnimation<ColorFilter, ColorFilter> colorFilterAnimation;
    private final RectF rect = new RectF();
    private final Paint paint = new Paint();
    private final float[] points = new float[8];
    private final Path path = new Path();

    SolidColorLayer(com.airbnb.lottie.e lottieDrawable, LayerModel layer) {
        super(lottieDrawable, layer);
        this.layer = layer;
        paint.setAlpha(0);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(layer.getSolidColor());
    }

    @Override
    public void getBounds(RectF outBounds, Matrix parentMatrix) {
        super.getBounds(outBounds, parentMatrix);
        rect.set(0, 0, layer.getSolidWidth(), layer.getSolidHeight());
        boundsMatrix.mapRect(rect);
        outBounds.set(rect);
    }

    @Override
    public <T> void setValueCallback(T property, ValueCallback<T> callback) {
        super.setValueCallback(property, callback);
        // The property is compared by reference, so only that exact object switches the filter,
        // and a null callback clears the animation.
        if (property == com.airbnb.lottie.i.x) {
            if (callback == null) {
                colorFilterAnimation = null;
            } else {
                colorFilterAnimation = new CallbackKeyframeAnimation<>(callback);
            }
        }
    }

    @Override
    public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        final int backgroundAlpha = Color.alpha(layer.getSolidColor());
        // A fully transparent solid color returns before any paint or filter update.
        if (backgroundAlpha == 0) {
            return;
        }
        // Opacity is a percentage. For example, parentAlpha 255, color alpha 128 and opacity 50
        // give 1 × (128/255 × 50/100) × 255 = 64.
        final int colorAlpha = (int) ((parentAlpha / 255f)
                * ((backgroundAlpha / 255f) * ((Integer) transform.getOpacity().getValue()).intValue() / 100f) * 255f);
        paint.setAlpha(colorAlpha);
        if (colorFilterAnimation != null) {
            paint.setColorFilter(colorFilterAnimation.getValue());
        }
        if (colorAlpha > 0) {
            points[0] = 0;
            points[1] = 0;
            points[2] = layer.getSolidWidth();
            points[3] = 0;
            points[4] = layer.getSolidWidth();
            points[5] = layer.getSolidHeight();
            points[6] = 0;
            points[7] = layer.getSolidHeight();
            // Mapping the four corners instead of the rectangle keeps rotation and skew, which
            // mapRect would widen into an axis-aligned box.
            parentMatrix.mapPoints(points);

            path.reset();
            path.moveTo(points[0], points[1]);
            path.lineTo(points[2], points[3]);
            path.lineTo(points[4], points[5]);
            path.lineTo(points[6], points[7]);
            path.lineTo(points[0], points[1]);
            path.close();

            canvas.drawPath(path, paint);
        }
    }
}
