package com.selvivo.launcher.search.browser;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.selvivo.launcher.search.widget.FasterProgressBar;

/**
 * WebView with JavaScript and DOM storage on, whose FasterProgressBar follows the load. uiHandler
 * hides the bar (message 4096) a moment after the page reaches 100%.
 */
public class SearchBrowserView extends WebView {
    public static final int MSG_HIDE_PROGRESS = 4096;
    public Handler uiHandler;
    private FasterProgressBar progressBar;

    public SearchBrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_HIDE_PROGRESS && progressBar != null) {
                    progressBar.setVisibility(GONE);
                }
            }
        };
        setWebChromeClient(new ProgressChromeClient());
    }

    public void setFasterProgressBar(FasterProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    /** Passes the load progress to the bar; subclasses extend it for more page events. */
    public class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (progressBar == null) {
                return;
            }
            uiHandler.removeMessages(MSG_HIDE_PROGRESS);
            progressBar.setVisibility(VISIBLE);
            progressBar.setProgress(newProgress);
            if (newProgress >= 100) {
                uiHandler.sendEmptyMessageDelayed(MSG_HIDE_PROGRESS, 300);
            }
        }
    }
}
