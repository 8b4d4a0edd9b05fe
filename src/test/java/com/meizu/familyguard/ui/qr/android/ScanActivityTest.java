/*
 * Drives ScanActivity under Robolectric by building camera preview frames by hand and pushing them
 * through the shadow camera's preview callback, then reading the activity's result or the screen
 * it started. setUp grants the camera permission and initialises AppContextHolder before any
 * activity is built. startScanner builds the scanner, reports its surface and drains the loopers;
 * feed writes one luminance frame. settle and await drain the decoder's looper first and the main
 * looper second, so a decode finished off the main thread reaches the activity. The controller
 * field holds whichever scanner a test started, so tearDown can wind it down.
 */
package com.meizu.familyguard.ui.qr.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.meizu.familyguard.ui.relation.RelationInviteParams;
import com.meizu.familyguard.ui.relation.SalveAddMasterActivity;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.flyme.policy.sdk.ScanCameraManager;
import com.meizu.sceneinfo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * The guardian's scanner reading QR codes from camera frames (Robolectric's camera, frames given to
 * it), decoded with ZXing: the child's invite code fills the invite params, and every third code
 * that is no invite opens the error screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScanActivityTest {
    private Application app;
    /**
     * Set only by startScanner; it stays null when a test builds no scanner, and tearDown then
     * skips it.
     */
    private ActivityController<ScanActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        // Granted in setUp, so the permission is already present when a scanner is built and
        // starts its camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Winds the scanner down in lifecycle order after each test that started one.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void childsQrCodeGivesTheScannerTheChildsDevice() throws Exception {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The IMEI is set before the child's QR screen is built, so the code it draws carries
        // "imei-child", which the result's salveId is checked against below.
        shadowOf(tm).setImei("imei-child");
        SalveAddMasterActivity child = Robolectric.buildActivity(SalveAddMasterActivity.class).setup().get();
        ImageView qr = child.findViewById(R.id.qr_code);
        // The QR bitmap may appear after setup, so await keeps polling, draining loopers each
        // time, until the image view holds a BitmapDrawable, and then returns its bitmap.
        Bitmap code = await(() -> qr.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) qr.getDrawable()).getBitmap() : null);

        RelationInviteParams params = new RelationInviteParams();
        // Only masterPhone is preset; it comes back unchanged in the result, so the scanner adds
        // the child's fields to the params it was started with.
        params.masterPhone = "13800000001";
        ScanActivity scan = startScanner(params);
        // A pixel with a red channel below 128 counts as dark. Passing the bitmap's width as n
        // makes each bitmap pixel one cell of feed's scaling.
        feed(scan, code.getWidth(), (x, y) -> Color.red(code.getPixel(x, y)) < 128);
        // Returning null keeps await polling; a finishing scanner means the invite was decoded and
        // a result was set.
        await(() -> scan.isFinishing() ? true : null);

        ShadowActivity shadow = shadowOf(scan);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        RelationInviteParams result = shadow.getResultIntent().getParcelableExtra("invite_params");
        assertEquals("imei-child", result.salveId);
        assertEquals("13800000001", result.masterPhone);
        assertEquals("familyguard-local", result.mzAppId);
    }

    @Test
    public void everyThirdCodeThatIsNoInviteOpensTheErrorScreen() throws Exception {
        ScanActivity scan = startScanner(new RelationInviteParams());
        // A width and height of 0 let ZXing choose the smallest matrix, one module per cell with
        // its default quiet zone, so feed scales it like the child's bitmap.
        BitMatrix other = new MultiFormatWriter().encode("http://127.0.0.1/t.html?x=1", BarcodeFormat.QR_CODE, 0, 0);
        // Two identical rounds show that the count starts again after the error screen. In each
        // round, codes one and two open nothing, a blank frame adds nothing, and code three opens
        // the error screen.
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < 2; i++) {
                feed(scan, other.getWidth(), other::get);
                settle();
                // getNextStartedActivityForResult removes what it returns, so null means nothing
                // was started since the previous check.
                assertNull(shadowOf(scan).getNextStartedActivityForResult());
            }
            // A frame without any code is no failure.
            feed(scan, 1, (x, y) -> false);
            settle();
            assertNull(shadowOf(scan).getNextStartedActivityForResult());
            feed(scan, other.getWidth(), other::get);
            settle();
            ShadowActivity.IntentForResult error = shadowOf(scan).getNextStartedActivityForResult();
            assertNotNull(error);
            assertEquals(QRCodeErrorActivity.class.getName(), error.intent.getComponent().getClassName());
            assertEquals(10, error.requestCode);
        }
        // The error screen is started for a result while the scanner stays open for another scan.
        assertTrue(!scan.isFinishing());
    }

    /**
     * Says whether the cell (x, y) of an n x n code is dark, with x and y running from 0 to n - 1.
     */
    private interface Dark {
        boolean at(int x, int y);
    }

    private ScanActivity startScanner(RelationInviteParams params) {
        // The controller is kept in the field so tearDown can stop this scanner.
        controller = Robolectric.buildActivity(ScanActivity.class, ScanActivity.createIntent(app, params)).setup();
        ScanActivity scan = controller.get();
        SurfaceView preview = scan.findViewById(R.id.preview_view);
        // The system reports the preview surface.
        scan.surfaceCreated(preview.getHolder());
        // Drains what the surface callback started before any frame is fed.
        settle();
        return scan;
    }

    /**
     * Hands the camera one preview frame: white, with the n x n code drawn over the framing
     * rect as the screen shows it (upright; the camera's frame is landscape).
     */
    private void feed(ScanActivity scan, int n, Dark dark) throws Exception {
        ScanCameraManager manager = scan.getCameraManager();
        // Reads the manager's private "camera" field by reflection, so the frame goes to the
        // Camera instance the manager holds. A renamed field makes this throw
        // NoSuchFieldException.
        Field field = ScanCameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(manager);
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width;
        int h = size.height;
        Rect rect = manager.getFramingRectInPreview();
        // The code's side is the framing rect's shorter side less 16, which leaves 8 white pixels
        // as a quiet zone on each side. For example, a 600 x 400 rect gives side 384, centred at
        // left = centerX - 192.
        int side = Math.min(rect.width(), rect.height()) - 16;
        int left = rect.centerX() - side / 2;
        int top = rect.centerY() - side / 2;
        // Only luminance is written: one byte per pixel of the w x h preview, with 0xff as white.
        byte[] data = new byte[w * h];
        Arrays.fill(data, (byte) 0xff);
        for (int uy = 0; uy < side; uy++) {
            for (int ux = 0; ux < side; ux++) {
                // Integer scaling maps a screen pixel to its code cell. With side 384 and n 21, ux
                // 0 to 18 fall in cell 0, and ux 19 gives 399 / 384 = 1.
                if (dark.at(ux * n / side, uy * n / side)) {
                    // Rotates the upright image into the landscape frame. The screen point (left +
                    // ux, top + uy) lands in row h - 1 - (left + ux) and column top + uy; with h =
                    // 480, screen x 0 falls in the last row, 479.
                    data[(h - 1 - (left + ux)) * w + top + uy] = 0;
                }
            }
        }
        // The frame goes to the preview callback registered on the shadow camera; the decode runs
        // on the scanner's decoder thread, hence a settle after each feed.
        shadowOf(camera).invokePreviewCallback(data);
    }

    /** Lets the decoder thread and then the main thread finish their work. */
    private static void settle() {
        // Background loopers are idled first, so a decode result they post reaches the main looper
        // before it is idled. Loopers whose thread has ended are skipped.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T> T await(Callable<T> value) throws Exception {
        // Ten-second deadline. Each null result sleeps 20 ms and settles before polling again.
        long end = System.currentTimeMillis() + 10000;
        T result;
        while ((result = value.call()) == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            settle();
        }
        return result;
    }
}
