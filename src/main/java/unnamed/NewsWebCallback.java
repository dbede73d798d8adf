package unnamed;

import android.webkit.WebView;

/**
 * Page events of a NewsWebView, set with setWebViewController.
 */
public interface NewsWebCallback {
    void onPageStarted(String url);

    void onPageFinished();

    /**
     * Also called with an HTTP status as errorCode when the main page answers 400 or more.
     */
    void onReceivedError(WebView view, int errorCode, String failingUrl);
}
