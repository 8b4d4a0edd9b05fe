// Stand-in for AMap's map SDK (not served here), written from this app's calls only.
package com.amap.api.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

public final class Marker extends Overlay {
    private LatLng position;
    private BitmapDescriptor icon;
    private final float anchorU;
    private final float anchorV;
    private boolean clickable = true;

    public Marker(Host host, MarkerOptions options) {
        super(host, options.zIndex, options.visible);
        this.position = options.position;
        this.icon = options.icon;
        this.anchorU = options.anchorU;
        this.anchorV = options.anchorV;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        host.changed();
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        host.changed();
    }

    /**
     * In this stub the flag is stored but nothing reads it, so it has no effect here, unlike the
     * SDK, where a marker set not clickable gets no click events.
     */
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    @Override
    public void draw(Canvas canvas) {
        PointF at = visible && position != null ? host.toScreen(position) : null;
        if (at == null) {
            return;
        }
        Bitmap bitmap = icon == null ? null : icon.getBitmap(host.getContext());
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, at.x - anchorU * bitmap.getWidth(), at.y - anchorV * bitmap.getHeight(), null);
        } else {
            // No picture: a plain pin head standing on the point.
            float size = 8 * host.getContext().getResources().getDisplayMetrics().density;
            // With no icon, this stub draws a red dot, unlike the SDK, which shows its default
            // marker image.
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.rgb(0xE5, 0x39, 0x35));
            canvas.drawCircle(at.x, at.y - size, size, paint);
        }
    }
}
