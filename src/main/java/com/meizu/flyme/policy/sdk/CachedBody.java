/*
 * Wraps an already opened BufferedSource as an OkHttp ResponseBody, reporting the fixed length and
 * media type given at construction, and carries a timestamp and a cached flag for callers in the
 * same package.
 */
package com.meizu.flyme.policy.sdk;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.BufferedSource;

class CachedBody extends ResponseBody {

    private final BufferedSource bodySource;

    private final boolean cached;

    /**
     * Returned unchanged by contentLength, where OkHttp reads -1 as unknown length.
     */
    private final long length;

    private final MediaType mediaType;

    private final long timestamp;

    CachedBody(long timestamp, boolean cached, MediaType mediaType, long length, BufferedSource bodySource) {
        this.timestamp = timestamp;
        this.cached = cached;
        this.mediaType = mediaType;
        this.length = length;
        this.bodySource = bodySource;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public void close() {
        if (this.bodySource != null) {
            try {
                this.bodySource.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public long contentLength() {
        return this.length;
    }

    @Override
    public MediaType contentType() {
        return this.mediaType;
    }

    boolean isCached() {
        return this.cached;
    }

    @Override
    public BufferedSource source() {
        return this.bodySource;
    }
}
