// Stand-in for AMap's map SDK (not served here), written from this app's calls only.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Overlay;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The map behind a MapView: it keeps the overlays and the camera and draws them as plain shapes on
 * a blank background (no tiles). Points are placed with the Web Mercator projection.
 */
public final class AMap {
    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);

        /** status 1 when the map was drawn, 0 when it could not be. */
        void onMapScreenShot(Bitmap bitmap, int status);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private static final double EARTH_CIRCUMFERENCE = 40075016.686;
    private static final int BACKGROUND = Color.rgb(0xF2, 0xEF, 0xE9);

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Overlay> overlays = new ArrayList<>();
    private final Overlay.Host host = new Overlay.Host() {
        @Override
        public Context getContext() {
            return view.getContext();
        }

        @Override
        public PointF toScreen(LatLng point) {
            return AMap.this.toScreen(point);
        }

        @Override
        public float toPixels(double metres, double latitude) {
            return (float) (metres / (EARTH_CIRCUMFERENCE * Math.cos(Math.toRadians(latitude))) * scale);
        }

        @Override
        public void changed() {
            view.postInvalidate();
        }

        @Override
        public void removed(Overlay overlay) {
            overlays.remove(overlay);
            view.postInvalidate();
        }
    };

    // Camera: centre in Mercator units (0..1 each way) and pixels per unit (5 m a pixel at first).
    private double centerX = mercatorX(116.3975);
    private double centerY = mercatorY(39.9087);
    private double scale = EARTH_CIRCUMFERENCE / 5;
    private CameraUpdate pendingFit;
    private CancelableCallback pendingCallback;
    private OnMapClickListener clickListener;

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        return add(new Marker(host, options));
    }

    public Circle addCircle(CircleOptions options) {
        return add(new Circle(host, options));
    }

    public Polyline addPolyline(PolylineOptions options) {
        return add(new Polyline(host, options));
    }

    /** Removes every overlay. */
    public void clear() {
        overlays.clear();
        view.postInvalidate();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    /** Moves the camera at once; the callback hears the end of the move from the main looper. */
    public void animateCamera(CameraUpdate update, final CancelableCallback callback) {
        // AMap itself animates the camera move, but this stub jumps straight to the new camera and
        // only posts onFinish to the next main-looper turn. A newer move made before that turn
        // calls onCancel on the older callback instead.
        cancelPendingCallback();
        if (update.target != null) {
            centerX = mercatorX(update.target.longitude);
            centerY = mercatorY(update.target.latitude);
        } else {
            pendingFit = update;
            fitIfSized();
        }
        view.postInvalidate();
        if (callback != null) {
            pendingCallback = callback;
            handler.post(() -> {
                if (pendingCallback == callback) {
                    pendingCallback = null;
                    callback.onFinish();
                }
            });
        }
    }

    /** Draws the map into a bitmap of the view's size and hands it over from the main looper. */
    public void getMapScreenShot(final OnMapScreenShotListener listener) {
        handler.post(() -> {
            Bitmap bitmap = null;
            int status = 0;
            if (view.getWidth() > 0 && view.getHeight() > 0
                    && MapsInitializer.isPrivacyAgreed(view.getContext())) {
                bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                draw(new Canvas(bitmap));
                status = 1;
            }
            listener.onMapScreenShot(bitmap);
            listener.onMapScreenShot(bitmap, status);
        });
    }

    private <T extends Overlay> T add(T overlay) {
        overlays.add(overlay);
        view.postInvalidate();
        return overlay;
    }

    void cancelPendingCallback() {
        CancelableCallback callback = pendingCallback;
        pendingCallback = null;
        if (callback != null) {
            callback.onCancel();
        }
    }

    void onSizeChanged() {
        fitIfSized();
    }

    void draw(Canvas canvas) {
        canvas.drawColor(BACKGROUND);
        if (!MapsInitializer.isPrivacyAgreed(view.getContext())) {
            return;
        }
        List<Overlay> sorted = new ArrayList<>(overlays);
        Collections.sort(sorted, Comparator.comparingDouble(Overlay::getZIndex));
        for (Overlay overlay : sorted) {
            overlay.draw(canvas);
        }
    }

    void click(float x, float y) {
        fitIfSized();
        if (clickListener != null && view.getWidth() > 0) {
            double mx = (x - view.getWidth() / 2.0) / scale + centerX;
            double my = (y - view.getHeight() / 2.0) / scale + centerY;
            double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
            clickListener.onMapClick(new LatLng(latitude, mx * 360 - 180));
        }
    }

    void saveCamera(Bundle outState) {
        outState.putDoubleArray("amap_camera", new double[]{centerX, centerY, scale});
    }

    void restoreCamera(Bundle savedState) {
        double[] camera = savedState == null ? null : savedState.getDoubleArray("amap_camera");
        if (camera != null && camera.length == 3) {
            centerX = camera[0];
            centerY = camera[1];
            scale = camera[2];
        }
    }

    private PointF toScreen(LatLng point) {
        fitIfSized();
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        return new PointF((float) ((mercatorX(point.longitude) - centerX) * scale + view.getWidth() / 2.0),
                (float) ((mercatorY(point.latitude) - centerY) * scale + view.getHeight() / 2.0));
    }

    /** Fits a box asked for before the view had a size, once it has one. */
    private void fitIfSized() {
        if (pendingFit == null || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        LatLngBounds bounds = pendingFit.bounds;
        int padding = pendingFit.padding;
        pendingFit = null;
        double west = mercatorX(bounds.southwest.longitude);
        double east = mercatorX(bounds.northeast.longitude);
        double north = mercatorY(bounds.northeast.latitude);
        double south = mercatorY(bounds.southwest.latitude);
        centerX = (west + east) / 2;
        centerY = (north + south) / 2;
        double width = Math.max(1, view.getWidth() - 2 * padding);
        double height = Math.max(1, view.getHeight() - 2 * padding);
        double spanX = east - west;
        double spanY = south - north;
        if (spanX > 0 || spanY > 0) {
            double fit = Math.min(spanX > 0 ? width / spanX : Double.MAX_VALUE,
                    spanY > 0 ? height / spanY : Double.MAX_VALUE);
            // Between the whole world in 256 pixels and 1 cm a pixel.
            scale = Math.max(256, Math.min(fit, EARTH_CIRCUMFERENCE * 100));
        }
    }

    private static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double mercatorY(double latitude) {
        double clamped = Math.max(-85.05112878, Math.min(85.05112878, latitude));
        double sin = Math.sin(Math.toRadians(clamped));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
