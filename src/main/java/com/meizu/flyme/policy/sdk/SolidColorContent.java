/*
 * Draws a stroke whose color comes from an animation and whose optional color filter comes from a
 * caller's callback. Both animations list this object as an update listener and are added to the
 * owning layer. Each draw pushes their current values into the inherited paint and then lets the
 * base class draw.
 */
package com.meizu.flyme.policy.sdk;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;

public class SolidColorContent extends BasePaintContent {
    private final DrawingLayer layer;
    private final String name;
    private final ValueAnimation<Integer, Integer> colorAnimation;
    private ValueAnimation<ColorFilter, ColorFilter> colorFilterAnimation;

    /**
     * The stroke options are taken from the style and passed to the base class. The color
     * animation is then hooked to this object and to the layer.
     */
    public SolidColorContent(com.airbnb.lottie.e lottieDrawable, DrawingLayer layer, ShapeStyle solidLayer) {
        super(lottieDrawable, layer, solidLayer.getCapType().toPaintCap(), solidLayer.getJoinType().toPaintJoin(), solidLayer.getMiterLimit(), solidLayer.getOpacity(), solidLayer.getWidth(),
                solidLayer.getDashPattern(), solidLayer.getDashOffset());
        this.layer = layer;
        name = solidLayer.getName();
        colorAnimation = solidLayer.getColor().createAnimation();
        colorAnimation.addUpdateListener(this);
        layer.addAnimation(colorAnimation);
    }
    @Override
    public void draw(Canvas canvas, Matrix parentMatrix, int alpha) {
        paint.setColor(colorAnimation.getValue());
        // The field is read once into a local, so the null check and the getValue call see the
        // same object.
        ValueAnimation<ColorFilter, ColorFilter> filterAnimation = colorFilterAnimation;
        if (filterAnimation != null) {
            paint.setColorFilter(filterAnimation.getValue());
        }
        super.draw(canvas, parentMatrix, alpha);
    }

    @Override
    public <T> void addValueCallback(T property, ValueCallback<T> callback) {
        super.addValueCallback(property, callback);

        if (property == com.airbnb.lottie.i.b) {
            colorAnimation.setValueCallback((ValueCallback<Integer>) callback);
        } else if (property == com.airbnb.lottie.i.x) {
            if (callback == null) {
                colorFilterAnimation = null;
            } else {
                colorFilterAnimation = new CallbackValueAnimation<>(callback);
                colorFilterAnimation.addUpdateListener(this);
                layer.addAnimation(colorFilterAnimation);
            }
        }
    }

    @Override
    public String getName() {
        return name;
    }
}
