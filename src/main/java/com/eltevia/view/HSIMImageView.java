package com.eltevia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tormerio.commons.utils.AppError;
import com.tormerio.commons.utils.HSLog;
import com.eltevia.image.BitmapHolder;
import com.eltevia.image.ImageCallback;
import com.eltevia.image.ImageLoader;
import com.eltevia.listener.ImageLoadListener;
import com.eltevia.listener.RemoteProgressListener;
import com.eltevia.util.CacheKeys;
import com.eltevia.util.ScheduledTask;

/**
 * Image view which loads its image from cache, local files or remote sources.
 */
public class HSIMImageView extends ImageView {

    private BitmapHolder imageHolder = new BitmapHolder();
    private BitmapFactory.Options decodeOptions = ImageLoader.defaultOptions;
    private int failedResId = -1;
    public ImageLoadListener loader;
    private RemoteProgressListener progressListener;
    private ImageLoader imageLoader;
    private LoadStatus loadStatus = LoadStatus.INIT;
    ScheduledTask frameAnimator;

    public HSIMImageView(Context context) {
        super(context);
    }

    public HSIMImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HSIMImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private ImageCallback wrapCallback(final ImageCallback cb) {
        return new ImageCallback() {

            @Override
            public void onSuccess(Bitmap bitmap) {
                HSIMImageView.this.setImageBitmap(bitmap);
                if (cb != null) {
                    cb.onSuccess(bitmap);
                }
            }

            @Override
            public void onFailure(AppError exception) {
                HSIMImageView.this.showFailed();
                if (cb != null) {
                    cb.onFailure(exception);
                }
            }
        };
    }

    private void showLoading(int loadingResId) {
        if (loadingResId > 0) {
            super.setImageResource(loadingResId);
        }
        this.loadStatus = LoadStatus.LOADING;
    }

    private boolean applyBitmap(Bitmap bitmap, boolean fromCache, ImageCallback cb) {
        boolean stop = false;
        if (bitmap == null) {
            if (fromCache) {
                showFailed();
            }
            if (fromCache && cb != null) {
                cb.onFailure(new AppError(2, "Not found from cache"));
            }
        } else {
            setImageBitmap(bitmap);
            if (cb != null) {
                cb.onSuccess(bitmap);
            }
            stop = true;
        }
        return stop;
    }

    private boolean loadFromCache(String url, ImageCallback cb) {
        reset();
        boolean stop = false;
        if (TextUtils.isEmpty(url)) {
            imageHolder.clear();
            showFailed();
            if (cb != null) {
                cb.onFailure(new AppError(2, "Not found from cache"));
            }
            stop = true;
        } else {
            Bitmap bitmap = getImageLoader().getMemoryCachedBitmap(url);
            stop = applyBitmap(bitmap, false, cb);
        }
        return stop;
    }

    private ImageLoader createImageLoader() {
        ImageLoader newLoader = new ImageLoader();
        newLoader.setLoadListener(loader);
        newLoader.setOptions(decodeOptions);
        return newLoader;
    }

    final void showFailed() {
        if (failedResId > 0) {
            super.setImageResource(failedResId);
        } else if (failedResId == 0) {
        	super.setImageBitmap(null);
        }
        this.loadStatus = LoadStatus.FAILED;
    }

    private ImageLoader getImageLoader() {
        if (imageLoader == null || imageLoader.isCanceled()) {
            imageLoader = createImageLoader();
        }
        return imageLoader;
    }

    /**
     * Stop the running frame animation, if any.
     */
    public void cancelLoading() {
        if (frameAnimator != null) {
            frameAnimator.cancel();
            frameAnimator = null;
        }
    }

    /**
     * Set frame resource ids for animation of this view background.
     * @param frameResIds frame resource ids
     * @param interval time interval between frames
     * @param repeat if repeat the animation
     */
    public void startFrameAnimation(final int[] frameResIds, int interval, final boolean repeat) {
        cancelLoading();
        frameAnimator = ScheduledTask.schedule(interval, new Runnable() {

            private int index = 0;

            @Override
            public void run() {
                setBackgroundResource(frameResIds[index++]);
                if (index >= frameResIds.length) {
                    if (repeat) {
                        index = 0;
                    } else {
                        frameAnimator.cancel();
                    }
                }
            }
        }, 0);
    }

    /**
     * Load image from name or file path.
     *
     * <p>
     * Method returns whether it loaded bitmap immediately.
     * </p>
     *
     * @param url a unique name for the image
     * @param sync whether to load the image synchronously
     * @param defaultResId a drawable resource id, before loading finished
     * @param callback an invocation of callback functions to call when loading finished
     * @return whether image loaded immediately
     */
    public boolean loadImage(String url, boolean sync, int defaultResId, ImageCallback callback) {
        return loadFromCache(url, callback) || loadImageAsync(url, sync, defaultResId, callback);
    }

    /**
     * Reset this view before setting a new image resource.
     * <p>
     * Internal api, under most circumstances, we will not call this method.
     * </p>
     */
    public void reset() {
        if (loadStatus == LoadStatus.LOADING) {
            loadStatus = LoadStatus.CANCELED;
        }
        cancelLoading();
        getImageLoader().cancel();
    }

    /**
     * Load image from name or file path, asynchronously unless requested otherwise.
     *
     * <p>
     * Method returns whether it loaded bitmap immediately.
     * </p>
     *
     * @param url a unique name for the image
     * @param sync whether to load the image synchronously
     * @param defaultResId a drawable resource id, before loading finished
     * @param callback an invocation of callback functions to call when loading finished
     * @return whether image loaded immediately
     */
    public boolean loadImageAsync(final String url, boolean sync, int defaultResId, ImageCallback callback) {
        boolean loaded = true;
        if (sync) {
            Bitmap bitmap = getImageLoader().loadLocalBitmap(url);
            loaded = applyBitmap(bitmap, true, callback);
        } else {
            showLoading(defaultResId);
            getImageLoader().loadLocalBitmapAsync(url, wrapCallback(callback));
            loaded = false;
        }
        return loaded;
    }

    /**
     * Clear image to null.
     */
    public void clearImage() {
        setImageBitmap(null);
    }

    /**
     * Loads image from name or remote path then cache it as bitmap.
     * <p>
     * Method returns whether it loaded bitmap immediately.
     * </p>
     *
     * @param url a unique name for the image
     * @param sync whether to try the cached bitmap synchronously first
     * @param defaultResId a drawable resource id, before loading finished
     * @param callback an invocation of callback functions to call when loading finished
     * @return whether image loaded immediately
     */
    public boolean loadImageCached(String url, boolean sync, int defaultResId, ImageCallback callback) {
        boolean loaded = true;
        String key = CacheKeys.toKey(url);

        if (!loadFromCache(key, callback)) {
            if (sync) {
                Bitmap bitmap = getImageLoader().loadCachedBitmap(key);
                if (bitmap != null) {
                    return applyBitmap(bitmap, true, callback);
                }
            }
            showLoading(defaultResId);
            getImageLoader().loadRemoteBitmap(url, wrapCallback(callback), progressListener);
            loaded = false;
        }

        return loaded;
    }

    /**
     * Whether image loading is started or canceled.
     * @return current image loading status
     */
    public LoadStatus getImageLoadStatus() {
        return this.loadStatus;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (Throwable e) {
            HSLog.e(e.toString());
        }
    }

    /**
     * Set Options for decoding bitmap with {@link BitmapFactory}.
     */
    public void setBitmapFactoryOptions(BitmapFactory.Options options) {
        this.decodeOptions = options;
    }

    /**
     * Sets a drawable resource id to be the image when failed.
     * @param resId drawable resource id; 0 clears the image
     */
    public void setFailedImageResId(int resId) {
        failedResId = resId;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        reset();
        imageHolder.clear();
        imageHolder.setBitmap(bitmap);
        super.setImageBitmap(bitmap);
        this.loadStatus = LoadStatus.FINISHED;
    }

    /**
     * Sets a drawable as the image.
     *
     * @param drawable drawable resource name
     */
    public void setImageDrawable(String drawable) {
    	setImageResource(getContext().getResources().getIdentifier(getContext().getPackageName() + ":" + "drawable/" + drawable, null, null));
    }

    @Override
    public void setImageResource(int resId) {
        reset();
        imageHolder.clear();
        if (resId <= 0) {
            showFailed();
        } else {
            super.setImageResource(resId);
            this.loadStatus = LoadStatus.FINISHED;
        }
    }

    /**
     * Set the remote loading progress listener.
     */
    public void setRemoteProgressListener(RemoteProgressListener progressListener) {
        this.progressListener = progressListener;
    }

}
