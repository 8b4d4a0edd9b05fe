/*
 * Runs the scan loop on the main thread. The constructor starts a ScanDecodeThread, asks the
 * camera manager to send a preview frame to that thread's handler, and starts the preview on a
 * separate thread. Incoming messages are dispatched on their what code: one requests another
 * frame, one passes a Result to ScanActivity.handleDecode, and one sets the activity result and
 * finishes. ScanActivity.onPause calls quitSynchronously before it closes the camera driver.
 */
package com.meizu.familyguard.ui.qr.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.meizu.familyguard.ui.qr.view.PossibleResultPointCallback;
import com.google.zxing.Result;
import com.meizu.flyme.policy.sdk.ScanCameraManager;
import com.meizu.flyme.policy.sdk.ScanDecodeThread;

public final class DecodeHandler extends Handler {
    private static final String TAG = DecodeHandler.class.getSimpleName();

    private final ScanActivity scanActivity;
    private final ScanDecodeThread decodeThread;
    private State state;

    private final ScanCameraManager cameraManager;

    private enum State {
        PREVIEW,
        SUCCESS,
        DONE
    }

    public DecodeHandler(ScanActivity scanActivity, ScanCameraManager cameraManager) {
        this.scanActivity = scanActivity;
        decodeThread = new ScanDecodeThread(scanActivity, new PossibleResultPointCallback(scanActivity.getViewfinderView()));
        decodeThread.start();
        // Starting at SUCCESS lets the restartPreviewAndDecode call below take its branch and
        // notify the activity.
        state = State.SUCCESS;
        this.cameraManager = cameraManager;

        // Start ourselves capturing previews and decoding.
        cameraManager.requestPreviewFrame(decodeThread.getHandler(), 1);
        restartPreviewAndDecode();
        // startPreview is called on a new background thread, after the frame request has already
        // been made.
        new Thread(new Runnable() {
            @Override
            public void run() {
                cameraManager.startPreview();
            }
        }).start();
    }

    @Override
    public void handleMessage(Message message) {
        int i = message.what;
        switch (i) {
            case 3:
                state = State.SUCCESS;
                scanActivity.handleDecode((Result) message.obj);
                break;
            // ScanActivity.handleDecode sends this code after a rejected scan, so each failure
            // leads to exactly one new frame request.
            case 2:
                state = State.PREVIEW;
                cameraManager.requestPreviewFrame(decodeThread.getHandler(), 1);
                break;
            case 6:
                restartPreviewAndDecode();
                break;
            case 7:
                scanActivity.setResult(Activity.RESULT_OK, (Intent) message.obj);
                scanActivity.finish();
                break;
        }
    }

    /**
     * Posts what 5 to the decode thread and waits at most 500 ms for it to end. An interrupt cuts
     * the wait short and is not rethrown.
     */
    public void quitSynchronously() {
        state = State.DONE;
        cameraManager.stopPreview();
        Message quit = Message.obtain(decodeThread.getHandler(), 5);
        quit.sendToTarget();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }
        // Be absolutely sure we don't send any queued up messages
        removeMessages(3);
        removeMessages(2);
    }

    public void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            cameraManager.getFramingRect();
            cameraManager.getFramingRectInPreview();
            scanActivity.onPreviewStarted();
        }
    }
}
