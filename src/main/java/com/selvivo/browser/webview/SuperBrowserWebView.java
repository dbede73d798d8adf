/*
 * Wraps a WebView so that full-screen video requests go to VideoPlaybackManager together with the
 * owning tab. One BrowserCallback serves as both its page client and its download listener.
 */
package com.selvivo.browser.webview;

import android.content.Context;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import unnamed.BrowserCallback;
import unnamed.Tab;
import unnamed.VideoPlaybackManager;

/**
 * A tab's web view: its pages and downloads go to the main screen's BrowserCallback, its
 * full-screen videos to VideoPlaybackManager.
 */
public class SuperBrowserWebView extends WebView {
    /**
     * Passed as-is to startPlayback, so a page entering full screen before this is set hands over
     * null.
     */
    public Tab tab;

    public SuperBrowserWebView(Context context) {
        super(context);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                VideoPlaybackManager.getInstance().startPlayback(tab, view, callback);
            }

            @Override
            public void onHideCustomView() {
                VideoPlaybackManager.getInstance().stopPlayback();
            }
        });
    }

    public void setWebViewController(BrowserCallback callback) {
        setWebViewClient(callback);
        setDownloadListener(callback);
    }
}
