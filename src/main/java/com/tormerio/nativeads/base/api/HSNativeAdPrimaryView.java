/*
 * Shows the main visual of a native ad inside a FrameLayout, which can hold one of three kinds of
 * content: an image loaded through ImageLoader, a Facebook MediaView, or a VideoView laid over a
 * placeholder image. Each child view is created lazily, kept in a field and reused on later calls.
 * Before a reused child is added, it is detached from any earlier parent, because a View can have
 * only one parent. Once a video finishes, an impression URL is requested on the manager's
 * executor. The scale type is kept in a field so an image view created later still gets it.
 */
package com.tormerio.nativeads.base.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.tormerio.commons.connection.HSHttpConnection;
import com.tormerio.commons.utils.HSError;
import com.tormerio.commons.utils.HSLog;
import com.tormerio.nativeads.base.NativeAdsManager;
import com.tormerio.nativeads.base.image.loader.DisplayOptions;
import com.tormerio.nativeads.base.image.loader.ImageLoader;
import com.tormerio.nativeads.base.image.loader.failure.FailReason;
import com.tormerio.nativeads.base.image.loader.listener.ImageLoadingListener;
import com.tormerio.nativeads.base.util.FacebookSdkChecker;

public class HSNativeAdPrimaryView extends FrameLayout {

    /**
     * Static, so every instance shares these options: decoded images are cached in memory only and
     * never written to disk.
     */
    private static DisplayOptions displayOptions = new DisplayOptions.DisplayOptionsBuilder().cacheInMemory(true).cacheOnDisk(false).build();
    private ImageView normalImageView;
    private MediaView mediaView;
    private VideoView videoView;
    /**
     * Defaults to CENTER_CROP and is read when the image view is first created, so a setting made
     * before any image exists still applies.
     */
    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;

    public HSNativeAdPrimaryView(Context context) {
        super(context);
    }

    public HSNativeAdPrimaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HSNativeAdPrimaryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Applies at once if the image view exists; otherwise it takes effect when the view is created
     * lazily.
     */
    public void setImageViewScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        if (null != normalImageView) {
            normalImageView.setScaleType(scaleType);
        }
    }

    public void fillNormalImageView(final Context context, final String imageFileUri, final String imageUrl,
                                    final ImageLoadListener listener) {
        HSLog.log("HSLog.NativeAdPrimaryView", "fillNormalImageView(), imageFileUri = " + imageFileUri + "  | imageUrl = " + imageUrl);

        // The check comes before removeAllViews, so with both values empty the current content
        // stays on screen and the listener is never called.
        if (TextUtils.isEmpty(imageFileUri) && TextUtils.isEmpty(imageUrl)) {
            HSLog.log("HSLog.NativeAdPrimaryView", "fillNormalImageView(), Both imageFileUri and imageUrl are null or empty! Return!");
            return;
        }

        // Clears whatever this view showed before, such as a MediaView or VideoView, so the image
        // is the only child.
        removeAllViews();

        if (null == normalImageView) {
            normalImageView = new ImageView(context);
            normalImageView.setScaleType(scaleType);
        }

        // addView would throw IllegalStateException if the image view still had a parent.
        // removeAllViews clears every child of that parent, not only the image view.
        ViewParent parent = normalImageView.getParent();
        if (null != parent && parent instanceof ViewGroup) {
            ((ViewGroup)parent).removeAllViews();
        }
        addView(normalImageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Used for the remote URL, both as the first attempt and as the fallback. It relays
        // results to the caller's listener and does nothing when that listener is null; loading
        // start is not reported.
        final ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (null != listener) {
                    listener.onLoadFailed();
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                if (null != listener) {
                    listener.onLoadSuccess();
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                if (null != listener) {
                    listener.onLoadCancelled();
                }
            }
        };

        // When a local file is given, it is tried first and the remote URL is only the fallback.
        // When imageFileUri is empty but imageUrl is set, only the remote load below runs.
        if (!TextUtils.isEmpty(imageFileUri)) {
            ImageLoader.getInstance().displayImage(imageFileUri, normalImageView, displayOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    HSLog.log("HSLog.NativeAdPrimaryView", "fillNormalImageView().onLoadingStarted(), normalImageDisplay imageUri = " + imageUri);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    HSLog.log("HSLog.NativeAdPrimaryView", "fillNormalImageView().onLoadingFailed(), normalImageDisplay imageUri = " + imageUri + " | failReason = " + failReason);

                    // The local file could not be shown, so fall back to the remote image URL.
                    ImageLoader.getInstance().displayImage(imageUrl, normalImageView, displayOptions, imageLoadingListener);
                    HSLog.log("HSLog.NativeAdPrimaryView", "fillNormalImageView().onLoadingFailed(), use imageUrl to Display Secondly!");

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    HSLog.log("HSLog.NativeAdPrimaryView", "fillNormalImageView().onLoadingComplete(), normalImageDisplay imageUri = " + imageUri);

                    // A successful local load is reported here directly, and the remote URL is
                    // never requested.
                    if (null != listener) {
                        listener.onLoadSuccess();
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    HSLog.log("HSLog.NativeAdPrimaryView", "fillNormalImageView().onLoadingCancelled(), normalImageDisplay imageUri = " + imageUri);

                    if (null != listener) {
                        listener.onLoadCancelled();
                    }
                }
            });
        } else {
            // Reached only when imageFileUri is empty, so imageUrl is known to be non-empty from
            // the check above.
            ImageLoader.getInstance().displayImage(imageUrl, normalImageView, displayOptions, imageLoadingListener);
        }
    }

    /**
     * originUrl is only logged. Current children are removed before the SDK check, so if the SDK
     * is missing in a non-debug build the view is left empty.
     */
    public void fillFacebookMediaView(Context context, String originUrl, NativeAd nativeAd) {
        HSLog.log("HSLog.NativeAdPrimaryView", "fillFacebookMediaView(), uri = " + originUrl);

        removeAllViews();

        // Fails loudly only in debug builds, so a missing SDK surfaces during development.
        // Otherwise the method returns quietly with nothing shown.
        if (!FacebookSdkChecker.isFacebookSdkAvailable()) {
            if(HSLog.isDebugging()) {
                throw new RuntimeException("Facebook sdk is not found");
            }
            return;
        }

        {
            // One MediaView is reused across calls and bound to the ad passed in each time.
            if (null == mediaView) {
                mediaView = new MediaView(context);
            }

            ViewParent parent = mediaView.getParent();
            if (null != parent && parent instanceof ViewGroup) {
                ((ViewGroup)parent).removeAllViews();
            }

            addView(mediaView);

            mediaView.setNativeAd(nativeAd);
        }
    }

    /**
     * First fills the placeholder image with a null listener, so image load results are not
     * reported. The video is then added after it, and FrameLayout draws later children on top, so
     * the image shows only once the video is hidden.
     */
    public void fillVideoView(Context context, String videoUri, String imageFileUri, String imageUrl, final String impressionUrl) {
        HSLog.log("HSLog.NativeAdPrimaryView", "fillVideoView(), videoUri = " + videoUri);

        fillNormalImageView(context, imageFileUri, imageUrl, null);

        // Created once; its MATCH_PARENT layout params are set only at creation and kept on reuse.
        if (null == videoView) {
            videoView = new VideoView(context);
            videoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // Listeners are set again on every call, replacing the earlier ones, so a completion
        // reports the impressionUrl of the latest call.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                HSLog.log("HSLog.NativeAdPrimaryView", "fillVideoView().onCompletion(), Video Play Completion.");
                // Hiding the video uncovers the placeholder image underneath it.
                videoView.setVisibility(GONE);

                // Report the video impression once playback has finished.
                NativeAdsManager.getInstance().getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        HSLog.log("HSLog.NativeAdPrimaryView", "fillVideoView().onCompletion().run()");

                        // Runs on the executor thread, keeping the network request off the main
                        // thread. A new connection is made for each completion, so every finished
                        // playback sends its own impression.
                        HSHttpConnection videoImpressionConnection = new HSHttpConnection(impressionUrl);
                        videoImpressionConnection.setListener(new HSHttpConnection.ConnectionListener() {
                            @Override
                            public void onConnectionFinished(HSHttpConnection hsHttpConnection) {
                                HSLog.log("HSLog.NativeAdPrimaryView", "fillVideoView().run().onConnectionFinished()");
                                if (null == hsHttpConnection) {
                                    HSLog.log("HSLog.NativeAdPrimaryView", "fillVideoView().run().onConnectionFinished(), hsHttpConnection == null");
                                } else {
                                    HSLog.log("HSLog.NativeAdPrimaryView", "fillVideoView().run().onConnectionFinished(), hsHttpConnection.getResponseCode() = " + hsHttpConnection.getResponseCode());
                                    // The result is only logged. A response other than 200 or a
                                    // failed connection is neither retried nor reported to anyone.
                                    if (hsHttpConnection.getResponseCode() == 200) {
                                        HSLog.log("HSLog.NativeAdPrimaryView", "fillVideoView().run().onConnectionFinished(), Send Impression Url Success!");
                                    }
                                }
                            }

                            @Override
                            public void onConnectionFailed(HSHttpConnection hsHttpConnection, HSError hsError) {
                                HSLog.log("HSLog.NativeAdPrimaryView", "fillVideoView().run().onConnectionFailed()");
                                if (null == hsError) {
                                    HSLog.log("HSLog.NativeAdPrimaryView", "fillVideoView().run().onConnectionFailed(), hsError == null");
                                } else {
                                    HSLog.log("HSLog.NativeAdPrimaryView", "fillVideoView().run().onConnectionFailed(), hsError.getMessage() = " + hsError.getMessage());
                                }
                            }
                        });

                        videoImpressionConnection.start();
                    }
                });
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                HSLog.log("HSLog.NativeAdPrimaryView", "fillVideoView().onError(), Video Play Error, what = " + what);
                // Handled here: the video is hidden to reveal the placeholder image, and true keeps
                // VideoView's default handling from calling the completion listener above, which
                // would send an impression for a video that never played.
                videoView.setVisibility(GONE);
                return true;
            }
        });

        // If videoView is already a child of this view, removeAllViews here clears this view's own
        // children, including a placeholder image just added.
        ViewParent parent = videoView.getParent();
        if (null != parent && parent instanceof ViewGroup) {
            ((ViewGroup)parent).removeAllViews();
        }

        // A video that completed earlier was hidden; the new one must show.
        videoView.setVisibility(VISIBLE);
        addView(videoView);
        // start is called right after setting the path; VideoView holds playback until the media
        // is prepared.
        videoView.setVideoPath(videoUri);
        videoView.start();
    }


    /**
     * Creates the image view lazily without attaching it. A later fillNormalImageView reuses and
     * attaches this same instance.
     */
    public ImageView getNormalImageView() {
        if (null == normalImageView) {
            normalImageView = new ImageView(getContext());
            normalImageView.setScaleType(scaleType);
        }
        return normalImageView;
    }

    /**
     * Passes the clickable state on to the image view only; the MediaView and VideoView keep their
     * own state.
     */
    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);

        if (null != normalImageView) {
            normalImageView.setClickable(clickable);
        }
    }

    /**
     * Callbacks for fillNormalImageView. When a local file fails, a failure is reported only
     * after the remote attempt also fails.
     */
    public interface ImageLoadListener {
        /**
         * Called after the local image loads, or after the remote one when no local file was given
         * or the local load failed.
         */
        void onLoadSuccess();

        void onLoadFailed();

        void onLoadCancelled();
    }

}
