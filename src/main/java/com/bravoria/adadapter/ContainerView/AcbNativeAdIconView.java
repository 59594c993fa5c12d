/*
 * Shows an ad icon in a ShapedImageView that fills this frame. initView builds that child, moves
 * the frame's background onto it and applies the shape attributes from XML. loadIcon clears the
 * current image, cancels any earlier ImageLoader, shows the default icon and starts a new load
 * whose success sets the bitmap. Clickability and click listeners set on the frame are passed on
 * to the child, so taps on the icon reach the same listener.
 */
package com.bravoria.adadapter.ContainerView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bravoria.adadapter.ImageConfig;
import com.bravoria.adadapter.R;
import com.tormerio.app.analytics.Analytics;
import com.tormerio.commons.utils.AppError;
import com.tormerio.commons.utils.HSLog;
import com.tormerio.libcommon.image.ImageLoadListener;
import com.tormerio.libcommon.image.ImageLoader;

import net.vallara.common.widget.ShapedImageView;

import java.io.InputStream;
import java.net.URL;

public class AcbNativeAdIconView extends FrameLayout {

    /**
     * Created once in initView and kept for the life of the view.
     */
    private ShapedImageView shapedImageView;
    /**
     * Shown while a load runs, and left in place on failure because onFailure does not touch the
     * image.
     */
    private Drawable defaultIcon;
    private ImageView.ScaleType scaleType;
    private int reqWidth;
    private int reqHeight;
    private ImageLoader imageLoader;
    /**
     * When null, the loader's own bitmap config is left unchanged.
     */
    private Bitmap.Config bitmapConfig;

    private static String fileProtocol = "file";

    /**
     * The fields are set before initView because initView applies scaleType to the child it
     * creates.
     */
    public AcbNativeAdIconView(Context context) {
        super(context);
        scaleType = ImageView.ScaleType.CENTER_CROP;
        reqWidth = 0;
        reqHeight = 0;
        bitmapConfig = null;
        initView(null);
    }

    public AcbNativeAdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleType = ImageView.ScaleType.CENTER_CROP;
        reqWidth = 0;
        reqHeight = 0;
        bitmapConfig = null;
        initView(attrs);
    }

    public AcbNativeAdIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleType = ImageView.ScaleType.CENTER_CROP;
        reqWidth = 0;
        reqHeight = 0;
        bitmapConfig = null;
        initView(attrs);
    }

    public void setShapeMode(int mode) {
        if (shapedImageView != null) {
            shapedImageView.setShapeMode(mode);
        }
    }

    public void setRadius(float radius) {
        if (shapedImageView != null) {
            shapedImageView.setRadius(radius);
        }
    }

    public void setImageViewScaleType(ImageView.ScaleType scaleType) {

        this.scaleType = scaleType;
        if (shapedImageView != null) {
            shapedImageView.setScaleType(scaleType);
        }
    }

    public void setDefaultIcon(Drawable defaultIcon) {
        this.defaultIcon = defaultIcon;
    }

    /**
     * Drawable.createFromStream returns null when the stream cannot be decoded, which leaves no
     * default icon.
     */
    public void setDefaultIcon(InputStream is) {
        this.defaultIcon = Drawable.createFromStream(is, null);
    }

    public void setBitmapConfig(Bitmap.Config config) {
        this.bitmapConfig = config;
    }

    public void loadIcon(Context context, String iconUrl) {
        String iconFileUri = null;

        if (TextUtils.isEmpty(iconUrl)) {
            HSLog.i("fillIconImageView(), iconUrl are null or empty!");
            return;
        }
        try {
            URL url = new URL(iconUrl);
            String protocol = url.getProtocol();
            if (fileProtocol.equalsIgnoreCase(protocol)) {
                iconFileUri = url.getFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Clears the previous ad's bitmap first, so with no default icon the view stays blank
        // until the new image arrives.
        shapedImageView.setImageBitmap(null);

        // Only the newest loader is kept; the one from any earlier call is cancelled before it is
        // replaced.
        if (imageLoader != null) {
            imageLoader.cancel();
        }
        if (defaultIcon != null){
            shapedImageView.setImageDrawable(defaultIcon);
        }
        imageLoader = new ImageLoader(getContext());
        imageLoader.setOptions(ImageConfig.getDefault());
        // A size is applied only when both dimensions are positive; with either at 0 the loader
        // keeps its default sizing.
        if (reqWidth > 0 && reqHeight > 0) {
            imageLoader.setSize(reqWidth, reqHeight);
        }
        if (bitmapConfig != null) {
            imageLoader.setBitmapConfig(bitmapConfig);
        }
        imageLoader.load(iconUrl, iconFileUri, new ImageLoadListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                Analytics.logEvent("AcbAdNative_Image", "Download", "icon_success");
                HSLog.d("Ad Icon load success ");
                HSLog.d("Ad Icon width: " + bitmap.getWidth() + " height: " + bitmap.getHeight());
                shapedImageView.setImageBitmap(bitmap);
            }

            @Override
            public void onFailure(AppError e) {
                // Failure is only logged, so the default icon or the blank view stays.
                Analytics.logEvent("AcbAdNative_Image", "Download", "icon_failure");
            }
        }, null);
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        if (shapedImageView != null) {
            shapedImageView.setClickable(clickable);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        if (shapedImageView != null) {
            shapedImageView.setOnClickListener(l);
        }
    }

    public ImageView getImageView() {
        return shapedImageView;
    }

    /**
     * Builds the child only if it is missing, so calling this again does not create a second image
     * view.
     */
    private void initView(AttributeSet attrs) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        TypedArray typedArray = null;

        if (shapedImageView == null) {
            shapedImageView = new ShapedImageView(getContext());
            shapedImageView.setScaleType(scaleType);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Moves the frame's background onto the child, then makes the frame transparent so
                // the background is not drawn twice.
                shapedImageView.setBackground(getBackground());
            } else {
                shapedImageView.setBackgroundDrawable(getBackground());
            }
            setBackgroundColor(Color.TRANSPARENT);
        }

        if (attrs != null) {
            typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.AcbAppAdsShapedImageView);
            // shape_mode defaults to 0, and round_radius is read only for a non-zero mode.
            // getDimension returns pixels, so 8dp becomes 8 times the screen density.
            int shapeMode = typedArray.getInt(R.styleable.AcbAppAdsShapedImageView_shape_mode, 0);
            shapedImageView.setShapeMode(shapeMode);

            if (shapeMode != 0) {
                float radius = typedArray.getDimension(R.styleable.AcbAppAdsShapedImageView_round_radius, 0.0f);
                shapedImageView.setRadius(radius);
            }
            // The TypedArray must be recycled after use.
            typedArray.recycle();
        }

        // addView throws if the child already has a parent, so it is removed first; this clears
        // every child of that parent, not just this one.
        ViewParent parentView = shapedImageView.getParent();
        if (parentView != null && parentView instanceof ViewGroup) {
            ((ViewGroup) parentView).removeAllViews();
        }

        addView(shapedImageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    }
}
