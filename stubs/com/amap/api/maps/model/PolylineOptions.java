// Stand-in for AMap's map SDK (not served here), written from this app's calls only.
package com.amap.api.maps.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    /** How segments meet. */
    public enum LineJoinType {
        /**
         * This stub has only the bevel join, unlike the SDK's enum, which also has miter and round
         * joins.
         */
        LineJoinBevel
    }

    final List<LatLng> points = new ArrayList<>();
    float width = 10f;
    int color = Color.BLACK;
    boolean dotted;
    int dottedType;
    LineJoinType joinType;
    float zIndex;

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions setDottedLine(boolean dotted) {
        this.dotted = dotted;
        return this;
    }

    /** 0 draws dashes, any other type round dots. */
    public PolylineOptions setDottedLineType(int type) {
        this.dottedType = type;
        return this;
    }

    public PolylineOptions lineJoinType(LineJoinType joinType) {
        this.joinType = joinType;
        return this;
    }

    public PolylineOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }
}
