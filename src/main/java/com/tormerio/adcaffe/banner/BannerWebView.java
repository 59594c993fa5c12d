/*
 * A WebView for banner content that opens tapped links outside the app and reports how the page
 * load went. A gesture detector, fed from onTouchEvent, sets a flag on each single tap. The
 * WebViewClient checks that flag to decide whether a navigation is handed to an external activity.
 * While the page loads, the client collects every resource URL and every load or SSL error. When
 * the page finishes, the listener receives either an error report built from those errors or the
 * set of loaded URLs.
 */
package com.tormerio.adcaffe.banner;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tormerio.adcaffe.api.AdCaffeConstants;
import com.tormerio.commons.utils.ErrorInfo;
import com.tormerio.commons.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BannerWebView extends WebView
{

    public BannerWebView(Context context) {
        super(context);

        getSettings().setSupportZoom(false);
        setWebViewClient(new WebViewClient() {

            // Every navigation is consumed here (always returns true). Only once a tap has set
            // linkClicked is the URL handed to an external ACTION_VIEW activity, and the flag is
            // cleared so one tap opens one URL; loads that no tap preceded are dropped.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (linkClicked) {
                    linkClicked = false;
                    if (listener != null) {
                        listener.onLinkClicked(BannerWebView.this);
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getContext().startActivity(intent);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {

                if (listener != null) {
                    // Errors take precedence: if any was recorded, only the report is sent and the
                    // resource list is not. Both payloads are new lists, so the listener gets a
                    // snapshot that later loads cannot change.
                    if (loadErrors.size() > 0) {
                        Map<String ,Object> dataMap = new HashMap<>();
                        dataMap.put(AdCaffeConstants.KEY_LOAD_ERRORS, new ArrayList<Object>(loadErrors));
                        ErrorInfo report = new ErrorInfo(AdCaffeConstants.PAGE_LOAD_ERROR_CODE, AdCaffeConstants.PAGE_LOAD_ERROR_MESSAGE, dataMap);
                        listener.onPageReport(BannerWebView.this, report);
                    } else {
                        listener.onResourcesLoaded(BannerWebView.this, new ArrayList<String>(loadedResources));
                    }
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // A set, so a URL loaded several times is reported once.
                loadedResources.add(url);
            }


            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {


                if (Logger.isDebugging()) {
                    Logger.debug("HSAdCaffe", "onReceivedError : " + error);
                }

                loadErrors.add(error);
            }


            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                // Cancelling stops the load rather than proceeding past the certificate error. The
                // error is still recorded, so onPageFinished reports it.
                handler.cancel();

                if (Logger.isDebugging()) {
                    Logger.debug("HSAdCaffe", "onReceivedError : " + error);
                    throw new AssertionError();
                }

                loadErrors.add(error);
            }
        });
        getSettings().setJavaScriptEnabled(true);
        gestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent event) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent event) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                // Only marks that a tap happened. The decision to open a URL is made later, in
                // shouldOverrideUrlLoading.
                linkClicked = true;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent firstEvent, MotionEvent secondEvent, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent event) {

            }

            @Override
            public boolean onFling(MotionEvent firstEvent, MotionEvent secondEvent, float velocityX, float velocityY) {
                return false;
            }
        });

        setBackgroundColor(Color.TRANSPARENT);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's return value is ignored and the event always reaches the WebView too, so
        // scrolling and link activation keep working while taps are tracked.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    public void setListener(WebViewListener listener) {
        this.listener = listener;
    }

    public BannerAdData getBannerAdData() {
        return adData;
    }

    /*
     * Members
     */

    private BannerAdData adData;

    private GestureDetector gestureDetector;
    /**
     * Set by a single tap and cleared when a navigation is handed to an external activity.
     */
    private boolean linkClicked;

    private WebViewListener listener;

    /**
     * Typed as Object because it holds both WebResourceError and SslError values.
     */
    private List<Object> loadErrors = new ArrayList<>();
    private Set<String> loadedResources = new HashSet<>();

    /*
     * Inner class
     */

    public interface WebViewListener {
        /**
         * Sent when the page finishes and at least one load or SSL error was recorded.
         */
        void onPageReport(BannerWebView webView, ErrorInfo report);
        /**
         * Sent when the page finishes with no recorded errors, carrying each distinct resource
         * URL.
         */
        void onResourcesLoaded(BannerWebView webView, List<String> loadedResources);
        /**
         * Sent just before the tapped URL is passed to an ACTION_VIEW activity.
         */
        void onLinkClicked(BannerWebView webView);
    }

}
