/*
 * Routes a web view's page events and fullscreen-video events to two optional receivers that are
 * set after construction. Page start, finish and load errors go to the NewsWebCallback, and video
 * custom views go to the NewsWebHost. Both receivers are read only when an event arrives, so
 * events that come before the setters run are dropped. A fullscreen request with no host is
 * refused at once. Every loadUrl call first applies the text zoom from NewsUtils, so each page
 * opens at the current news font size.
 */
package com.selvivo.nativenews.widget;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvivo.launcher.search.browser.SearchBrowserView;

import unnamed.NewsUtils;
import unnamed.NewsWebCallback;
import unnamed.NewsWebHost;

/**
 * The reader's page: page events go to the controller (NewsWebCallback), fullscreen video to the
 * activity (NewsWebHost). Pages load with the news font size.
 */
public class NewsWebView extends SearchBrowserView {
    private NewsWebCallback controller;
    private NewsWebHost host;

    public NewsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // controller stays null until setWebViewController runs, and page events before
                // that are dropped.
                if (controller != null) {
                    controller.onPageStarted(url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (controller != null) {
                    controller.onPageFinished();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (controller != null) {
                    controller.onReceivedError(view, errorCode, failingUrl);
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
                // Only main-frame HTTP errors are reported; otherwise a failing image or script
                // would mark the whole page as failed. The HTTP status, for example 404, takes the
                // place of the error code that onReceivedError passes.
                if (controller != null && request.isForMainFrame()) {
                    controller.onReceivedError(view, response.getStatusCode(), request.getUrl().toString());
                }
            }
        });
        setWebChromeClient(new ProgressChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                if (host != null) {
                    // SCREEN_ORIENTATION_SENSOR lets the fullscreen video rotate with the device.
                    host.onShowCustomView(view, ActivityInfo.SCREEN_ORIENTATION_SENSOR, callback);
                } else {
                    // With no host, nothing can display the view, so the WebView is told at once
                    // that the view is hidden.
                    callback.onCustomViewHidden();
                }
            }

            @Override
            public void onHideCustomView() {
                if (host != null) {
                    host.onHideCustomView();
                }
            }

            @Override
            public View getVideoLoadingProgressView() {
                // A null return makes WebView use its default loading view.
                return host != null ? host.getVideoLoadingProgressView() : null;
            }
        });
    }

    public void setWebViewController(NewsWebCallback controller) {
        this.controller = controller;
    }

    public void setActivityIntf(NewsWebHost host) {
        this.host = host;
    }

    @Override
    public void loadUrl(String url) {
        // The zoom is read on every load rather than once, so a changed font size reaches the next
        // page loaded.
        getSettings().setTextZoom(NewsUtils.getTextZoom(getContext()));
        super.loadUrl(url);
    }
}
