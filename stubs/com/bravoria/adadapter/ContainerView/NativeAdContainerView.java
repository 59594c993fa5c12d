package com.bravoria.adadapter.ContainerView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bravoria.adadapter.NativeAd;

/**
 * Stand-in for the ad SDK's native ad container: it holds the app's own ad layout and fills the
 * views that the app names in it with an ad (title, body, icon, image, choice label and call to
 * action). A tap on any of them is reported through {@link NativeAd#performClick()}.
 */
public class NativeAdContainerView extends FrameLayout {
    private AcbNativeAdIconView iconView;
    private AcbNativeAdPrimaryView primaryView;
    private TextView titleView;
    private TextView bodyView;
    private ViewGroup choiceView;
    private View actionView;

    public NativeAdContainerView(Context context) {
        super(context);
    }

    public void setContentView(View view) {
        removeAllViews();
        addView(view);
    }

    public void setAdIconView(AcbNativeAdIconView view) {
        iconView = view;
    }

    public void setAdPrimaryView(AcbNativeAdPrimaryView view) {
        primaryView = view;
    }

    public void setAdTitleView(TextView view) {
        titleView = view;
    }

    public void setAdBodyView(TextView view) {
        bodyView = view;
    }

    public void setAdChoiceView(ViewGroup view) {
        choiceView = view;
    }

    public void setAdActionView(View view) {
        actionView = view;
    }

    public void fillNativeAd(final NativeAd ad) {
        if (titleView != null) {
            titleView.setText(ad.getTitle());
        }
        if (bodyView != null) {
            bodyView.setText(ad.getBody());
        }
        if (iconView != null) {
            iconView.loadIcon(getContext(), ad.getIconUrl());
        }
        if (primaryView != null) {
            primaryView.loadImage(getContext(), ad.getImageUrl());
        }
        if (actionView instanceof TextView) {
            ((TextView) actionView).setText(ad.getCallToAction());
        }
        if (choiceView != null) {
            TextView label = new TextView(getContext());
            label.setText("Ad");
            choiceView.removeAllViews();
            choiceView.addView(label);
        }
        OnClickListener click = new OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.performClick();
            }
        };
        for (View view : new View[]{iconView, primaryView, titleView, bodyView, actionView}) {
            if (view != null) {
                view.setOnClickListener(click);
            }
        }
    }
}
