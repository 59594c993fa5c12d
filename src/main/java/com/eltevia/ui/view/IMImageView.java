/*
 * Extends HSIMImageView with listener-based loading. Each load builds an ImageCallback that
 * forwards success or failure to an optional listener and, for file loads, records the loaded
 * path. loadImage chooses between a local file and a URL, and falls back to the URL when the file
 * fails. The actual loading and clearing go through inherited HSIMImageView methods, and a view
 * can also be clipped to an oval.
 */
package com.eltevia.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.eltevia.image.ImageCallback;
import com.eltevia.view.HSIMImageView;
import com.tormerio.commons.utils.AppError;

import java.io.File;

/**
 * The app's image view: {@link HSIMImageView} with loads that report to an
 * {@link ImageLoadListener}, a local-then-remote load, and a round shape.
 */
public class IMImageView extends HSIMImageView {
    /** Hears the end of a load that the view was asked for. */
    public interface ImageLoadListener extends com.eltevia.listener.ImageLoadListener {
    }

    /** A request that a view may queue instead of starting it at once. */
    public interface Request {
        void start();

        void cancel();
    }

    /** Runs queued requests; a view has none unless a subclass sets one. */
    public interface RequestQueue {
        void enqueue(Request request, boolean first);
    }

    /** How {@link #loadImage} goes: local file first, synchronously, and the drawable shown meanwhile (-1: none). */
    public static class LoadOptions {
        /**
         * Read only by loadImage, and fixed when the options are constructed.
         */
        final boolean localFirst;
        final boolean sync;
        final int defaultResId;

        public LoadOptions(boolean localFirst, boolean sync, int defaultResId) {
            this.localFirst = localFirst;
            this.sync = sync;
            this.defaultResId = defaultResId;
        }
    }

    /**
     * Shared by every round view; the oval spans the view's current size, so it follows resizes.
     */
    private static final ViewOutlineProvider OVAL = new ViewOutlineProvider() {
        @Override
        public void getOutline(View view, Outline outline) {
            outline.setOval(0, 0, view.getWidth(), view.getHeight());
        }
    };

    protected RequestQueue requestQueue;
    /** The local file that the view shows once a file load succeeded, "" before. */
    protected String loadedPath = "";

    public IMImageView(Context context) {
        super(context);
    }

    public IMImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * path is null for URL loads, so only a successful file load updates loadedPath, and a failed
     * load leaves the last value.
     */
    private ImageCallback callback(final ImageLoadListener listener, final String path) {
        return new ImageCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                if (path != null) {
                    loadedPath = path;
                }
                if (listener != null) {
                    listener.onLoaded();
                }
            }

            @Override
            public void onFailure(AppError error) {
                if (listener != null) {
                    listener.onFailed(error);
                }
            }
        };
    }

    /** Shows the local file (with localFirst, when there is one), else the URL's image. */
    public void loadImage(final String url, String localPath, final LoadOptions options, final ImageLoadListener listener) {
        // The file is used only when localFirst is set and the path is non-empty and names a
        // regular file; otherwise the URL loads directly. For example, with localFirst and a
        // deleted file, the view goes straight to the URL.
        if (options.localFirst && !TextUtils.isEmpty(localPath) && new File(localPath).isFile()) {
            loadFile(localPath, options.sync, options.defaultResId, new ImageLoadListener() {
                @Override
                public void onLoaded() {
                    if (listener != null) {
                        listener.onLoaded();
                    }
                }

                @Override
                public void onFailed(AppError error) {
                    // A failed file load retries with the URL using the same sync and default
                    // options, so the caller hears only the URL's result and never the file's
                    // failure.
                    loadUrl(url, options.sync, options.defaultResId, listener);
                }
            });
        } else {
            loadUrl(url, options.sync, options.defaultResId, listener);
        }
    }

    /** Shows a local file; true when it is shown at once. */
    public boolean loadFile(String path, boolean sync, int defaultResId, ImageLoadListener listener) {
        // Hands the inherited loader a callback that records this path on success.
        return loadImage(path, sync, defaultResId, callback(listener, path));
    }

    /** Shows a URL's image through the caches; true when it is shown at once. */
    public boolean loadUrl(String url, boolean sync, int defaultResId, ImageLoadListener listener) {
        // The null path leaves loadedPath unchanged for URL images.
        return loadImageCached(url, sync, defaultResId, callback(listener, null));
    }

    public void setRound(boolean round) {
        // Turning round off restores the background-based outline and stops clipping.
        setOutlineProvider(round ? OVAL : ViewOutlineProvider.BACKGROUND);
        setClipToOutline(round);
    }

    /** Stops the view's loads and lets go of its image. */
    public void release() {
        clearImage();
    }
}
