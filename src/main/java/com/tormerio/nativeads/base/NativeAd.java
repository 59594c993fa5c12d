/*
 * Base for vendor native ads. It holds the ad's lifecycle state, the URIs of cached media files
 * and an event listener, and it binds the ad's text, icon and media into a container view. A
 * subclass loads its ad and then calls loadOrPreCache. That either makes the ad live at once, or
 * downloads media through MediaDownloader on the shared executor with a 60 second time-out that
 * also makes the ad live. Going live schedules expired and will-expire messages on expiryHandler,
 * which sets state and posts callbacks through listenerHandler. release() cancels those messages
 * and deletes the cached files on the executor.
 */
package com.tormerio.nativeads.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerio.adevent.report.AdEventReporter;
import com.tormerio.app.analytics.EventLogger;
import com.tormerio.commons.utils.HSLog;
import com.tormerio.nativeads.base.api.AdEventListener;
import com.tormerio.nativeads.base.api.HSNativeAd;
import com.tormerio.nativeads.base.api.HSNativeAdContainerView;
import com.tormerio.nativeads.base.api.HSNativeAdPrimaryView;
import com.tormerio.nativeads.base.api.NativeAdListener;
import com.tormerio.nativeads.base.image.loader.DisplayOptions;
import com.tormerio.nativeads.base.image.loader.ImageLoader;

import java.io.File;
import java.net.URI;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for all native ad vendors.
 */
public abstract class NativeAd extends HSNativeAd {

    /**
     * Log tag shared by every debug message in this class.
     */
    private static final String HS_LOG_NATIVE_AD = "HSLog.NativeAd";

    /**
     * Declared by preCacheAndNotify; loadOrPreCache catches it and makes the ad live without
     * cached media instead of failing the load.
     */
    public static class PreCacheNativeAdException extends Exception {

        public PreCacheNativeAdException(String detailMessage) {
            super(detailMessage);
        }
    }

    /**
     * Every callback is posted to listenerHandler and re-checks listener when it runs, so clearing
     * listener after a post silences callbacks still in the queue.
     */
    protected AdEventListener listener;
    protected Handler listenerHandler;
    protected Context context;

    /**
     * Stays UNKNOWN unless a subclass assigns a format.
     */
    protected AdFormat adType = AdFormat.UNKNOWN;
    /**
     * BLANK from the constructor, PRE_CACHING while media downloads, then LIVING, WILL_EXPIRE and
     * EXPIRED as expiryHandler messages arrive.
     */
    protected State state;
    protected long createTime;
    /**
     * Delay from going live to EVENT_EXPIRED; the will-expire message is scheduled 100 seconds
     * earlier.
     */
    protected long liveTime; // ms
    protected float rating;
    protected String adUnitId;
    /**
     * File URIs of downloaded media, set only when a download succeeds; handleAdIconDisplay
     * prefers them over the remote URLs, and release() deletes the files they name.
     */
    protected String iconFileUri;
    protected String imageFileUri;
    protected String videoFileUri;

    protected CacheLoader cacheLoader;
    protected NativeAdListener vendorInfo;
    /**
     * Set by release(). A download that finishes later deletes its files instead of going live.
     */
    private boolean released;

    // Image load options for loading the ad icon.
    protected static DisplayOptions imageLoadOptions = new DisplayOptions.DisplayOptionsBuilder().cacheInMemory(true).cacheOnDisk(false).build();

    /**
     * createTime is the wall-clock time at construction, not the time the ad went live.
     */
    public NativeAd(final Context context, long liveTime, float rating, String adUnitId, CacheLoader cacheLoader, NativeAdListener adVendorInfo) {
        this.context = context;
        this.liveTime = liveTime;
        this.rating = rating;
        this.adUnitId = adUnitId;
        this.cacheLoader = cacheLoader;
        this.vendorInfo = adVendorInfo;
        this.createTime = System.currentTimeMillis();
        this.state = State.BLANK;
    }

    @Override
    public void setListener(AdEventListener listener) {
        setListener(listener, null);
    }

    @Override
    public void setListener(AdEventListener listener, Handler handler) {
        HSLog.debug(HS_LOG_NATIVE_AD, "setNativeAdListener(), listener = " + listener + ", handler = " + handler);
        if (listener == null) {
            this.listener = null;
            this.listenerHandler = null;
        } else {
            HSLog.debug(HS_LOG_NATIVE_AD, "setNativeAdListener(), is expired = " + isExpired());
            if (isExpired()) {
                listener.onAdExpired(this);
            } else {
                this.listener = listener;
                if (handler == null) {
                    this.listenerHandler = new Handler(Looper.getMainLooper());
                } else {
                    this.listenerHandler = handler;
                }
            }
        }
    }

    public void setIconFileUri(String iconFileUri) {
        this.iconFileUri = iconFileUri;
    }

    public void setImageFileUri(String imageFileUri) {
        this.imageFileUri = imageFileUri;
    }

    public void setVideoFileUri(String videoFileUri) {
        this.videoFileUri = videoFileUri;
    }

    @Override
    public boolean isExpired() {
        return state == State.EXPIRED;
    }

    @Override
    public boolean isWillExpire() {
        return state == State.WILL_EXPIRE;
    }

    @Override
    public long getCreateDate() {
        return createTime;
    }

    @Override
    public State getState() {
        return state;
    }

    public String getIconFileUri() {
        return iconFileUri;
    }

    public String getImageFileUri() {
        return imageFileUri;
    }

    public String getVideoFileUri() {
        return videoFileUri;
    }

    @Override
    public AdFormat getAdType() {
        return adType;
    }

    @Override
    public float getRating() {
        return rating;
    }

    @Override
    public void registerView(Context context, HSNativeAdContainerView hsNativeAdContainerView) {
        registerViewWithClickables(context, hsNativeAdContainerView, null);
    }

    /**
     * Writes the ad's text and images into the container's asset views, wraps the container in the
     * plain common group, attaches click tracking and reports a SHOW event. A null container does
     * nothing.
     */
    public void registerViewWithClickables(Context context, HSNativeAdContainerView hsNativeAdContainerView, List<View> clickables) {
        HSLog.debug(HS_LOG_NATIVE_AD, "registerView()");

        if (hsNativeAdContainerView == null) {
            HSLog.debug(HS_LOG_NATIVE_AD, "registerView(), hsNativeAdContainerView is null, Return Null!");
            return;
        }

        // Logged on every call, including repeat registrations of the same container.
        EventLogger.logEvent("AdNative_RegisterView", "Vendor", getVendor().name());

        // The container must be a NativeAdContainerView, or this cast throws ClassCastException.
        NativeAdContainerView nativeAdContainerView = (NativeAdContainerView) hsNativeAdContainerView;

        // 0. Container view
        if (nativeAdContainerView.getNativeAd() != null) {
            // The ad that last registered this container, which may be this same ad, detaches its
            // click handling from the container view before this ad binds to it.
            nativeAdContainerView.getNativeAd().bindContainerView(nativeAdContainerView);
        }

        // 1. Ad title
        {
            View titleView, subtitleView;
            titleView = nativeAdContainerView.getAdTitleView();
            if (titleView != null) {
                // A non-clickable child does not consume touches, so taps pass through to the
                // container view that is registered for clicks below.
                titleView.setClickable(false);
                if (titleView instanceof TextView) {
                    ((TextView) titleView).setText(getTitle());
                }
            }

            subtitleView = nativeAdContainerView.getAdSubTitleView();
            if (subtitleView != null) {
                subtitleView.setClickable(false);
                if (subtitleView instanceof TextView) {
                    ((TextView) subtitleView).setText(getSubtitle());
                }
            }
        }

        // 2. Ad body
        { // 正文
            View bodyView = nativeAdContainerView.getAdBodyView();
            if (bodyView != null) {
                bodyView.setClickable(false);
                if (bodyView instanceof TextView) {
                    ((TextView) bodyView).setText(getBody());
                }
            }
        }

        { // call to action
            View callToActionView = nativeAdContainerView.getAdActionView();
            if (callToActionView != null) {
                callToActionView.setClickable(false);

                if (callToActionView instanceof Button) {
                    ((Button) callToActionView).setText(getCallToAction());
                } else if (callToActionView instanceof TextView) {
                    ((TextView) callToActionView).setText(getCallToAction());
                }
            }
        }

        { // ad choice, may be null.
            ViewGroup adChoiceView = nativeAdContainerView.getAdChoiceView();
            if (adChoiceView != null) {
                // The ad-choice slot is emptied and made INVISIBLE, so it keeps its layout space;
                // subclasses can override clearAdChoiceView to fill it.
                clearAdChoiceView(context, adChoiceView);
            }
        }

        { // ad icon view
            ImageView adIconView = nativeAdContainerView.getAdIconView();
            if (adIconView != null) {
                adIconView.setClickable(false);
                handleAdIconDisplay(adIconView);
            }
        }
        HSNativeAdPrimaryView adPrimaryView = nativeAdContainerView.getAdPrimaryView();
        if (adPrimaryView != null) {
            adPrimaryView.setClickable(false);
            handleAdMediaDisplay(context, adPrimaryView);
        }

        // The ad is recorded before fillCommonGroup so that the next registration can unbind it.
        // fillCommonGroup also moves the container out of any AdMob wrapper view.
        nativeAdContainerView.setNativeAd(this);
        nativeAdContainerView.fillCommonGroup(context);

        View containerView = nativeAdContainerView.getContainerView();
        if (containerView != null) {
            containerView.setClickable(false);

            // With no list, the whole container view is the click target; otherwise the subclass
            // registers only the listed views.
            if (clickables != null) {
                registerClickableViews(containerView, clickables);
            } else {
                registerClickableView(containerView);
            }
        }
        try {
            // A NoClassDefFoundError from the reporting library is swallowed, so a missing
            // reporter never stops the ad from showing.
            reportEvent(AdEventReporter.EventType.SHOW);
        } catch (NoClassDefFoundError ignored) {
        }
    }

    /**
     * Called on the ad that previously held the container, with the container being re-bound.
     */
    public void bindContainerView(NativeAdContainerView nativeAdContainerView) {
        if (nativeAdContainerView != null) {
            unregisterView(nativeAdContainerView.getContainerView());
        }
    }

    /**
     * Only the listener is cleared; listenerHandler is kept. Pending expiry and download time-out
     * messages are removed so no expiry callbacks follow.
     */
    @Override
    public void release() {
        // Checked by the download callback: a download that finishes after release() calls
        // release() again, which then deletes the newly stored files.
        released = true;
        listener = null;
        expiryHandler.removeMessages(EVENT_WILL_EXPIRE);
        expiryHandler.removeMessages(EVENT_EXPIRED);
        expiryHandler.removeMessages(EVENT_DOWNLOAD_TIME_OUT);

        // Files are deleted on the executor, off the caller's thread. The getters are read when
        // the task runs, and each URI must be an absolute file: URI or new File(URI) throws inside
        // the task.
        NativeAdsManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String fileUri = getIconFileUri();
                if (!TextUtils.isEmpty(fileUri)) {
                    File cacheFile = new File(URI.create(fileUri));
                    if (cacheFile.isFile() && cacheFile.exists()) {
                        cacheFile.delete();
                    }
                }

                fileUri = getImageFileUri();
                if (!TextUtils.isEmpty(fileUri)) {
                    File cacheFile = new File(URI.create(fileUri));
                    if (cacheFile.isFile() && cacheFile.exists()) {
                        cacheFile.delete();
                    }
                }

                fileUri = getVideoFileUri();
                if (!TextUtils.isEmpty(fileUri)) {
                    File cacheFile = new File(URI.create(fileUri));
                    if (cacheFile.isFile() && cacheFile.exists()) {
                        cacheFile.delete();
                    }
                }
            }
        });
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Native ad:");
        sb.append("\n");
        sb.append("-----------------------------------------------");
        sb.append("\n");
        sb.append(" vendor = ").append(getVendor());
        sb.append("\n");
        sb.append(" ad type = ").append(adType);
        sb.append("\n");
        sb.append(" state = ").append(state);
        sb.append("\n");
        sb.append(" create date = ").append(createTime);
        sb.append("\n");
        sb.append(" live time = ").append(liveTime);
        sb.append("\n");
        sb.append(" title = ").append(getTitle());
        sb.append("\n");
        sb.append(" subtitle = ").append(getSubtitle());
        sb.append("\n");
        sb.append(" body = ").append(getBody());
        sb.append("\n");
        sb.append(" image url = ").append(getImageUrl());
        sb.append("\n");
        sb.append(" image file uri = ").append(getImageFileUri());
        sb.append("\n");
        sb.append(" icon url = ").append(getIconUrl());
        sb.append("\n");
        sb.append(" icon file uri = ").append(getIconFileUri());
        sb.append("\n");
        sb.append(" call to action = ").append(getCallToAction());
        sb.append("\n");
        sb.append("-----------------------------------------------");
        sb.append("\n");

        return sb.toString();
    }

    protected abstract void registerClickableView(View clickable);

    protected abstract void registerClickableViews(View container, List<View> clickables);

    protected abstract void unregisterView(View container);

    /**
     * what codes for expiryHandler. release() removes the two expiry codes and the download
     * time-out.
     */
    protected static final int EVENT_WILL_EXPIRE = 101;
    protected static final int EVENT_EXPIRED = 100;
    protected static final int EVENT_AD_TIME_OUT = 102;
    protected static final int EVENT_DOWNLOAD_TIME_OUT = 103;

    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the ad; that thread must have a Looper, or construction throws.
     */
    protected Handler expiryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_EXPIRED:
                    state = State.EXPIRED;
                    onNativeAdExpired();
                    break;

                case EVENT_WILL_EXPIRE:
                    state = State.WILL_EXPIRE;
                    onNativeAdWillExpire();
                    break;

                case EVENT_AD_TIME_OUT:
                    state = State.BLANK;
                    // Resets to BLANK and reports failure with reason code 8.
                    onNativeAdLoadFailed(8, "Request NativeAd Time Out!");
                    break;

                case EVENT_DOWNLOAD_TIME_OUT:
                    // The download took longer than 60 seconds: the ad goes live without cached
                    // files. When the download finishes later, the callback stores the URIs but
                    // sees that state is no longer PRE_CACHING and stops there.
                    state = State.LIVING;
                    expiryHandler.sendEmptyMessageDelayed(EVENT_EXPIRED, liveTime);
                    // Example: with liveTime 3,600,000 ms, will-expire fires at 3,500,000 ms and
                    // expired at 3,600,000 ms after going live.
                    expiryHandler.sendEmptyMessageDelayed(EVENT_WILL_EXPIRE, liveTime - 100 * 1000);
                    onNativeAdLoadSucceed();
                    break;
            }
        }
    };

    /**
     * With neither flag set, the ad goes live immediately with no files. Otherwise each skipped
     * asset is passed as an empty string, and the video is cached only when the image is.
     */
    protected void loadOrPreCache(boolean cacheIcon, boolean cacheImage) {
        if (cacheIcon == false && cacheImage == false) {
            state = State.LIVING;
            expiryHandler.sendEmptyMessageDelayed(EVENT_EXPIRED, liveTime);
            expiryHandler.sendEmptyMessageDelayed(EVENT_WILL_EXPIRE, liveTime - 100 * 1000);
            onNativeAdLoadSucceed();
        } else {
            try {

                preCacheAndNotify(cacheIcon ? getIconUrl() : "", cacheImage ? getImageUrl() : "", cacheImage ? getVideoUrl() : "");
            } catch (PreCacheNativeAdException e) {
                e.printStackTrace();
                state = State.LIVING;
                expiryHandler.sendEmptyMessageDelayed(EVENT_EXPIRED, liveTime);
                expiryHandler.sendEmptyMessageDelayed(EVENT_WILL_EXPIRE, liveTime - 100 * 1000);
                onNativeAdLoadSucceed();
            }
        }
    }

    protected void preCacheAndNotify(final String iconUrl, final String imageUrl, final String videoUrl) throws NativeAd.PreCacheNativeAdException {
        HSLog.debug(HS_LOG_NATIVE_AD, "preCacheAndNotify(), adVendor = " + getVendor());

        // The state is set before the time-out is scheduled, so both the time-out and the download
        // callback can tell that caching is still pending.
        state = State.PRE_CACHING;
        expiryHandler.sendEmptyMessageDelayed(EVENT_DOWNLOAD_TIME_OUT, 60000L);
        // MediaDownloader runs on the shared executor and receives expiryHandler along with the
        // cache and the ad unit id.
        NativeAdsManager.getInstance().getExecutor().execute(new MediaDownloader(
                iconUrl,
                imageUrl,
                videoUrl,
                AdCache.getInstance(),
                adUnitId,
                expiryHandler,
                new MediaDownloader.DownloadListener() {
                    @Override
                    public void onMediaDownloadFinished(boolean success, String iconFileUri, String imageFileUri, String videoFileUri) {
                        HSLog.debug(HS_LOG_NATIVE_AD, "preCacheAndNotify().onMediaDownloadFinished(), success = " + success + ", icon file uri = " + iconFileUri + ", image file uri = " + imageFileUri + ", video file uri = " + videoFileUri);
                        // Removing the time-out first stops it from making the ad live a second
                        // time after this callback.
                        expiryHandler.removeMessages(EVENT_DOWNLOAD_TIME_OUT);
                        // On failure the URIs stay as they were, and the ad still goes live below
                        // using only the remote URLs.
                        if (success) {
                            setIconFileUri(iconFileUri);
                            setImageFileUri(imageFileUri);
                            setVideoFileUri(videoFileUri);
                        }
                        if (released) {
                            // The ad was released while downloading: delete the files just kept.
                            release();
                            return;
                        }
                        if (state != State.PRE_CACHING) {
                            // The time-out already made the ad live; it goes live only once.
                            return;
                        }
                        state = State.LIVING;

                        expiryHandler.sendEmptyMessageDelayed(EVENT_EXPIRED, liveTime);
                        expiryHandler.sendEmptyMessageDelayed(EVENT_WILL_EXPIRE, liveTime - 100 * 1000);
                        onNativeAdLoadSucceed();
                    }
                }));
    }

    /**
     * Removes any children and hides the slot but keeps its space; a null group is ignored.
     */
    protected void clearAdChoiceView(Context context, ViewGroup adChoiceView) {
        if (adChoiceView != null) {
            adChoiceView.removeAllViews();
            adChoiceView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Clears the old drawable first, so a reused view never shows the previous ad's icon, and
     * nothing is drawn when there is no icon URL. A cached file is decoded synchronously on the
     * calling thread. If the file is missing or cannot be decoded, the icon loads asynchronously
     * from the URL.
     */
    protected void handleAdIconDisplay(ImageView iconImageView) {
        HSLog.debug(HS_LOG_NATIVE_AD, "handleAdIconDisplay()");
        iconImageView.setImageDrawable(null);
        if (!TextUtils.isEmpty(getIconUrl())) {
            if (!TextUtils.isEmpty(getIconFileUri())) {
                HSLog.debug(HS_LOG_NATIVE_AD, "handleAdIconDisplay(), getIconFileUri() = " + getIconFileUri());
                Bitmap iconBitmap = ImageLoader.getInstance().loadImageSync(getIconFileUri(), imageLoadOptions);
                if (iconBitmap != null) {
                    iconImageView.setImageBitmap(iconBitmap);
                    return;
                }
            }
            if (!TextUtils.isEmpty(getIconUrl())) {
                ImageLoader.getInstance().displayImage(getIconUrl(), iconImageView, imageLoadOptions);
            }
        }
    }

    protected void handleAdMediaDisplay(Context context, HSNativeAdPrimaryView primaryView) {
        HSLog.debug(HS_LOG_NATIVE_AD, "handleAdMediaDisplay()");
        // The primary view gets both the cached file URI and the remote URL, and reports the load
        // result through mediaListener.
        primaryView.fillNormalImageView(context, getImageFileUri(), getImageUrl(), mediaListener);
    }

    /**
     * Success and failure are reported to analytics; a cancelled load is not reported.
     */
    protected HSNativeAdPrimaryView.ImageLoadListener mediaListener = new HSNativeAdPrimaryView.ImageLoadListener() {
        @Override
        public void onLoadSuccess() {
            reportImageDownload("Success");
        }

        @Override
        public void onLoadFailed() {
            reportImageDownload("Failure");
        }

        @Override
        public void onLoadCancelled() {

        }
    };

    /**
     * If no listener has been set yet, there is no handler and the load callback is dropped rather
     * than queued. A later setListener does not replay it.
     */
    protected void onNativeAdLoadSucceed() {
        HSLog.debug(HS_LOG_NATIVE_AD, "onNativeAdLoadSucceed(), adVendor = " + getVendor());
        if (listenerHandler != null) {
            listenerHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdLoaded(NativeAd.this);
                    }
                }
            });
        }
    }

    protected void onNativeAdLoadFailed(final int reason, final String errorMsg) {
        HSLog.debug(HS_LOG_NATIVE_AD, "onNativeAdLoadFailed(), adVendor = " + getVendor() + " reason = " + reason + ", error message = " + errorMsg);
        if (listenerHandler != null) {
            listenerHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdFailed(NativeAd.this, reason, errorMsg);
                    }
                }
            });
        }
    }

    /**
     * Reports only for the ADMOB, ADX and FACEBOOK vendors. A JSONException is only printed, so a
     * partly filled object is still reported.
     */
    protected void reportEvent(AdEventReporter.EventType eventType) {
        //Admob adx fb 上报
        if (getVendor() == AdType.ADMOB || getVendor() == AdType.ADX || getVendor() == AdType.FACEBOOK) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("title", getTitle());
                jsonObject.put("icon", getIconUrl());
                jsonObject.put("action", getCallToAction());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                AdEventReporter.getInstance().report(getVendor().name(), eventType, jsonObject);
            } catch (NoClassDefFoundError ignored) {
            }
        }
    }

    /**
     * The analytics event is always logged, but both the listener callback and the CLICK report
     * happen only when a listener handler is set.
     */
    protected void onNativeAdClicked() {
        HSLog.debug(HS_LOG_NATIVE_AD, "onNativeAdClicked(), adVendor = " + getVendor());

        EventLogger.logEvent("ADNative_Clicked", "Vendor", getVendor().name());

        if (listenerHandler != null) {
            listenerHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdClicked(NativeAd.this);
                    }
                }
            });

            try {
                reportEvent(AdEventReporter.EventType.CLICK);
            } catch (NoClassDefFoundError ignored) {
            }
        }
    }

    /**
     * Delivers onAdWillExpire on listenerHandler; the state was already set by expiryHandler.
     */
    private void onNativeAdWillExpire() {
        HSLog.debug(HS_LOG_NATIVE_AD, "onNativeAdWillExpire(), adVendor = " + getVendor());
        if (listenerHandler != null) {
            listenerHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdWillExpire(NativeAd.this);
                    }
                }
            });
        }
    }

    /**
     * After delivering onAdExpired, clears the listener and its handler, so no later callback
     * reaches that listener. The clearing happens inside the posted task, and only if a listener
     * was still set.
     */
    private void onNativeAdExpired() {
        HSLog.debug(HS_LOG_NATIVE_AD, "onNativeAdExpired(), adVendor = " + getVendor());
        if (listenerHandler != null) {
            listenerHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdExpired(NativeAd.this);
                        listener = null;
                        listenerHandler = null;
                    }
                }
            });
        }
    }

    /**
     * Logs the same outcome twice, as a vendor-keyed app event and as a library event with the
     * value "<vendor>_<result>", and also shows it on screen while debugging.
     */
    private void reportImageDownload(String result) {
        EventLogger.logEvent("ADNative_ImageDownload", getVendor().toString(), result);

        String key = "ADNative_ImageDownload";
        String value = getVendor().toString() + "_" + result;

        EventLogger.logLibraryEvent("libNativeAdsBase", "ADNative", key, value, null, null, null);

        if (HSLog.isDebugging()) {
            HSLog.showDebugMessage(key + "{" + getVendor().toString() + ":" + result + "}");
        }
    }
}
