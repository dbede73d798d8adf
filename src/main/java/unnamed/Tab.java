package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;

import com.selvivo.browser.webview.SuperBrowserWebView;

import java.io.File;

/**
 * One browser tab and its web view.
 */
public final class Tab {
    public long id;
    public boolean incognito;
    public boolean fromExternal;
    public boolean playingVideo;
    /** Set while paused: on resume setWebView binds the view again and reapplies the settings. */
    public boolean reattachWebView;
    public BrowserCallback callback;
    public DownloadStateListener tabListener;
    public TabSettings tabSettings;
    public SuperBrowserWebView webView;
    public SuperBrowserWebView containerView;
    public WebSettings settingsHost;
    private Context context;
    private boolean inForeground;
    /** A URL waiting for the tab to come to the foreground (or to get its web view). */
    private String pendingUrl;
    private String savedTitle;

    /**
     * @param createWebView makes the web view now rather than when the tab is first shown
     * @param hidden        the web view stays invisible until it loads
     */
    public Tab(Context context, boolean incognito, boolean createWebView, boolean hidden) {
        this.context = context;
        this.id = TabController.generateTabId();
        this.incognito = incognito;
        if (createWebView) {
            setWebView(new SuperBrowserWebView(context));
            if (hidden) {
                webView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setWebView(SuperBrowserWebView view) {
        webView = view;
        containerView = view;
        reattachWebView = false;
        if (view == null) {
            return;
        }
        view.tab = this;
        settingsHost = view.getSettings();
        if (callback != null) {
            view.setWebViewController(callback);
        }
        if (tabSettings != null) {
            tabSettings.apply(settingsHost);
        }
    }

    /**
     * Loads the URL; with deferIfHidden a tab not in the foreground keeps it until resume.
     */
    public void loadUrl(String url, boolean deferIfHidden) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (webView == null || (deferIfHidden && !inForeground)) {
            pendingUrl = url;
            return;
        }
        pendingUrl = null;
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    /** Opens a page saved by the offline reader. */
    public void loadSavedPage(String path, boolean withBackground) {
        loadUrl(Uri.fromFile(new File(path)).toString(), withBackground);
    }

    public void navigateTo(String url) {
        loadUrl(url, false);
    }

    public String getUrl() {
        if (pendingUrl != null || webView == null) {
            return pendingUrl;
        }
        return webView.getUrl();
    }

    public String getTitle() {
        String title = webView == null ? null : webView.getTitle();
        return TextUtils.isEmpty(title) ? savedTitle : title;
    }

    public void pause() {
        inForeground = false;
        if (webView != null) {
            webView.onPause();
            reattachWebView = true;
        }
    }

    public void resume() {
        inForeground = true;
        if (webView != null) {
            webView.onResume();
            if (pendingUrl != null) {
                loadUrl(pendingUrl, false);
            }
        }
    }

    public boolean isInForeground() {
        return inForeground;
    }

    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    public boolean canGoForward() {
        return webView != null && webView.canGoForward();
    }

    public void goBack() {
        if (canGoBack()) {
            webView.goBack();
        }
    }

    public void goForward() {
        if (canGoForward()) {
            webView.goForward();
        }
    }

    /** Null for a tab that has no page to come back to. */
    public Bundle saveState() {
        String url = getUrl();
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Bundle state = new Bundle();
        state.putLong("id", id);
        state.putString("currentUrl", url);
        state.putString("title", getTitle());
        state.putBoolean("incognito", incognito);
        return state;
    }

    /** Takes back the saved id and page; a tab not in the foreground loads it when resumed. */
    public void restoreState(Bundle state, boolean withBackground) {
        if (state == null || state.isEmpty()) {
            return;
        }
        id = state.getLong("id", id);
        savedTitle = state.getString("title");
        loadUrl(state.getString("currentUrl"), true);
    }

    public void destroy() {
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
            containerView = null;
        }
    }
}
