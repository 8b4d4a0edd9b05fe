package com.meizu.flyme.policy.sdk;

import java.io.IOException;

/**
 * Body whose timestamp, cache flag, media type, length and source are fixed at construction. Every
 * getter returns them unchanged.
 */
class CachedBody extends of1 {

    private final ag1 bodySource;

    private final boolean cached;

    private final long length;

    private final gf1 mediaType;

    private final long timestamp;

    CachedBody(long timestamp, boolean cached, gf1 mediaType, long length, ag1 bodySource) {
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
        // A null source makes close a no-op. An IOException from closing is printed, not thrown.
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
    public gf1 contentType() {
        return this.mediaType;
    }

    boolean isCached() {
        return this.cached;
    }

    @Override
    public ag1 source() {
        return this.bodySource;
    }
}
