package com.bravoria.adadapter;

/**
 * Stand-in for the ad SDK's native ad: the title, body, icon, image and call to action that the
 * app lays out itself. A click on the laid-out ad is reported to its {@link ClickListener}.
 */
public class NativeAd extends Ad {
    public interface ClickListener {
        void onAdClicked(Ad ad);
    }

    private final String title;
    private final String body;
    private final String iconUrl;
    private final String imageUrl;
    private final String callToAction;
    private ClickListener clickListener;

    public NativeAd(String title, String body, String iconUrl, String imageUrl, String callToAction) {
        this.title = title;
        this.body = body;
        this.iconUrl = iconUrl;
        this.imageUrl = imageUrl;
        this.callToAction = callToAction;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }

    /** Called by the ad's views when the user taps it. */
    public void performClick() {
        if (clickListener != null) {
            clickListener.onAdClicked(this);
        }
    }
}
