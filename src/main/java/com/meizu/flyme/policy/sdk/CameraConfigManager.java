/*
 * Chooses and applies camera preview settings for the android.hardware.Camera API.
 * initFromCameraParameters must run first: it reads the display size, swaps it so width is the
 * larger side, and picks a preview size from the camera's supported list, falling back to the
 * screen size. setDesiredPreview then writes that size, a zoom derived from parameter strings, and
 * a 90 degree display orientation back to the camera. getPreviewMatrix builds a scale-and-center
 * matrix from the same two stored points, so it also needs initFromCameraParameters to have run.
 */
package com.meizu.flyme.policy.sdk;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.util.List;
import java.util.regex.Pattern;

final class CameraConfigManager {

    private static final String TAG = "zo0";
    private static final Pattern COMMA_PATTERN = Pattern.compile(",");
    private final Context context;
    /**
     * Display size in the display's own orientation, set by initFromCameraParameters and null
     * before that.
     */
    private Point screenResolution;
    /**
     * Chosen by findPreviewSize; null until initFromCameraParameters runs, and setDesiredPreview
     * reads its fields directly.
     */
    private Point bestPreviewSize;

    CameraConfigManager(Context context) {
        this.context = context;
    }

    /**
     * Zoom values are handled in tenths, so 1.5 becomes 15. Returns the listed value closest to
     * tenDesiredZoom, starting from 0. With values "1.0, 2.0, 3.0" and a target of 25, 20 wins and
     * 30 does not replace it because a tie keeps the earlier value. Any entry that fails to parse
     * returns the target unchanged.
     */
    private static int findBestMotZoomValue(CharSequence stringValues, int tenDesiredZoom) {
        Log.i("CameraManager", "findBestMotZoomValue");
        int bestValue = 0;
        String[] split = COMMA_PATTERN.split(stringValues);
        for (String string : split) {
            double value;
            string = string.trim();
            try {
                value = Double.parseDouble(string);
            } catch (NumberFormatException e) {
                return tenDesiredZoom;
            }
            int tenValue = (int) (10.0 * value);
            if (Math.abs(tenDesiredZoom - tenValue) < Math.abs(tenDesiredZoom - bestValue)) {
                bestValue = tenValue;
            }
        }
        Log.i("findBestMotZoomValue", "" + bestValue);
        return bestValue;
    }

    /**
     * Scores each size by aspect mismatch times 1000 divided by pixel area, so among equally
     * mismatched shapes the larger size scores lower. Sizes whose ratio differs by more than 0.9
     * are skipped, and if all are skipped index stays 0 and the first size is returned. For a
     * 1920x1080 screen, sizes 1280x720 and 1920x1080 both score 0, and the earlier one is kept
     * because only a strictly smaller score replaces it.
     */
    private static Point findBestPreviewSize(List<Camera.Size> supportedSizes, Point screenResolution) {
        Point point = null;
        if (supportedSizes == null || supportedSizes.isEmpty()) {
            Log.w(TAG, "findBestPreviewSizeValue get camera preview size failed");
        } else if (screenResolution == null) {
            Log.w(TAG, "findBestPreviewSizeValue screenResolution is Null");
        } else {
            double diff;
            int index = 0;
            double diffMin = Double.MAX_VALUE;
            float aspectValue = ((float) screenResolution.x) / ((float) screenResolution.y);
            int length = supportedSizes.size();
            for (int i = 0; i < length; i++) {
                Camera.Size supportedSize = supportedSizes.get(i);
                int width = supportedSize.width;
                int height = supportedSize.height;
                float diffValue = Math.abs((((float) width) / ((float) height)) - aspectValue);
                int area = width * height;
                if (!(diffValue > 0.9f)) {
                    diff = (double) ((1000.0f * diffValue) / ((float) area));
                    if (diffMin > diff) {
                        index = i;
                        diffMin = diff;
                    }
                }
            }
            Camera.Size supportedSize2 = supportedSizes.get(index);
            point = new Point(supportedSize2.width, supportedSize2.height);
        }
        return point;
    }

    private static Point findPreviewSize(Camera.Parameters parameters, Point screenResolution) {
        Point bestPreviewSize = null;
        // The presence of these raw parameter strings only gates the search; the list actually
        // scored comes from getSupportedPreviewSizes().
        String supportedPreviewSizes = parameters.get("preview-size-values");
        if (supportedPreviewSizes == null) {
            supportedPreviewSizes = parameters.get("preview-size-value");
        }
        if (supportedPreviewSizes != null) {
            Log.d(TAG, "preview-size-values parameter: " + supportedPreviewSizes);
            bestPreviewSize = findBestPreviewSize(parameters.getSupportedPreviewSizes(), screenResolution);
        }
        // Example: a screen of 2340x1083 falls back to 2336x1080.
        if (bestPreviewSize == null) {
            // Fall back to the screen size rounded down to a multiple of 8.
            bestPreviewSize = new Point((screenResolution.x >> 3) << 3, (screenResolution.y >> 3) << 3);
        }
        return bestPreviewSize;
    }

    /**
     * Computes the zoom in tenths. It starts at 5 (0.5x), takes the smaller of 5 and ten times
     * max-zoom, caps it again by taking-picture-zoom-max, snaps it to the nearest mot-zoom-values
     * entry, then rounds down to a multiple of mot-zoom-step. A missing zoom-supported key counts
     * as supported.
     */
    private void setZoom(Camera.Parameters parameters) {
        int tenDesiredZoom = 5;
        Log.i("CameraManager", "setZoom");
        String zoomSupported = parameters.get("zoom-supported");
        if (zoomSupported == null || Boolean.parseBoolean(zoomSupported)) {
            String maxZoom = parameters.get("max-zoom");
            if (maxZoom != null) {
                try {
                    double tmpValue = Double.parseDouble(maxZoom);
                    tenDesiredZoom = (int) (10.0d * tmpValue);
                    if (5 <= tenDesiredZoom) {
                        tenDesiredZoom = 5;
                    }
                } catch (NumberFormatException e) {
                    Log.w(TAG, "Bad max-zoom: " + maxZoom);
                    tenDesiredZoom = 5;
                }
            }
            String takingPictureZoomMaxString = parameters.get("taking-picture-zoom-max");
            if (takingPictureZoomMaxString != null) {
                try {
                    int takingPictureZoomMax = Integer.parseInt(takingPictureZoomMaxString);
                    if (tenDesiredZoom > takingPictureZoomMax) {
                        tenDesiredZoom = takingPictureZoomMax;
                    }
                } catch (NumberFormatException e2) {
                    Log.w(TAG, "Bad taking-picture-zoom-max: " + takingPictureZoomMaxString);
                }
            }
            String motZoomValuesString = parameters.get("mot-zoom-values");
            if (motZoomValuesString != null) {
                tenDesiredZoom = findBestMotZoomValue(motZoomValuesString, tenDesiredZoom);
            }
            String motZoomStepString = parameters.get("mot-zoom-step");
            if (motZoomStepString != null) {
                try {
                    double tmpStep = Double.parseDouble(motZoomStepString.trim());
                    int motZoomStep = (int) (10.0d * tmpStep);
                    if (motZoomStep > 1) {
                        // Example: with tenDesiredZoom 5 and a step of 0.2 (motZoomStep 2), 5 - 5
                        // % 2 gives 4. A step of 0.1 or less is ignored.
                        tenDesiredZoom -= tenDesiredZoom % motZoomStep;
                    }
                } catch (NumberFormatException e3) {
                }
            }
            if (maxZoom != null || motZoomValuesString != null) {
                // Written back as a decimal string in whole units, so 5 becomes "0.5".
                parameters.set("zoom", String.valueOf(((double) tenDesiredZoom) / 10.0d));
            }
            if (takingPictureZoomMaxString != null) {
                // taking-picture-zoom receives the tenths value itself, not the decimal.
                parameters.set("taking-picture-zoom", tenDesiredZoom);
            }
        }
    }

    /**
     * Compares screen width/height with preview height/width, which is the preview ratio turned on
     * its side, then stretches one axis so the preview covers the view and shifts it to stay
     * centered. Example: a 1080x2340 screen and a 1920x1080 preview give 0.4615 against 0.5625, so
     * scaleX is 1.21875, scaleY stays 1, and xOffset is (1080 - 1316.25) / 2, about -118.1.
     */
    public Matrix getPreviewMatrix() {
        int screenHeight = this.getScreenResolution().y;
        int screenWidth = this.getScreenResolution().x;
        int previewWidth = this.getBestPreviewSize().x;
        int previewHeight = this.getBestPreviewSize().y;
        float scaleX = 1.0f;
        float scaleY = 1.0f;
        float viewAspectRatio = ((float) screenWidth) / ((float) screenHeight);
        float previewAspectRatio = ((float) previewHeight) / ((float) previewWidth);
        if (viewAspectRatio < previewAspectRatio) {
            scaleX = previewAspectRatio / viewAspectRatio;
        } else {
            scaleY = viewAspectRatio / previewAspectRatio;
        }
        float xOffset = (((float) screenWidth) - (((float) screenWidth) * scaleX)) / 2.0f;
        float yOffset = (((float) screenHeight) - (((float) screenHeight) * scaleY)) / 2.0f;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        matrix.postTranslate(xOffset, yOffset);
        return matrix;
    }

    Point getBestPreviewSize() {
        return this.bestPreviewSize;
    }

    Point getScreenResolution() {
        return this.screenResolution;
    }

    void initFromCameraParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        WindowManager manager = (WindowManager) this.context.getSystemService("window");
        Display display = manager.getDefaultDisplay();
        this.screenResolution = new Point(display.getWidth(), display.getHeight());
        Log.d(TAG, "Screen resolution: " + this.screenResolution);
        Point screenResolutionForCamera = new Point();
        screenResolutionForCamera.x = this.screenResolution.x;
        screenResolutionForCamera.y = this.screenResolution.y;
        // A portrait screen is swapped to put the larger side first before matching, so 1080x2340
        // becomes 2340x1080. screenResolution keeps the original order for getPreviewMatrix.
        if (this.screenResolution.x < this.screenResolution.y) {
            screenResolutionForCamera.x = this.screenResolution.y;
            screenResolutionForCamera.y = this.screenResolution.x;
        }
        this.bestPreviewSize = findPreviewSize(parameters, screenResolutionForCamera);
    }

    /**
     * The size and zoom are applied to a fresh Parameters object and only reach the camera through
     * setParameters at the end; the orientation is set on the camera directly, before that.
     */
    void setDesiredPreview(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        Log.d(TAG, "Setting preview size: " + this.bestPreviewSize);
        parameters.setPreviewSize(this.bestPreviewSize.x, this.bestPreviewSize.y);
        this.setZoom(parameters);
        camera.setDisplayOrientation(90);
        camera.setParameters(parameters);
    }
}
