/*
 * A Glide ModelLoader for MediaStore video URIs. It returns a ThumbFetcher video fetcher only for
 * thumbnail-sized requests whose TARGET_FRAME option is -1. In every other case it returns null,
 * leaving the load to other loaders.
 */
package com.meizu.flyme.policy.sdk;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.mediastore.MediaStoreUtil;
import com.bumptech.glide.load.data.mediastore.ThumbFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

public class UriStreamLoader
        implements ModelLoader<Uri, InputStream> {

    private final Context appContext;

    public UriStreamLoader(Context context) {
        // Only the application context is kept, so the loader does not hold on to a shorter-lived
        // context.
        appContext = context.getApplicationContext();
    }

    private boolean isContentLengthUnknown(Options options) {
        // Despite the local name, this reads VideoDecoder.TARGET_FRAME. The result is true only
        // when the option is set and equals -1; an absent option gives false.
        Long contentLength = options.get(VideoDecoder.TARGET_FRAME);
        return contentLength != null && contentLength == -1;
    }

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(Uri uri, int width, int height, Options options) {
        // Both conditions are required. For example, a thumbnail-size request with no TARGET_FRAME
        // option returns null.
        if (MediaStoreUtil.isThumbnailSize(width, height) && isContentLengthUnknown(options)) {
            return new ModelLoader.LoadData<>(new ObjectKey(uri), ThumbFetcher.buildVideoFetcher(appContext, uri));
        }

        return null;
    }

    @Override
    public boolean handles(Uri uri) {
        // Only MediaStore video URIs are accepted.
        return MediaStoreUtil.isMediaStoreVideoUri(uri);
    }

    public static class UriStreamLoaderFactory implements ModelLoaderFactory<Uri, InputStream> {
        private final Context appContext;

        public UriStreamLoaderFactory(Context context) {
            // The context is stored as given; the loader it builds converts it to the application
            // context.
            appContext = context;
        }

        @Override
        public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new UriStreamLoader(appContext);
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}
