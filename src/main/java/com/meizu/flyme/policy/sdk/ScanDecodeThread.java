package com.meizu.flyme.policy.sdk;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;
import com.meizu.familyguard.ui.qr.android.ScanActivity;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * The scan screen's decoder thread. Message 1 carries a preview frame (arg1 x arg2, obj the
 * bytes): its luminance inside the framing rect is read for a QR code with ZXing, and the screen's
 * decode handler gets message 3 with the Result, or message 2 (ask for the next frame) when there is
 * none. Message 5 ends the thread.
 */
public class ScanDecodeThread extends Thread {
    private final ScanActivity activity;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final CountDownLatch ready = new CountDownLatch(1);
    private Handler handler;

    public ScanDecodeThread(ScanActivity activity, ResultPointCallback pointCallback) {
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, pointCallback);
        reader.setHints(hints);
    }

    /** Waits until the thread's looper runs. */
    public Handler getHandler() {
        try {
            ready.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                } else if (msg.what == 5) {
                    Looper.myLooper().quit();
                }
            }
        };
        ready.countDown();
        Looper.loop();
    }

    private void decode(byte[] data, int width, int height) {
        Result result = null;
        if (data != null && data.length >= width * height) {
            // Turn the landscape frame upright, as the screen shows it.
            byte[] upright = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    upright[x * height + height - y - 1] = data[y * width + x];
                }
            }
            Rect rect = activity.getCameraManager().getFramingRectInPreview();
            if (rect == null || rect.left < 0 || rect.top < 0 || rect.right > height || rect.bottom > width) {
                rect = new Rect(0, 0, height, width);
            }
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(upright, height, width,
                    rect.left, rect.top, rect.width(), rect.height(), false);
            try {
                result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException e) {
                // no code in this frame
            } finally {
                reader.reset();
            }
        }
        Handler decodeHandler = activity.getDecodeHandler();
        if (decodeHandler != null) {
            Message.obtain(decodeHandler, result != null ? 3 : 2, result).sendToTarget();
        }
    }
}
