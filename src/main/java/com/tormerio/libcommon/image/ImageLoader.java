/*
 * Each instance owns one pipeline loader and hands it the options held now on every load. Setters
 * change width, height and options, which later loads read. load wraps the caller's listener in a
 * callback that passes failures on unchanged and scales successes when a size is set.
 */
package com.tormerio.libcommon.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.eltevia.image.ImageCallback;
import com.eltevia.listener.RemoteProgressListener;
import com.tormerio.commons.utils.AppError;

/**
 * Loads one image of an ad through the app's image pipeline ({@link com.eltevia.image.ImageLoader}):
 * the local file when a path is given, else the URL through the disk cache; scaled to the size
 * set, if any.
 */
public class ImageLoader {
    private final com.eltevia.image.ImageLoader loader = new com.eltevia.image.ImageLoader();
    /**
     * setBitmapConfig writes into whichever options object is held now. Call it after setOptions:
     * calling it before edits an object that setOptions then drops.
     */
    private BitmapFactory.Options options = new BitmapFactory.Options();
    private int width;
    private int height;

    public ImageLoader(Context context) {
    }

    public void setOptions(BitmapFactory.Options options) {
        this.options = options;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setBitmapConfig(Bitmap.Config config) {
        options.inPreferredConfig = config;
    }

    public void load(String url, String localPath, final ImageLoadListener listener, RemoteProgressListener progressListener) {
        ImageCallback callback = new ImageCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                // The size is read when the image arrives, not when load was called. Scaling needs
                // both sides above zero and stretches to exactly width by height, ignoring the
                // aspect ratio.
                listener.onSuccess(width > 0 && height > 0 ? Bitmap.createScaledBitmap(bitmap, width, height, true) : bitmap);
            }

            @Override
            public void onFailure(AppError error) {
                listener.onFailure(error);
            }
        };
        loader.setOptions(options);
        // An empty localPath is still non-null, so it takes the local branch; the url and progress
        // listener then go unused.
        if (localPath != null) {
            loader.loadLocalBitmapAsync(localPath, callback);
        } else {
            loader.loadRemoteBitmap(url, callback, progressListener);
        }
    }

    /** After a cancel the listener hears nothing more. */
    public void cancel() {
        loader.cancel();
    }
}
