/*
 * Declares a frame-by-frame GIF decoder: dimensions, raw data, current frame index and frame
 * count, loop count, bitmap config, advance and reset, next-frame retrieval, and clear.
 */
package com.meizu.flyme.policy.sdk;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public interface GifFrameDecoder {

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract ByteBuffer getData();

    public abstract int getCurrentFrameIndex();

    public abstract void advance();

    public abstract void reset();

    public abstract void setBitmapConfig(Bitmap.Config bitmapConfig);

    public abstract int getLoopCount();

    public abstract Bitmap getNextFrame();

    public abstract int getFrameCount();

    void clear();

    /**
     * Lets the decoder obtain int arrays, byte arrays and bitmaps from its caller and hand each of
     * them back after use.
     */
    interface BitmapProvider {
        int[] obtainIntArray(int size);
        void releaseIntArray(int[] array);
        byte[] obtainByteArray(int size);
        void releaseByteArray(byte[] array);
        Bitmap obtain(int width, int height, Bitmap.Config config);
        void release(Bitmap bitmap);
    }
}
