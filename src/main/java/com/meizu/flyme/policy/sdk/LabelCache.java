/*
 * Keeps up to 200 labels in an LruCache, dropping the least recently used; put returns the label
 * it replaced.
 */
package com.meizu.flyme.policy.sdk;

import android.util.LruCache;

/**
 * Label cache of the same shape as DrawableCache.
 */
public class LabelCache implements Cache<String, String> {
    private LruCache<String, String> cache = new LruCache<>(200);

    @Override
    public String get(String key) {
        return cache.get(key);
    }

    @Override
    public String put(String key, String label) {
        return cache.put(key, label);
    }
}
