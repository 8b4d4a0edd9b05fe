// Stand-in for AMap's map SDK (not served here), written from this app's calls only.
package com.amap.api.maps.model;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public final class Polyline extends Overlay {
    private List<LatLng> points;
    private int color;
    private final float width;
    private final boolean dotted;
    private final int dottedType;
    private final PolylineOptions.LineJoinType joinType;

    public Polyline(Host host, PolylineOptions options) {
        super(host, options.zIndex, true);
        this.points = new ArrayList<>(options.points);
        this.color = options.color;
        this.width = options.width;
        this.dotted = options.dotted;
        this.dottedType = options.dottedType;
        this.joinType = options.joinType;
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        host.changed();
    }

    public void setColor(int color) {
        this.color = color;
        host.changed();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!visible || points.size() < 2) {
            return;
        }
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            PointF at = host.toScreen(points.get(i));
            if (at == null) {
                return;
            }
            if (i == 0) {
                path.moveTo(at.x, at.y);
            } else {
                path.lineTo(at.x, at.y);
            }
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setColor(color);
        paint.setStrokeJoin(joinType == PolylineOptions.LineJoinType.LineJoinBevel ? Paint.Join.BEVEL : Paint.Join.MITER);
        if (dotted) {
            if (dottedType == 0) {
                paint.setPathEffect(new DashPathEffect(new float[]{width * 3, width * 2}, 0));
            } else {
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setPathEffect(new DashPathEffect(new float[]{0.1f, width * 2}, 0));
            }
        }
        canvas.drawPath(path, paint);
    }
}
