/*
 * Holds the views of one native ad layout: a container view fixed at construction plus references
 * to the title, subtitle, body, action, icon, choice and primary views, each stored by a setter
 * and read back by a getter. The class only keeps references and does no layout work; the
 * constructor does not add containerView as a child, and no setter attaches a view.
 */
package com.tormerio.nativeads.base.api;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class HSNativeAdContainerView extends FrameLayout {
    /**
     * Set only by the constructor and never replaced, since there is no setter for it.
     */
    protected View containerView;

    /**
     * The title, subtitle and body setters take TextView, but these fields and their getters are
     * typed View, so callers need a cast to use TextView methods.
     */
    protected View adTitleView;
    protected View adSubTitleView;
    protected View adBodyView;
    protected View adActionView;
    /**
     * Typed as the custom primary view, so a caller can fill it directly with an image, Facebook
     * media or video.
     */
    protected HSNativeAdPrimaryView adPrimaryView;
    protected ImageView adIconView;
    protected ViewGroup adChoiceView;

    public HSNativeAdContainerView(Context context, View containerView) {
        super(context);
        this.containerView = containerView;
    }

    public void setAdTitleView(TextView adTitleView) {
        this.adTitleView = adTitleView;
    }
    
    public void setAdSubTitleView(TextView adSubTitleView) {
        this.adSubTitleView = adSubTitleView;
    }
    
    public void setAdBodyView(TextView adBodyView) {
        this.adBodyView = adBodyView;
    }
    
    public void setAdActionView(View adActionView) {
        this.adActionView = adActionView;
    }
    
    
    public void setAdChoiceView(ViewGroup adChoiceView) {
        this.adChoiceView = adChoiceView;
    }
    
    public void setAdIconView(ImageView adIconView) {
        this.adIconView = adIconView;
    }

    public void setAdPrimaryView(HSNativeAdPrimaryView adPrimaryView) {
        this.adPrimaryView = adPrimaryView;
    }
    
    public View getContainerView() {
        return this.containerView;
    }

    public View getAdTitleView() {
        return adTitleView;
    }

    public View getAdSubTitleView() {
        return adSubTitleView;
    }

    public View getAdBodyView() {
        return adBodyView;
    }

    public View getAdActionView() {
        return adActionView;
    }

    public ImageView getAdIconView() {
        return adIconView;
    }

    public ViewGroup getAdChoiceView() {
        return adChoiceView;
    }
    
    public HSNativeAdPrimaryView getAdPrimaryView() {
        return adPrimaryView;
    }
    
}
