/*
 * Tries to serve a load from the disk cache. For each source key in turn, it looks up a
 * DataCacheKey built with the request signature. For the first cached file, it tries that file's
 * model loaders until one yields data that has a load path. Results go to the callback tagged
 * DATA_DISK_CACHE. sourceIndex, modelLoaders and modelLoaderIndex persist between calls, so each
 * startNext continues where the last one stopped.
 */
package com.meizu.flyme.policy.sdk;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;

import java.io.File;
import java.util.List;

class DataCacheGenerator implements DataFetcherGenerator, DataFetcher.DataCallback<Object> {

    private final List<Key> sourceKeys;
    private final DecodeHelper<?> helper;
    private final DataFetcherGenerator.FetcherReadyCallback callback;
    /**
     * Starts at -1 so the first increment selects key 0.
     */
    private int sourceIndex = -1;
    private Key currentKey;
    private List<ModelLoader<File, ?>> modelLoaders;
    private int modelLoaderIndex;
    private volatile ModelLoader.LoadData<?> loadData;
    private File cacheFile;

    DataCacheGenerator(DecodeHelper<?> helper, DataFetcherGenerator.FetcherReadyCallback callback) {
        this(helper.getCacheKeys(), helper, callback);
    }

    DataCacheGenerator(List<Key> sourceKeys, DecodeHelper<?> helper, DataFetcherGenerator.FetcherReadyCallback callback) {
        this.sourceKeys = sourceKeys;
        this.helper = helper;
        this.callback = callback;
    }

    @Override
    public boolean startNext() {
        while (true) {
            boolean started = false;
            // Loaders still left for the current cache file are tried before moving to the next
            // key.
            if (modelLoaders != null && hasNextModelLoader()) {
                loadData = null;
                while (!started && hasNextModelLoader()) {
                    ModelLoader<File, ?> modelLoader = modelLoaders.get(modelLoaderIndex++);
                    loadData =
                            modelLoader.buildLoadData(cacheFile, helper.getWidth(), helper.getHeight(), helper.getOptions());
                    // A loader that returns null, or whose data class has no load path, is
                    // skipped.
                    if (loadData != null && helper.hasLoadPath(loadData.fetcher.getDataClass())) {
                        started = true;
                        loadData.fetcher.loadData(helper.getPriority(), this);
                    }
                }
                // If every remaining loader was skipped, this returns false. The next call then
                // finds the loaders used up and advances to the next key.
                return started;
            }
            sourceIndex++;
            // All keys have been tried, so there is no cached data to fetch.
            if (sourceIndex >= sourceKeys.size()) {
                return false;
            }

            Key sourceId = sourceKeys.get(sourceIndex);
            DataCacheKey cacheKey = new DataCacheKey(sourceId, helper.getSignature());
            cacheFile = helper.getDiskCache().get(cacheKey);
            // On a cache miss, modelLoaders keeps the previous file's used-up list, so the loop
            // moves straight on to the next key.
            if (cacheFile != null) {
                currentKey = sourceId;
                modelLoaders = helper.getModelLoaders(cacheFile);
                modelLoaderIndex = 0;
            }
        }

    }

    private boolean hasNextModelLoader() {
        return modelLoaderIndex < modelLoaders.size();
    }

    @Override
    public void onLoadFailed(Exception exception) {
        callback.onDataFetcherFailed(currentKey, exception, loadData.fetcher, com.bumptech.glide.load.DataSource.DATA_DISK_CACHE);
    }

    @Override
    public void cancel() {
        // loadData is volatile and reassigned in startNext, so it is read once into a local before
        // the null check.
        ModelLoader.LoadData<?> local = loadData;
        if (local != null) {
            local.fetcher.cancel();
        }
    }

    @Override
    public void onDataReady(Object data) {
        // currentKey is passed both as the source key and as the attempted key.
        callback.onDataFetcherReady(currentKey, data, loadData.fetcher, com.bumptech.glide.load.DataSource.DATA_DISK_CACHE, currentKey);
    }
}
