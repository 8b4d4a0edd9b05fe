/*
 * Keeps up to 200 drawables keyed by string in an LRU cache, dropping the least recently used
 * entry when full; put returns the value it replaced.
 */
package com.meizu.flyme.policy.sdk;

import android.graphics.drawable.Drawable;
import android.util.LruCache;

public class DrawableCache implements Cache<String, Drawable> {
    private LruCache<String, Drawable> cache = new LruCache<>(200);

    @Override
    public Drawable get(String key) {
        return cache.get(key);
    }

    @Override
    public Drawable put(String key, Drawable drawable) {
        return cache.put(key, drawable);
    }
}
