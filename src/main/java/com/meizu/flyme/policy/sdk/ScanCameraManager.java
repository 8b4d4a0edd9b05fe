package com.meizu.flyme.policy.sdk;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The scan screen's camera: opens the back camera on the preview surface, starts and stops the
 * preview, hands single preview frames to a handler, and keeps the framing rect (the square of the
 * viewfinder, centred on the screen) in screen and in preview coordinates.
 */
public class ScanCameraManager {
    private final Context context;
    private final CameraConfigManager configManager;
    private Camera camera;
    private boolean previewing;
    private Rect framingRect;
    private Rect framingRectInPreview;

    public ScanCameraManager(Context context, ScanConfig config) {
        this.context = context;
        this.configManager = new CameraConfigManager(context);
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void openDriver(SurfaceHolder holder, SurfaceView previewView) throws IOException {
        Camera theCamera = camera;
        if (theCamera == null) {
            theCamera = Camera.open();
            if (theCamera == null) {
                throw new IOException("no camera");
            }
            camera = theCamera;
        }
        theCamera.setPreviewDisplay(holder);
        configManager.initFromCameraParameters(theCamera);
        configManager.setDesiredPreview(theCamera);
        framingRectInPreview = null;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.release();
            camera = null;
            previewing = false;
            framingRectInPreview = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * The next preview frame goes to handler as message what, with the preview width and height
     * in arg1 and arg2 and the frame (NV21, luminance plane first) in obj.
     */
    public synchronized void requestPreviewFrame(Handler handler, int what) {
        if (camera != null && handler != null) {
            final Point size = configManager.getBestPreviewSize();
            camera.setOneShotPreviewCallback((data, cam) ->
                    handler.obtainMessage(what, size.x, size.y, data).sendToTarget());
        }
    }

    /** A width x height square centred on the screen. */
    public synchronized void setManualFramingRect(int width, int height) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        width = Math.min(width, metrics.widthPixels);
        height = Math.min(height, metrics.heightPixels);
        int left = (metrics.widthPixels - width) / 2;
        int top = (metrics.heightPixels - height) / 2;
        framingRect = new Rect(left, top, left + width, top + height);
        framingRectInPreview = null;
    }

    public synchronized Rect getFramingRect() {
        return framingRect;
    }

    /**
     * The framing rect in the coordinates of the preview frame turned upright (the camera delivers
     * it landscape: its width runs along the screen's height), or null while the camera is closed.
     */
    public synchronized Rect getFramingRectInPreview() {
        if (framingRectInPreview == null) {
            Point preview = configManager.getBestPreviewSize();
            Point screen = configManager.getScreenResolution();
            if (framingRect == null || preview == null || screen == null) {
                return null;
            }
            Rect rect = new Rect(framingRect);
            rect.left = rect.left * preview.y / screen.x;
            rect.right = rect.right * preview.y / screen.x;
            rect.top = rect.top * preview.x / screen.y;
            rect.bottom = rect.bottom * preview.x / screen.y;
            framingRectInPreview = rect;
        }
        return framingRectInPreview;
    }
}
