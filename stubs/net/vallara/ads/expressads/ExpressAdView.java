package net.vallara.ads.expressads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravoria.adadapter.NativeAd;

import net.vallara.ads.AdInventory;

import java.util.List;

/**
 * Stand-in for the ad SDK's express ad view, which loads and lays out an ad for its placement by
 * itself. Once attached it takes one ad from {@link AdInventory}, shows its title, body and call
 * to action, and tells the listener that it was shown; a tap tells it of the click. With no fill
 * it stays empty.
 */
public class ExpressAdView extends LinearLayout {
    public interface ExpressAdViewListener {
        void onAdShown(ExpressAdView view);

        void onAdClicked(ExpressAdView view);
    }

    private final String placement;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ExpressAdViewListener listener;
    private boolean released;

    public ExpressAdView(Context context, String placement) {
        super(context);
        this.placement = placement;
        setOrientation(VERTICAL);
    }

    public void setExpressAdViewListener(ExpressAdViewListener listener) {
        this.listener = listener;
    }

    /** The asset folder of the ad's UI style; this stand-in lays every ad out the same way. */
    public void setCustomUiAssetsPath(String path) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!released && getChildCount() == 0) {
                    List<NativeAd> ads = AdInventory.take(placement, 1);
                    if (!ads.isEmpty()) {
                        show(ads.get(0));
                    }
                }
            }
        });
    }

    private void show(final NativeAd ad) {
        TextView title = new TextView(getContext());
        title.setText(ad.getTitle());
        title.setTextColor(Color.BLACK);
        TextView body = new TextView(getContext());
        body.setText(ad.getBody());
        body.setTextColor(Color.DKGRAY);
        Button action = new Button(getContext());
        action.setText(ad.getCallToAction());
        addView(title);
        addView(body);
        addView(action);
        setBackgroundColor(Color.WHITE);
        OnClickListener click = new OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.performClick();
                if (listener != null) {
                    listener.onAdClicked(ExpressAdView.this);
                }
            }
        };
        setOnClickListener(click);
        action.setOnClickListener(click);
        if (listener != null) {
            listener.onAdShown(this);
        }
    }

    public void release() {
        released = true;
        listener = null;
        removeAllViews();
    }

    public void destroy() {
        release();
    }
}
