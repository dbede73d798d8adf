package unnamed;

import android.webkit.DownloadListener;
import android.webkit.WebViewClient;

/**
 * The main screen's side of the tabs: loads URLs, follows tab changes and hears the pages and
 * downloads of every tab's web view.
 */
public abstract class BrowserCallback extends WebViewClient implements DownloadListener {
    /** True: a tab gets its SuperBrowserWebView when made, not when first shown. */
    public boolean superBrowserWebView = true;
    /** Gives the current engine's search URL ("%s" marks the query). */
    public SearchEngineManager searchEngineProvider;

    /** Loads a URL, or text to search for, in the tab. A null URL loads nothing. */
    public abstract void loadUrlInTab(Tab tab, String url, boolean withBackground);

    public abstract void onTabsChanged();

    public abstract void onTabStateChanged(Tab tab, boolean isPrivateBrowsingEnabled, boolean canGoBack,
            boolean canGoForward, boolean updateTitle);
}
