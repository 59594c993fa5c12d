/*
 * Loads a banner in two stages: an adLoader built from bh is asked for an ad of the configured
 * size for the first placement id, and its response supplies keywords for a MoPubView that then
 * loads with the second placement id. The MoPub banner listener reports the outcome through
 * notifyLoaded or notifyFailed. Creating, loading and destroying views all happen in runnables
 * posted to a main-looper handler. The bannerView field is shared state: it is created in
 * loadBannerAd, handed to AmazonBannerAd and nulled on success, and torn down in destroy. initSDK
 * gates support on the SDK classes being present, the API level and a configured app key.
 */
package com.bravoria.adadapter.AmazonBannerAdapter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bravoria.adadapter.AcbAdapterConfig;
import com.bravoria.adadapter.AcbExpressAdapter;
import com.bravoria.adadapter.AcbExpressVendorConfig;
import com.bravoria.adadapter.AdConfig;
import com.amazon.device.ads.bg;
import com.amazon.device.ads.bh;
import com.amazon.device.ads.bi;
import com.amazon.device.ads.bj;
import com.amazon.device.ads.l;
import com.amazon.device.ads.r;
import com.tormerio.commons.utils.AppError;
import com.tormerio.commons.utils.AppLog;
import com.tormerio.commons.utils.MapUtils;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.List;

public class AmazonBannerAdapter extends AcbExpressAdapter {

    /**
     * Set to true in load when the vendor config has a non-empty mediateVendor and never reset, so
     * once true it stays true for this adapter.
     */
    private boolean hasMediateVendor;
    /**
     * Null whenever no view is pending; the posted callbacks check it, so after a hand-off or a
     * destroy they do nothing.
     */
    private MoPubView bannerView = null;
    /**
     * Bound to the main looper, so every posted runnable runs on the UI thread in the order it was
     * posted.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Starts true and is cleared once an init succeeds, so the init block runs until it has
     * succeeded once per process.
     */
    private static boolean sdkInitPending = true;
    /**
     * Kept as a field so destroy can call b() on it.
     */
    bh adLoader;

    public AmazonBannerAdapter(Context context, AcbAdapterConfig adapterConfig) {
        super(context, adapterConfig);
    }

    /**
     * Returns false when either SDK class is missing, the API level is below JELLY_BEAN (16), the
     * app key is empty, or the init block throws; otherwise it returns true. Once sdkInitPending
     * is false, later calls only repeat the class and version checks.
     */
    public static boolean initSDK(Context context) {
        boolean supported = false;
        try {
            Class.forName("com.amazon.device.ads.bh");
            Class.forName("com.amazon.device.ads.AdLoader");
        } catch (ClassNotFoundException e) {
            AppLog.debug(AmazonBannerAdapter.class.getName(), "SDK class not Found");
            return supported;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            AppLog.error("Failed to Create Ad, The Android version wasn't supported! Mopub support version is 16");
        }
        else
        {
            if (sdkInitPending) {
                try {
                    // Reads adAdapter/amazonbanner/appkey from AdConfig, defaulting to an empty
                    // string, which the next check rejects.
                    String appId = AdConfig.getString("", new String[]{"adAdapter", "amazonbanner", "appkey"});
                    if (TextUtils.isEmpty(appId)) {
                        AppLog.warn("AppKey is empty, initSDK failed.");
                        return supported;
                    }
                    r.a(appId);
                    if (AppLog.isDebugging()) {
                        r.a(true);
                    }
                    // Cleared only after a successful init, so a failed attempt is tried again.
                    sdkInitPending = false;
                } catch (Exception e) {
                    AppLog.error("Failed to Create Ad, Amazon SDK init failed: " + e.getMessage());
                    return supported;
                }
            }
            supported = true;
        }
        return supported;
    }

    private boolean isMopubAvailable() {
        boolean isAvailable = true;
        try {
            Class.forName("com.mopub.mobileads.MoPubView");
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
            isAvailable = false;
        }
        return isAvailable;
    }

    @Override
    public void configureLoadPolicy() {
        adapterConfig.setLoadPolicy(3600, 4, 1);
    }

    @Override
    public void load() {
        // Two ids are needed: [0] goes into the bj request and [1] becomes the MoPub ad unit id.
        if (adapterConfig.getPlacementIds().length < 2) {
            AppLog.error("AmazonBanner Adapter onLoad() must have SlotId and MopubUnitId");
            notifyFailed(new AppError(12, "App id not set"));
            return;
        }
        if (!TextUtils.isEmpty(MapUtils.getString(adapterConfig.getVendorConfig(), "", new String[]{"mediateVendor"}))) {
            hasMediateVendor = true;
        }
        // Without a mediateVendor entry the load fails here.
        if (!hasMediateVendor) {
            notifyFailed(new AppError(12, "mediateVendor not set"));
            return;
        }
        // MoPub is checked by reflection, so a build without it fails with code 14 and a message
        // naming the mediate vendor.
        if (!isMopubAvailable()) {
            notifyFailed(new AppError(14, MapUtils.getString(adapterConfig.getVendorConfig(), "", new String[]{"mediateVendor"}) + ": SDK is not exist!"));
            return;
        }
        loadBannerAd();
    }

    /**
     * Everything runs on the main thread. The cast assumes adapterConfig is an
     * AcbExpressVendorConfig. A size of 320x50 goes on to the request, while 0x50 fails with code
     * 6 and "Invalid adSize: width=0 height=50".
     */
    private void loadBannerAd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                bannerView = new MoPubView(context);
                adLoader = bh.a.a(context);
                AcbExpressVendorConfig.AdSize size = ((AcbExpressVendorConfig) adapterConfig).getAdSize();
                if (size.getWidth() > 0 && size.getHeight() > 0) {
                    adLoader.a(new bj(size.getWidth(), size.getHeight(), adapterConfig.getPlacementIds()[0]));
                    adLoader.a(new bg() {
                        @Override
                        public void a(l error) {
                            // The overload taking l reports error.b() as a code-6 failure.
                            AppLog.debug(AmazonBannerAdapter.class.getName(), "adLoader onFailure : " + error.b());
                            notifyFailed(new AppError(6, error.b()));
                        }

                        @Override
                        public void a(final bi response) {
                            AppLog.debug(AmazonBannerAdapter.class.getName(), "adLoader onSuccess");
                            // The response is handled in a second posted runnable, so the MoPub
                            // setup always runs on the main thread.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // If destroy has already cleared bannerView, a late response
                                    // starts no MoPub load.
                                    if (bannerView != null) {
                                        bannerView.setBannerAdListener(createBannerAdListener());
                                        bannerView.setAdUnitId(adapterConfig.getPlacementIds()[1]);
                                        bannerView.setKeywords(response.e());
                                        // With auto-refresh off, the view loads once for this
                                        // request.
                                        bannerView.setAutorefreshEnabled(false);
                                        bannerView.loadAd();
                                    }
                                }
                            });
                        }
                    });
                } else {
                    notifyFailed(new AppError(6, "Invalid adSize: width=" + size.getWidth() + " height=" + size.getHeight()));
                }
            }
        });
    }

    protected MoPubView.BannerAdListener createBannerAdListener() {
        return new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView moPubView) {
                AppLog.debug(AmazonBannerAdapter.class.getName(), "MopubView onBannerLoaded");
                // The hand-off is posted so that it reads bannerView on the main thread, the same
                // thread that writes it.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bannerView != null) {
                            List list = new ArrayList<>();
                            list.add(new AmazonBannerAd(adapterConfig, bannerView));
                            // Ownership passes to AmazonBannerAd; nulling the field keeps destroy
                            // from destroying the delivered view and makes any repeat callback a
                            // no-op.
                            bannerView = null;
                            notifyLoaded(list);
                        }
                    }
                });
            }

            @Override
            public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
                AppLog.debug(AmazonBannerAdapter.class.getName(), "MopubView onBannerFailed : " + moPubErrorCode);
                notifyFailed(new AppError(toErrorCode(moPubErrorCode), "MopubSdk Load Fail : " + moPubErrorCode.toString()));
            }

            @Override
            public void onBannerClicked(MoPubView moPubView) {

            }

            @Override
            public void onBannerExpanded(MoPubView moPubView) {

            }

            @Override
            public void onBannerCollapsed(MoPubView moPubView) {

            }
        };
    }

    /**
     * Maps MoPub errors onto adapter codes. For example, NETWORK_NO_FILL gives 3 and NO_CONNECTION
     * gives 2, and any code not listed falls to 6.
     */
    private static int toErrorCode(MoPubErrorCode cause) {
        switch (cause) {
            case NO_FILL:
            case NETWORK_NO_FILL:
            case VIDEO_NOT_AVAILABLE:
                return 3;
            case SERVER_ERROR:
                return 5;
            case NO_CONNECTION:
                return 2;
            case NETWORK_TIMEOUT:
                return 8;
            case UNSPECIFIED:
                return 1;

            default:
                return 6;
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Teardown is posted so it runs on the main thread after any runnables already queued. The
        // listener is cleared before destroy so the view sends no further callbacks to this
        // adapter.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (bannerView != null) {
                    bannerView.setBannerAdListener(null);
                    bannerView.destroy();
                    bannerView = null;
                }
                if (adLoader != null) {
                    adLoader.b();
                }
            }
        });
    }
}
