/*
 * Wraps one static LruCache, weighed in KB per bitmap and starting at 4096 KB, behind
 * class-synchronized methods so that worker threads and the main thread can share it.
 */
package com.eltevia.image;

import android.graphics.Bitmap;
import android.util.LruCache;

/** The memory cache of decoded images, sized in KB. */
public class ImageCache {
    private static LruCache<String, Bitmap> memory = newCache(4 * 1024);

    private static LruCache<String, Bitmap> newCache(int kb) {
        // LruCache rejects a maximum size below 1, so 0 or a negative size becomes 1 KB.
        return new LruCache<String, Bitmap>(Math.max(kb, 1)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // A 100x100 ARGB_8888 bitmap is 40000 bytes, which weighs 39; anything under 1 KB
                // still weighs 1.
                return Math.max(value.getByteCount() / 1024, 1);
            }
        };
    }

    /** Sets the cache's size in KB; the images already held are dropped. */
    public static synchronized void setMemorySize(int kb) {
        // The old cache's entries are evicted before the new, empty cache replaces it.
        memory.evictAll();
        memory = newCache(kb);
    }

    /** The image held under the key, or null. */
    public static synchronized Bitmap get(String key) {
        return memory.get(key);
    }

    public static synchronized void put(String key, Bitmap bitmap) {
        memory.put(key, bitmap);
    }

    public static synchronized void clearMemory() {
        memory.evictAll();
    }
}
