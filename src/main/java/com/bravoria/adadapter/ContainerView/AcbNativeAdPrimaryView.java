package com.bravoria.adadapter.ContainerView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.bravoria.adadapter.ImageConfig;
import com.tormerio.app.analytics.Analytics;
import com.tormerio.commons.utils.AppError;
import com.tormerio.commons.utils.HSLog;
import com.tormerio.libcommon.image.ImageLoadListener;
import com.tormerio.libcommon.image.ImageLoader;

import java.io.InputStream;
import java.net.URL;

/**
 * This class is used for show each ad primary resource.
 */
public class AcbNativeAdPrimaryView extends FrameLayout {

    /**
     * Created lazily by loadImage or getNormalImageView; the constructors leave it null.
     */
    private ImageView normalImageView;
    private Drawable defaultImage;
    private ImageView.ScaleType scaleType;
    private VideoView videoView;

    private ImageLoader imageLoader;
    private int reqWidth;
    private int reqHeight;
    private Bitmap.Config bitmapConfig;

    private static String fileProtocol = "file";

    public AcbNativeAdPrimaryView(Context context) {
        super(context);
        reqWidth = 0;
        reqHeight = 0;
        bitmapConfig = null;
        scaleType = ImageView.ScaleType.CENTER_CROP;
    }

    public AcbNativeAdPrimaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        reqWidth = 0;
        reqHeight = 0;
        bitmapConfig = null;
        scaleType = ImageView.ScaleType.CENTER_CROP;
    }

    public AcbNativeAdPrimaryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        reqWidth = 0;
        reqHeight = 0;
        bitmapConfig = null;
        scaleType = ImageView.ScaleType.CENTER_CROP;
    }

    /**
     * Set image view scale type, this will take a during when ad image loaded.
     *
     * @param scaleType image view scaletype.
     */
    public void setImageViewScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        if (normalImageView != null) {
            normalImageView.setScaleType(scaleType);
        }
    }

    /**
     * Set image default image, shown while the ad image is loading and kept if it can't be loaded.
     *
     * @param defaultImage default image drawable.
     */
    public void setDefaultImage(Drawable defaultImage) {
        this.defaultImage = defaultImage;
    }

    /**
     * Set image default image, shown while the ad image is loading and kept if it can't be loaded.
     *
     * @param is default image input stream.
     */
    public void setDefaultImage(InputStream is) {
        this.defaultImage = Drawable.createFromStream(is, null);
    }

    /**
     * Set the bitmap decoded config.
     *
     * @param config Target bitmap decode config.
     */
    public void setBitmapConfig(Bitmap.Config config) {
        this.bitmapConfig = config;
    }

    /**
     * This will show the primary Resource view on screen.
     *
     * @param view primary resource view, ImageView or VideoView
     */
    public void setContentView(View view) {
        // Replaces everything in the frame, including an image view added by loadImage.
        removeAllViews();
        addView(view);
    }

    /**
     * Load image from the given url.
     *
     * @param context: the android context, maybe any kind of context type.
     * @param imageUrl: image url; for a file url the local path is passed to the loader as well.
     */
    public void loadImage(Context context, String imageUrl) {
        String imageFileUri = null;

        if (TextUtils.isEmpty(imageUrl)) {
            HSLog.i("HSLog.NativeAdPrimaryView", "fillNormalImageView(), Both imageFileUri and imageUrl are null or empty! Return!");
            return;
        }
        try {
            URL url = new URL(imageUrl);
            String protocol = url.getProtocol();
            if (fileProtocol.equalsIgnoreCase(protocol)) {
                imageFileUri = url.getFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reused across loads so scale type and click settings carry over.
        if (normalImageView == null) {
            normalImageView = new ImageView(context);
            normalImageView.setScaleType(scaleType);
        }
        normalImageView.setImageBitmap(null);
        // addView throws if the child already has a parent. This clears every child of that old
        // parent.
        ViewParent parentView = normalImageView.getParent();
        if (parentView != null && parentView instanceof ViewGroup) {
            ((ViewGroup) parentView).removeAllViews();
        }
        // Also drops any view set through setContentView, so the image becomes the only child.
        removeAllViews();


        addView(normalImageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Cancelled so a slower earlier load can't overwrite this image when it finishes.
        if (imageLoader != null) {
            imageLoader.cancel();
        }
        // Set after the bitmap is cleared, so the default shows during loading and stays if
        // loading fails.
        if (defaultImage != null) {
            normalImageView.setImageDrawable(defaultImage);
        }
        imageLoader = new ImageLoader(getContext());
        imageLoader.setOptions(ImageConfig.getDefault());
        // Size is applied only when both values are positive; every constructor sets them to 0.
        if (reqWidth > 0 && reqHeight > 0) {
            imageLoader.setSize(reqWidth, reqHeight);
        }
        if (bitmapConfig != null) {
            imageLoader.setBitmapConfig(bitmapConfig);
        }
        // The loader gets the URL, plus the local path when the URL uses the file protocol;
        // otherwise the path is null.
        imageLoader.load(imageUrl, imageFileUri, new ImageLoadListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                if (HSLog.isDebugging()) {
                    HSLog.d("Ad Image load success " + bitmap.hashCode());
                    HSLog.d("Ad Image width: " + bitmap.getWidth() + " height: " + bitmap.getHeight());
                }
                Analytics.logEvent("AcbAdNative_Image", "Download", "image_success");
                // Only an event is logged on failure, so whatever the view already shows stays.
                normalImageView.setImageBitmap(bitmap);
            }

            @Override
            public void onFailure(AppError e) {
                Analytics.logEvent("AcbAdNative_Image", "Download", "image_failure");
            }
        }, null);
    }

    /**
     * Get the normal image view.
     *
     * @return ImageView for image.
     */
    public ImageView getNormalImageView() {
        // Creates the view if needed but does not attach it; only loadImage adds it to the frame.
        if (normalImageView == null) {
            normalImageView = new ImageView(getContext());
            normalImageView.setScaleType(scaleType);
        }
        return normalImageView;
    }

    @Override
    public void setClickable(boolean clickable) {
        // Forwarded because the child image view covers the frame and would otherwise get touches
        // without these settings.
        super.setClickable(clickable);
        if (normalImageView != null) {
            normalImageView.setClickable(clickable);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        if (normalImageView != null) {
            normalImageView.setOnClickListener(l);
        }

        if (videoView != null) {
            videoView.setOnClickListener(l);
        }
    }
}
