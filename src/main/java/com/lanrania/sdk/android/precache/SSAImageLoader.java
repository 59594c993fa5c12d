package com.lanrania.sdk.android.precache;

import android.content.Context;
import android.graphics.Bitmap;

import com.lanrania.sdk.android.LanraNiaPublisherAgent;
import com.lanrania.sdk.volley.RequestQueue;
import com.lanrania.sdk.volley.toolbox.ImageLoader;
import com.lanrania.sdk.volley.toolbox.Volley;

/**
 * Static holder for one ImageLoader backed by an in-memory LruCache, sized from the VM heap.
 */
public class SSAImageLoader {
    private static RequestQueue mRequestQueue;
    private static ImageLoader mImageLoader = null;
    private static LruCache<String, Bitmap> mLruCache = null;
    private static boolean mIsCache = true;
    private static Context mContext;
    /**
     * Threshold in megabytes, compared against getAvailableSpaceInMB.
     */
    private static int MINIMUM_FREE_DISK_SIZE = 20;

    public static ImageLoader getImageLoader(Context context) {
        mContext = context;
        if (CacheManager.isExternalStorageAvailable(mContext)) {
            // Once false, mIsCache stays false for the process; nothing here sets it back to true.
            if (LanraNiaPublisherAgent.getAvailableSpaceInMB(context) < MINIMUM_FREE_DISK_SIZE) {
                mIsCache = false;
            }
        }
        // The queue is created once, on the first call, and the loader is built on it; later
        // calls reuse both, so cancelAll and the cache helpers act on the loader's queue.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext, mIsCache);
        }
        if (mImageLoader == null) {
            // Get max available VM memory, exceeding this amount will throw an
            // OutOfMemory exception. Stored in kilobytes as LruCache takes an
            // int in its constructor.
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

            // Use 1/6th of the available memory for this memory cache.
            final int cacheSize = maxMemory / 6;

            // Example: a 64 MB heap gives maxMemory 65536 KB and cacheSize 10922 KB.
            mLruCache = new LruCache<String, Bitmap>(cacheSize) {
                // Example: a 100x100 ARGB_8888 bitmap has 400 row bytes, so 400*100/1024 = 39 KB.
                // Integer division counts bitmaps under 1 KB as 0.
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // The cache size will be measured in kilobytes rather than
                    // number of items.
                    return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
                }
            };

            // init image loader
            mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
                @Override
                public void putBitmap(String key, Bitmap bitmap) {
                    mLruCache.put(key, bitmap);
                }

                @Override
                public Bitmap getBitmap(String key) {
                    return mLruCache.get(key);
                }
            });
        }
        return mImageLoader;
    }

    public static void setPreCach(boolean set) {
    }

    public static void clearLruCache() {
        if (mLruCache != null) {
            mLruCache.evictAll();
        }
    }

    /**
     * Acts on the queue's cache, not the in-memory LruCache.
     */
    public static void removeCacheKey(String key) {
        if (mRequestQueue != null) {
            mRequestQueue.getCache().remove(key);
        }

    }

    public static void clear() {
        if (mRequestQueue != null)
            mRequestQueue.getCache().clear();
    }

    /**
     * Cancels requests tagged with the Context from the last getImageLoader call.
     */
    public static void cancelAll() {
        if (mRequestQueue != null && mContext != null)
            mRequestQueue.cancelAll(mContext);
    }
}
