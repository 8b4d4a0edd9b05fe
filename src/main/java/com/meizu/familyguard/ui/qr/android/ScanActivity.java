/*
 * Lets the user scan a code with the camera and returns the decoded invite data to the caller.
 * onCreate reads the RelationInviteParams and ScanConfig from the intent. onResume checks the
 * camera permission, builds a ScanCameraManager, and then either opens the camera at once or waits
 * for surfaceCreated. initCamera creates the DecodeHandler that runs the frame loop, and each
 * Result comes back through handleDecode. handleDecode either finishes with the filled-in params
 * or asks for another frame.
 */
package com.meizu.familyguard.ui.qr.android;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;

import com.meizu.familyguard.encrypt.AESUtils;
import com.meizu.familyguard.ui.base.BaseActivity;
import com.meizu.familyguard.ui.qr.view.ViewfinderView;
import com.meizu.familyguard.ui.relation.RelationInviteParams;
import com.google.zxing.Result;
import io.reactivex.disposables.Disposable;
import com.meizu.flyme.policy.sdk.PermissionRequestCounter;
import com.meizu.flyme.policy.sdk.ScanCameraManager;
import com.meizu.flyme.policy.sdk.ScanConfig;
import com.meizu.flyme.policy.sdk.ScanStatistics;
import com.meizu.sceneinfo.R;

import java.io.IOException;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.app.AlertDialog;

public class ScanActivity extends BaseActivity implements SurfaceHolder.Callback {
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private ViewfinderView viewfinderView;
    private ScanCameraManager cameraManager;
    /**
     * True from surfaceCreated until surfaceDestroyed. onResume uses it to decide whether to open
     * the camera now or register for the surface callback.
     */
    private boolean hasSurface;
    public ScanConfig zxingConfig;
    private SurfaceHolder surfaceHolder;
    private SurfaceView previewView;
    /**
     * Counts failed decodes since the error screen last opened.
     */
    private int errorCount;
    /**
     * Created by initCamera and set to null in onPause and onResume, so it is null whenever no
     * camera session is running.
     */
    private DecodeHandler decodeHandler;
    private Disposable disposable;
    /**
     * Read from the intent in onCreate. handleDecode writes the scanned fields into this same
     * object and sends it back as the result.
     */
    private RelationInviteParams inviteParams;
    /**
     * Keeps showCameraPermissionDialog from stacking a second dialog; it is cleared only when the
     * dialog is dismissed.
     */
    private boolean permissionDialogShown = false;

    public static Intent createIntent(Context srcContext, RelationInviteParams params) {
        Intent intent = new Intent(srcContext, ScanActivity.class);
        intent.putExtra("invite_params", params);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(null);
            actionBar.setBackgroundDrawable(null);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setContentView(R.layout.activity_scan);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.setStatusBarColor(Color.BLACK);

        inviteParams = (RelationInviteParams) getIntent().getParcelableExtra("invite_params");
        // getExtras() returns null for an intent without extras, and the cast can fail. Either
        // exception is logged, and the default ScanConfig below is used instead.
        try {
            zxingConfig = (ScanConfig) getIntent().getExtras().get("zxingConfig");
        } catch (Exception ex) {
            Log.i("config", ex.toString());
        }
        if (zxingConfig == null) {
            zxingConfig = new ScanConfig();
        }
        zxingConfig.setFeatureEnabled(false);
        hasSurface = false;
        previewView = findViewById(R.id.preview_view);
        viewfinderView = findViewById(R.id.viewfinder_view);
        // Must run before the view draws, because it resolves the colours and builds the paints
        // that onDraw uses.
        viewfinderView.setZxingConfig(zxingConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposable != null) {
            disposable.dispose();
        }
    }

    /**
     * The decode handler is stopped, and its queued messages removed, before the camera driver
     * closes. The surface callback is removed only when no surface exists. While a surface exists
     * the callback stays registered, so surfaceDestroyed can still clear hasSurface.
     */
    @Override
    protected void onPause() {
        Log.i("ScanActivity", "onPause");
        if (decodeHandler != null) {
            decodeHandler.quitSynchronously();
            decodeHandler = null;
        }
        cameraManager.closeDriver();
        if (!hasSurface) {
            surfaceHolder.removeCallback(this);
        }

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 888 is the request code that onResume passes, and only the CAMERA entry of the result is
        // examined.
        if (requestCode == 888) {
            for (int i = 0; i < permissions.length; i++) {
                if (Manifest.permission.CAMERA.equals(permissions[i])) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        Log.i("ScanActivity", "onRequestPermissionsResult reject ");
                        // onResume calls incrementRequestTimes right after requestPermissions,
                        // before this callback arrives.
                        boolean isFirstInit = PermissionRequestCounter.getRequestTimes(this, Manifest.permission.CAMERA) > 0;
                        if (isFirstInit) {
                            showCameraPermissionDialog(this);
                        } else {
                            finish();
                        }
                    } else {
                        initCamera(surfaceHolder);
                    }
                    break;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("ScanActivity", "onResume");
        // Runtime permission checks exist only from API 23. On older versions the camera opens
        // without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasCameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                boolean isFirstInit = PermissionRequestCounter.getRequestTimes(this, Manifest.permission.CAMERA) > 0;
                // If the permission was requested before, the dialog sends the user to the
                // settings page instead of asking again through the system prompt.
                if (isFirstInit) {
                    showCameraPermissionDialog(this);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 888);
                    PermissionRequestCounter.incrementRequestTimes(this, Manifest.permission.CAMERA);
                }
            }
        }
        // A new manager is built on every resume because onPause closed the previous driver. The
        // framing rect is a square with view_finder_size pixels on each side.
        cameraManager = new ScanCameraManager(this, zxingConfig);
        final int viewFinderSize = getResources().getDimensionPixelSize(R.dimen.view_finder_size);
        cameraManager.setManualFramingRect(viewFinderSize, viewFinderSize);
        viewfinderView.setCameraManager(cameraManager);
        decodeHandler = null;

        surfaceHolder = previewView.getHolder();
        // If the surface survived the pause, the camera opens now; otherwise surfaceCreated opens
        // it once the surface exists.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
        }
    }

    public void onPreviewStarted() {
        viewfinderView.recycleCachedBitmap();
    }

    public ScanCameraManager getCameraManager() {
        return cameraManager;
    }

    public Handler getDecodeHandler() {
        return decodeHandler;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * Expects the result to be a URI whose invite_params query value decrypts, through AESUtils,
     * to a second URI carrying imei, imsi, phone and mz_app_id. Any of these goes to the catch
     * block: a missing or empty value, an empty decryption, or an exception while parsing or
     * decrypting. The IllegalAccessException only serves as a jump there. A null result is ignored
     * and requests no new frame.
     */
    public void handleDecode(Result rawResult) {
        if (rawResult != null) {
            try {
                Log.i("ScanActivity", "handleDecode rawResult = " + rawResult.getText());
                // For an opaque URI such as a mailto: string, getQueryParameter throws
                // UnsupportedOperationException, which also counts as a failure.
                Uri uri = Uri.parse(rawResult.toString());
                String params = uri.getQueryParameter("invite_params");
                if (params == null  || params.length() == 0) {
                    throw new IllegalAccessException();
                } else {
                    params = AESUtils.decrypt(params);
                    if(params.length() == 0) {
                        throw new IllegalAccessException();
                    }
                    uri = Uri.parse(params);
                    inviteParams.salveId = uri.getQueryParameter("imei");
                    inviteParams.salveImsi = uri.getQueryParameter("imsi");
                    inviteParams.salvePhone = uri.getQueryParameter("phone");
                    inviteParams.mzAppId = uri.getQueryParameter("mz_app_id");
                    Intent intent = new Intent();
                    intent.putExtra("invite_params", inviteParams);
                    setResult(RESULT_OK, intent);
                    finish();
                    ScanStatistics.reportScanResult(1);
                }
            } catch (Exception ignored) {
                // The count is bumped before the check, so the error screen opens on every 3rd
                // failure.
                errorCount++;
                if (errorCount >= 3) {
                    errorCount = 0;
                    startActivityForResult(new Intent(this, QRCodeErrorActivity.class), 10);
                    ScanStatistics.reportScanResult(2);
                }
                // DecodeHandler answers what 2 by requesting the next preview frame, so a rejected
                // code keeps the scan loop running.
                Message message = Message.obtain(decodeHandler, 2);
                message.sendToTarget();
            }
        }
    }

    /**
     * Returns early when the camera is already open, so both surfaceCreated and the permission
     * callback can call it. Open failures are logged and swallowed, which leaves decodeHandler
     * null and requests no frames.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        if (cameraManager.isOpen()) {
            return;
        }
        try {
            // Open camera
            cameraManager.openDriver(surfaceHolder, previewView);

            // onResume resets the handler to null, so each resume gets a new decode thread.
            if (decodeHandler == null) {
                decodeHandler = new DecodeHandler(this, cameraManager);
            }
        } catch (IOException ioe) {
            Log.w("ScanActivity", ioe);
            ioe.printStackTrace();
        } catch (RuntimeException e) {
            Log.w("ScanActivity", "Unexpected error initializing camera", e);
            e.printStackTrace();
        }
    }

    /**
     * The builder receives the title and description strings and three lambdas, which route to the
     * cancel, confirm and dismiss handlers below.
     */
    private void showCameraPermissionDialog(Context context) {
        if (!permissionDialogShown) {
            new AlertDialog.Builder(context)
                .x(getString(R.string.fg_open_camera_permission_title))
                .n(getString(R.string.fg_open_camera_permission_des))
                .p(context.getString(R.string.mc_cancel), (dialog, which) -> onCancelPermissionDialog(dialog, which))
                .u(getString(R.string.fg_to_open), (dialog, which) -> onConfirmPermissionDialog(dialog, which))
                .r((dialog) -> onPermissionDialogDismissed(dialog))
                .c().show();
            permissionDialogShown = true;
        }
    }

    private void onCancelPermissionDialog(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Cancelling also dismisses the dialog, which resets permissionDialogShown. The settings page
     * then opens, and onResume checks the permission again when the user returns.
     */
    private void onConfirmPermissionDialog(DialogInterface dialog, int which) {
        dialog.cancel();
        openAppPermissionSettings(ScanActivity.this, Manifest.permission.CAMERA);
    }

    private void onPermissionDialogDismissed(DialogInterface dialog) {
        permissionDialogShown = false;
    }

    public static void openAppPermissionSettings(Activity activity, String permission) {
        Intent intent = new Intent().setAction("com.meizu.flyme.permissioncontroller.SHOW_APPSEC")
            .putExtra("style_full_lite", false)
            .putExtra("packageName", activity.getPackageName())
            .putExtra("permission", permission);
        activity.startActivityForResult(intent, 1);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d("ScanActivity", "surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard stops a second surfaceCreated from opening the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Lets onPause remove the surface callback and the next onResume register it again.
        hasSurface = false;
    }
}
