/*
 * Process-wide single cache that maps string keys to parsed compositions, with least-recently-used
 * eviction.
 */
package com.meizu.flyme.policy.sdk;

import androidx.collection.LruCache;

import com.airbnb.lottie.LottieComposition;

/**
 * Cache for lottie compositions.
 */
public class CompositionCache {
  private static final CompositionCache instance = new CompositionCache();

  public static CompositionCache getInstance() {
    return instance;
  }

  private final LruCache<String, LottieComposition> cache = new LruCache<>(10 * 1024 * 1024 /* 10mb */);

  // Use the getInstance factory method.
  CompositionCache() {}

  /**
   * A null key is answered with null, and put ignores it, because LruCache rejects null keys.
   */
  public LottieComposition getComposition(String cacheKey) {
    if (cacheKey == null) {
      return null;
    }
    return cache.get(cacheKey);
  }

  public void putComposition(String cacheKey, LottieComposition composition) {
    if (cacheKey == null) {
      return;
    }
    cache.put(cacheKey, composition);
  }
}
