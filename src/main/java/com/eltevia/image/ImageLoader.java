/*
 * Decodes bitmaps on a pool of two worker threads shared by all loaders and posts the results to
 * the main thread, where each loader's cancel flag is checked before any callback runs. Every
 * successful decode also fills ImageCache, so a later getMemoryCachedBitmap can skip the disk. A
 * remote load tries the disk file first, downloads only on a miss, and then decodes the new file
 * the same way as a cache hit. Results go first to the caller's ImageCallback and then to the
 * loader's ImageLoadListener, if one is set.
 */
package com.eltevia.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.eltevia.app.BaseApplication;
import com.eltevia.listener.ImageLoadListener;
import com.eltevia.listener.RemoteProgressListener;
import com.eltevia.util.CacheKeys;
import com.tormerio.commons.utils.AppError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images: from the memory cache ({@link ImageCache}), from a local file, or from a URL
 * through the disk cache (the folder "images" in the app's cache folder, one file per
 * {@link CacheKeys#toKey key}), downloading what is not there. Local images are kept in memory
 * under their path, remote ones under their key. Asynchronous loads answer on the main thread;
 * once cancelled, the loader answers no more.
 */
public class ImageLoader {
    /**
     * Codes put into AppError: ERROR_DECODE when a file is missing or cannot be decoded,
     * ERROR_DOWNLOAD when the fetch or the file write fails.
     */
    public static final int ERROR_DECODE = 1;
    public static final int ERROR_DOWNLOAD = 3;
    /**
     * Used by every loader that has not called setOptions, so changing its fields affects all of
     * them.
     */
    public static BitmapFactory.Options defaultOptions = new BitmapFactory.Options();

    /**
     * Static, so at most two loads across all loaders run at once; the rest wait in the pool's
     * queue.
     */
    private static final ExecutorService workers = Executors.newFixedThreadPool(2);
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageLoadListener loadListener;
    private BitmapFactory.Options options = defaultOptions;
    /**
     * Volatile because workers and posted runnables read it on other threads. Nothing resets it,
     * so a cancelled loader stays silent for good.
     */
    private volatile boolean canceled;

    public void setLoadListener(ImageLoadListener listener) {
        loadListener = listener;
    }

    public void setOptions(BitmapFactory.Options options) {
        this.options = options;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void cancel() {
        canceled = true;
    }

    public Bitmap getMemoryCachedBitmap(String key) {
        return ImageCache.get(key);
    }

    /** Decodes the file now, and keeps the image in memory under the path; null if it can't. */
    public Bitmap loadLocalBitmap(String path) {
        // The path serves both as the file to read and as the memory key.
        return decode(path, path);
    }

    public void loadLocalBitmapAsync(final String path, final ImageCallback callback) {
        workers.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = loadLocalBitmap(path);
                // A result is delivered either way; the error is built only when decoding gave
                // null.
                deliver(bitmap, bitmap == null ? new AppError(ERROR_DECODE, "Cannot decode " + path) : null, callback);
            }
        });
    }

    /** Decodes the disk cache's file for the key now; null when it holds none. */
    public Bitmap loadCachedBitmap(String key) {
        // The image goes into memory under the hashed key, not under the file's path.
        return decode(cacheFile(key).getPath(), key);
    }

    /** Loads the URL's image from the disk cache, or else downloads it there first. */
    public void loadRemoteBitmap(final String url, final ImageCallback callback, final RemoteProgressListener progressListener) {
        workers.execute(new Runnable() {
            @Override
            public void run() {
                // The same key names both the disk file and the memory entry.
                String key = CacheKeys.toKey(url);
                Bitmap bitmap = loadCachedBitmap(key);
                AppError error = null;
                if (bitmap == null) {
                    try {
                        download(url, cacheFile(key), progressListener);
                        // Decoding after the download takes the same path as a disk hit, so the
                        // memory cache is filled too.
                        bitmap = loadCachedBitmap(key);
                        if (bitmap == null) {
                            error = new AppError(ERROR_DECODE, "Cannot decode " + url);
                        }
                    } catch (IOException e) {
                        // A non-200 response, a read or write error and a failed rename all end
                        // here as ERROR_DOWNLOAD with the exception's text.
                        error = new AppError(ERROR_DOWNLOAD, e.toString());
                    }
                }
                deliver(bitmap, error, callback);
            }
        });
    }

    private static File cacheFile(String key) {
        return new File(new File(BaseApplication.getContext().getCacheDir(), "images"), key);
    }

    private Bitmap decode(String path, String key) {
        // A null path, or one that is not a regular file, gives null without calling the decoder.
        Bitmap bitmap = path == null || !new File(path).isFile() ? null : BitmapFactory.decodeFile(path, options);
        if (bitmap != null) {
            ImageCache.put(key, bitmap);
        }
        return bitmap;
    }

    private void download(String url, File file, final RemoteProgressListener progressListener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            // This is -1 when the server sends no length, and then no progress is reported.
            long length = connection.getContentLengthLong();
            // Creates the images folder on the first download.
            file.getParentFile().mkdirs();
            // Writing to a side file and renaming it at the end keeps an unfinished download from
            // appearing under the cache name, since decode looks only for that exact file.
            File part = new File(file.getPath() + ".part");
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                // read returns -1 at the end of the stream; the loop also stops on 0.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (progressListener != null && length > 0) {
                        // For example, 4096 of 16384 bytes gives 0.25. There is one post per
                        // buffer read, and each checks cancel when it runs.
                        final float fraction = (float) done / length;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!canceled) {
                                    progressListener.onProgress(fraction);
                                }
                            }
                        });
                    }
                }
            }
            if (!part.renameTo(file)) {
                throw new IOException("Cannot write " + file);
            }
        } finally {
            // Runs on every path, including the throw for an HTTP error.
            connection.disconnect();
        }
    }

    private void deliver(final Bitmap bitmap, final AppError error, final ImageCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked on the main thread when the result is delivered, so a cancel made before
                // the post runs suppresses both callbacks.
                if (canceled) {
                    return;
                }
                if (bitmap != null) {
                    callback.onSuccess(bitmap);
                    if (loadListener != null) {
                        loadListener.onLoaded();
                    }
                } else {
                    callback.onFailure(error);
                    if (loadListener != null) {
                        loadListener.onFailed(error);
                    }
                }
            }
        });
    }
}
