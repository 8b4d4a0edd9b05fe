// Stand-in for AMap's map SDK (not served here), written from this app's calls only.
package com.amap.api.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

/** A ground circle: its radius is in metres, so it grows and shrinks with the camera. */
public final class Circle extends Overlay {
    private LatLng center;
    private double radius;
    private final float strokeWidth;
    private int strokeColor;
    private int fillColor;

    public Circle(Host host, CircleOptions options) {
        super(host, options.zIndex, options.visible);
        this.center = options.center;
        this.radius = options.radius;
        this.strokeWidth = options.strokeWidth;
        this.strokeColor = options.strokeColor;
        this.fillColor = options.fillColor;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
        host.changed();
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
        host.changed();
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        host.changed();
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        host.changed();
    }

    @Override
    public void draw(Canvas canvas) {
        PointF at = visible && center != null ? host.toScreen(center) : null;
        if (at == null) {
            return;
        }
        float pixels = host.toPixels(radius, center.latitude);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        canvas.drawCircle(at.x, at.y, pixels, paint);
        if (strokeWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(strokeColor);
            canvas.drawCircle(at.x, at.y, pixels, paint);
        }
    }
}
