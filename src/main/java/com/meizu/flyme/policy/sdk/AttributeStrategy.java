/*
 * Pools bitmaps by exact width, height and config. put files a bitmap under a key built from its
 * own dimensions, get looks up the same triple, and removeLast evicts through the grouped map.
 * Keys come from KeyPool, which hands out Key objects through BaseKeyPool. Key.offer returns a key
 * to that pool.
 */
package com.meizu.flyme.policy.sdk;

import android.graphics.Bitmap;

class AttributeStrategy implements LruPoolStrategy {
    private final KeyPool keyPool = new KeyPool();
    private final GroupedLinkedMap<Key, Bitmap> groupedMap = new GroupedLinkedMap<>();

    /**
     * Builds the text used for logging and toString. For example, (100, 50, ARGB_8888) gives
     * "[100x50], ARGB_8888".
     */
    static String formatKey(int width, int height, Bitmap.Config config) {
        return "[" + width + "x" + height + "], " + config;
    }

    private static String getBitmapKey(Bitmap bitmap) {
        return formatKey(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
    }

    @Override
    public String logBitmap(int width, int height, Bitmap.Config config) {
        return formatKey(width, height, config);
    }

    @Override
    public int getSize(Bitmap bitmap) {
        return Util.getBitmapByteSize(bitmap);
    }

    @Override
    public void put(Bitmap bitmap) {
        // The key takes the bitmap's own width, height and config. A later get finds this bitmap
        // only with all three values identical.
        Key key = keyPool.obtainKey(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        groupedMap.put(key, bitmap);
    }

    @Override
    public Bitmap get(int width, int height, Bitmap.Config config) {
        // Only an exact match is looked up. A request for 100x50 ARGB_8888 never receives a pooled
        // 200x100 bitmap.
        Key key = keyPool.obtainKey(width, height, config);
        return groupedMap.get(key);
    }

    @Override
    public String logBitmap(Bitmap bitmap) {
        return getBitmapKey(bitmap);
    }

    @Override
    public Bitmap removeLast() {
        return groupedMap.removeLast();
    }

    @Override
    public String toString() {
        return "AttributeStrategy:\n  " + groupedMap;
    }

    static class KeyPool extends BaseKeyPool<Key> {
        Key obtainKey(int width, int height, Bitmap.Config config) {
            // get may return a reused Key. set then overwrites all three fields, so no values from
            // its earlier use remain.
            Key result = get();
            result.set(width, height, config);
            return result;
        }

        @Override
        protected Key create() {
            return new Key(this);
        }
    }

    static class Key implements Poolable {
        private final KeyPool pool;
        private int width;
        private int height;
        private Bitmap.Config config;

        public Key(KeyPool pool) {
            this.pool = pool;
        }

        @Override
        public void offer() {
            pool.offer(this);
        }

        public void set(int width, int height, Bitmap.Config config) {
            this.width = width;
            this.height = height;
            this.config = config;
        }

        /**
         * config is compared by reference, which is enough because Bitmap.Config is an enum. Two
         * keys with a null config also count as equal.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof Key) {
                Key other = (Key) o;
                return width == other.width && height == other.height
                        && config == other.config;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // The hash combines the same three fields that equals compares, so equal keys hash
            // alike. A null config contributes 0.
            int result = width;
            result = 31 * result + height;
            result = 31 * result + (config != null ? config.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return formatKey(width, height, config);
        }
    }
}
