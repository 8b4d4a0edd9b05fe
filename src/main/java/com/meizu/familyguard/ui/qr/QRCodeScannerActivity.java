/*
 * Runs a QR scan that fills in a family invite. It picks a Camera1 or Camera2 scanner, gives it
 * the TextureView surface, and once the camera opens, hands over the frame's bounds as the scan
 * area plus a ScanFeedback lifecycle. Each decoded text is read as a URI whose invite_params query
 * holds AES-encrypted text. The decrypted text is parsed again as a URI, and its imei, imsi, phone
 * and mz_app_id values fill the InviteParams from the launching intent. That object is returned
 * with RESULT_OK. Every third failed decode opens QRCodeErrorActivity, whose result decides
 * whether scanning resumes or this screen closes.
 */
package com.meizu.familyguard.ui.qr;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.TextureView;

import com.meizu.base.log.Logger;
import com.meizu.base.ui.WindowStyleHelper;
import com.meizu.familyguard.encrypt.AESUtils;
import com.meizu.familyguard.stats.EventLogger;
import com.meizu.familyguard.ui.base.BaseActivity;
import com.meizu.familyguard.ui.qr.camera.Camera1Scanner;
import com.meizu.familyguard.ui.qr.camera.Camera2Scanner;
import com.meizu.familyguard.ui.qr.camera.ScanFeedback;
import com.meizu.familyguard.ui.qr.camera.ScanLifecycle;
import com.meizu.familyguard.ui.qr.camera.ScannerController;
import com.meizu.familyguard.ui.relation.InviteParams;
import com.meizu.sceneinfo.R;

public class QRCodeScannerActivity extends BaseActivity implements TextureView.SurfaceTextureListener,
        ScannerController.ScannerCallback, ScanLifecycle.ScanLifecycleListener {

    private static final String TAG = "QRCodeScannerActivity";
    /**
     * Request code that lets onActivityResult pick out the error screen's answer.
     */
    private static final int REQ_ERROR_SCREEN = 10;
    public static final String EXTRA_INVITE_PARAMS = "invite_params";

    private QRCodeScannerTextureView textureView;
    private QRCodeScannerFrame frame;
    private ScannerController scanner;
    private ScanLifecycle scanLifecycle;
    private InviteParams inviteParams;
    /**
     * Counts decoded texts that could not be turned into invite data. It is reset to 0 when it
     * reaches 3, so the error screen appears on the 3rd, 6th and later failures.
     */
    private int failCount;

    /**
     * The same InviteParams object is read back in onCreate, and onDecodeComplete writes the
     * scanned fields into it. It is then returned under the same extra key.
     */
    public static Intent createIntent(Context context, InviteParams params) {
        Intent intent = new Intent(context, QRCodeScannerActivity.class);
        intent.putExtra(EXTRA_INVITE_PARAMS, params);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);

        final flyme.support.v7.app.a_2 ab = j();
        ab.a((CharSequence) null);
        ab.a((Drawable) null);
        ab.a(true);
        WindowStyleHelper.applyScannerWindowStyle(this);

        textureView = (QRCodeScannerTextureView) findViewById(R.id.texture);
        frame = (QRCodeScannerFrame) findViewById(R.id.frame);
        frame.setFlashTipVisible(true);
        textureView.setSurfaceTextureListener(this);

        // Camera2Scanner is used only when the caller sets the "newAPI" extra and the device runs
        // API 21 or newer; in every other case Camera1Scanner is used.
        boolean newAPI = getIntent().getBooleanExtra("newAPI", false);
        if (newAPI && Build.VERSION.SDK_INT >= 21) {
            scanner = new Camera2Scanner(this);
        } else {
            scanner = new Camera1Scanner(this);
        }
        inviteParams = getIntent().getParcelableExtra(EXTRA_INVITE_PARAMS);
    }

    @Override
    protected void onRestart() {
        // onPause closed the camera, but a surface that is still available will not fire
        // onSurfaceTextureAvailable again, so the camera is reopened here. If the surface is not
        // ready, that callback opens the camera later.
        if (textureView.isAvailable()) {
            scanner.setSurfaceTexture(textureView.getSurfaceTexture());
            scanner.setSurfaceSize(textureView.getWidth(), textureView.getHeight());
            scanner.openCamera(getApplicationContext());
        }
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // scanLifecycle exists only after the first successful camera open, so before then there
        // is nothing to resume.
        if (scanLifecycle != null) {
            scanLifecycle.resume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The camera is closed on every pause. It is reopened by onRestart or by the surface
        // callback.
        scanner.closeCamera();
        if (scanLifecycle != null) {
            scanLifecycle.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The scanner is detached from the lifecycle before the lifecycle is released, so the
        // scanner no longer points at a released object.
        scanner.setScanLifecycle((ScanLifecycle) null);
        if (scanLifecycle != null) {
            scanLifecycle.setListener(null);
            scanLifecycle.release();
        }
        scanner.release();
        super.onDestroy();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Logger.log(TAG, "onSurfaceTextureAvailable");
        scanner.setSurfaceTexture(surface);
        scanner.setSurfaceSize(width, height);
        scanner.openCamera(getApplicationContext());
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Logger.log(TAG, "onSurfaceTextureDestroyed");
        // Returning true tells the TextureView to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void onOpenCameraSuccess(int previewWidth, int previewHeight, int previewRotation) {
        Logger.log(TAG, "openCameraSuccess");
        // The preview size and rotation let the texture view build its scale and rotation matrix.
        textureView.setPreviewSize(previewWidth, previewHeight, previewRotation);
        // The lifecycle is created once and reused each time the camera is reopened.
        if (scanLifecycle == null) {
            scanLifecycle = new ScanFeedback(this);
        }
        // The frame's left, top, right and bottom are relative to its parent, and they become the
        // region the scanner decodes.
        scanner.setScanArea(frame.getLeft(), frame.getTop(), frame.getRight(), frame.getBottom());
        scanner.setScanLifecycle(scanLifecycle);
        // Hiding the flash tip starts the frame's scan-line animation.
        frame.setFlashTipVisible(false);
    }

    @Override
    public void onOpenCameraError() {
        Logger.log(TAG, "openCameraError");
    }

    @Override
    public void onNoCameraPermission() {
        Logger.log(TAG, "noCameraPermission");
    }

    @Override
    public void onCameraDisconnected() {
        Logger.log(TAG, "cameraDisconnected");
    }

    @Override
    public void onScanStateChanged(int state) {
    }

    @Override
    public void onDecodeComplete(String text, int format, int rawX, int rawY) {
        Logger.log(TAG, "decodeComplete: " + text);
        // A null text is ignored and does not count as a failure.
        if (text != null) {
            try {
                // the scanned link carries the encrypted invite data in its query
                Uri uri = Uri.parse(text);
                String value = uri.getQueryParameter("invite_params");
                // A missing or empty parameter, or an empty decrypt result, is thrown into the
                // catch block. It then counts as a failure just like a parse or decrypt exception.
                if (value == null || value.length() == 0) {
                    throw new Exception();
                }

                value = AESUtils.decrypt(value);
                if (value == null || value.length() == 0) {
                    throw new Exception();
                }

                // Keys absent from the decrypted query leave the matching field null. For example,
                // text containing only imei=1&phone=2 sets imsi and mzAppId to null.
                uri = Uri.parse(value);
                inviteParams.imei = uri.getQueryParameter("imei");
                inviteParams.imsi = uri.getQueryParameter("imsi");
                inviteParams.phone = uri.getQueryParameter("phone");
                inviteParams.mzAppId = uri.getQueryParameter("mz_app_id");

                if (scanLifecycle != null) {
                    scanLifecycle.pause();
                }
                Intent retData = new Intent();
                retData.putExtra(EXTRA_INVITE_PARAMS, inviteParams);
                setResult(RESULT_OK, retData);
                finish();
                // finish() only schedules the close, so this report still runs.
                EventLogger.reportQrScanResult(1);
            } catch (Exception ex) {
                failCount++;
                // On the third failure the counter restarts and feedback is paused while the error
                // screen is shown. onResume resumes feedback when this screen comes back.
                if (failCount >= 3) {
                    failCount = 0;
                    if (scanLifecycle != null) {
                        scanLifecycle.pause();
                    }
                    Intent intent = new Intent(this, QRCodeErrorActivity.class);
                    startActivityForResult(intent, REQ_ERROR_SCREEN);
                    EventLogger.reportQrScanResult(2);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_ERROR_SCREEN) {
            // Only a non-OK result closes the scanner, for example back pressed on the error
            // screen, which leaves RESULT_CANCELED. RESULT_OK keeps it open so scanning continues.
            if (resultCode != RESULT_OK) {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
