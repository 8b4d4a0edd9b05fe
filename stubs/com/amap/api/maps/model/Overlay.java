// Stand-in for AMap's map SDK (not served here), written from this app's calls only.
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;

/** Stand-in internal: what the map keeps and draws (markers, circles, polylines). */
public abstract class Overlay {
    /** The map an overlay lives on: where it is drawn and whom it tells of changes. */
    public interface Host {
        Context getContext();

        /** Screen position of a point with the current camera, or null before the map has a size. */
        PointF toScreen(LatLng point);

        /** How many pixels the given metres span at the given latitude with the current camera. */
        float toPixels(double metres, double latitude);

        void changed();

        void removed(Overlay overlay);
    }

    final Host host;
    float zIndex;
    boolean visible;

    Overlay(Host host, float zIndex, boolean visible) {
        this.host = host;
        this.zIndex = zIndex;
        this.visible = visible;
    }

    public final float getZIndex() {
        return zIndex;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
        host.changed();
    }

    public final void remove() {
        host.removed(this);
    }

    /** Draws the overlay on the canvas if it is visible and placed. */
    public abstract void draw(Canvas canvas);
}
