/*
 * Shows one news article in a NewsWebView and drives the screen around it. loadIntent parses the
 * launching intent, and any later one passed to onNewIntent, into the URL, id, title, source and
 * category fields and posts a favorite-state query; the page is then loaded after the image policy
 * is applied. The web callbacks onPageStarted, onPageFinished and onReceivedError switch between
 * the error view and the article scroll view through the shared loadFailed flag. A successful
 * finish asks for five recommended items, which the listener fills into the lower list, and
 * prepares the share layout. The navigation bar and settings panel handle share, favorite, menu,
 * home and back, and fullscreen web video is placed in videoContainer.
 */
package com.selvivo.nativenews.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selvivo.browser.main.SuperBrowserActivity;
import com.selvivo.browser.nativenews.R;
import com.selvivo.launcher.search.browser.SearchBrowserView;
import com.selvivo.launcher.search.widget.FasterProgressBar;
import com.selvivo.launcher.widget.InnerScrollListView;
import com.selvivo.nativenews.widget.NewsNavigationBar;
import com.selvivo.nativenews.widget.NewsSettingsView;
import com.selvivo.nativenews.widget.NewsWebView;
import com.selvivo.nativenews.widget.ShareLayout;
import com.selvivo.widgets.NetworkLinkErrorView;

import java.util.List;

import unnamed.DensityUtil;
import unnamed.FavoriteStateListener;
import unnamed.NetworkUtils;
import unnamed.NewsDataManager;
import unnamed.NewsFetcher;
import unnamed.NewsItem;
import unnamed.NewsListAdapter;
import unnamed.NewsUtils;
import unnamed.NewsWebCallback;
import unnamed.NewsWebHost;
import unnamed.RecommendNewsHelper;
import unnamed.PrefsUtil;
import unnamed.StatsLogger;
import unnamed.SystemBarTinter;
import unnamed.UrlUtils;
import unnamed.WindowUtils;

/**
 * 新闻详情Activity
 */
public class NewsDetailsActivity extends NewsBaseActivity
        implements NewsWebCallback, NewsWebHost, FavoriteStateListener {
    /**
     * Shared match-parent params that make the fullscreen video view fill videoContainer.
     */
    private static final FrameLayout.LayoutParams FULL_LAYOUT_PARAMS =
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private ShareLayout shareLayout;
    private NetworkLinkErrorView errorView;
    private FrameLayout videoContainer;
    /**
     * Non-null exactly while a fullscreen web view is shown; isCustomViewShowing tests this field.
     */
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private View loadingView;
    /**
     * Orientation saved when fullscreen video starts and restored in onHideCustomView.
     */
    private int originalOrientation;

    /**
     * Source code from the intent. 1 disables favorites and the recommendation block and makes
     * finish() reopen NewsActivity; 0, 2 and 3 try NewsUtils.getShareUrl when sharing.
     */
    int from = 0;
    /**
     * URL loaded into the web view. It is replaced by dexUrl when that extra is present, and
     * onPageStarted updates it to the URL actually loading.
     */
    String currentUrl = "";
    private String imageUrl = null;
    /**
     * Falls back to the details URL when the extra is absent; sharing derives its link from it.
     */
    String originalUrl = null;
    /**
     * Any non-empty value makes hasDexUrl() true, which replaces currentUrl and adds extra stats
     * calls.
     */
    private String dexUrl = null;
    /**
     * 0 means no id, and favorite clicks then store nothing.
     */
    long newsId = 0;
    boolean favorited = false;
    String title = "";
    private int category = 0;
    NewsWebView webView = null;
    NewsNavigationBar navigationBar = null;
    NewsSettingsView settingsView = null;
    private FasterProgressBar progressBar = null;
    /**
     * Set by onReceivedError for an error on the current page. While it is true, the page
     * callbacks keep the error view up and the article hidden. Each load request clears it first.
     */
    boolean loadFailed = false;
    /**
     * False until the first onPageFinished. Later finishes scroll back to the top, and finish()
     * picks its stats branch by it.
     */
    private boolean pageShown = false;
    private RecommendNewsHelper newsLoader;
    Context appContext;
    View moreContentView;
    ScrollView scrollView;
    InnerScrollListView moreNewsListView;
    NewsListAdapter moreNewsAdapter;
    String shareUrl;
    /**
     * Set in onResume and reset to 0 in onPause; the difference gives the seconds on screen.
     */
    private long resumeTime = 0;
    /**
     * Set whenever a page view is reported; finish() measures read time from it against 5000 ms.
     */
    private long startTime = 0;

    /**
     * Tracks the applied image setting so setLoadImages writes WebSettings only on a change; it
     * starts true.
     */
    boolean loadImages = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the layout or window setup throws, the activity finishes at once and nothing else is
        // initialized.
        try {
            setContentView(com.selvivo.browser.R.layout.news_details_activity);
            WindowUtils.applyWindowFlags(getWindow());
            appContext = getApplicationContext();
        } catch (Exception e) {
            finish();
            return;
        }

        // appContext must already be assigned, because loadIntent gets NewsDataManager through it.
        Intent intent = getIntent();
        if (intent != null) {
            loadIntent(intent);
        }

        videoContainer = (FrameLayout) findViewById(com.selvivo.browser.R.id.video_container);
        webView = (NewsWebView) findViewById(com.selvivo.browser.R.id.news_webview);
        progressBar = (FasterProgressBar) findViewById(com.selvivo.browser.R.id.progress);
        webView.setFasterProgressBar(progressBar);
        webView.setWebViewController(this);
        moreContentView = findViewById(com.selvivo.browser.R.id.news_detail_other_content);
        // Hidden until a page finishes without error or recommendations arrive.
        moreContentView.setVisibility(View.GONE);
        scrollView = (ScrollView) findViewById(com.selvivo.browser.R.id.news_scrollview);
        shareLayout = (ShareLayout) findViewById(com.selvivo.browser.R.id.share_layout);

        if (newsLoader == null) {
            newsLoader = new RecommendNewsHelper(this);
        }
        // Receives each recommended list. The adapter is created once and reused, and the current
        // image setting is copied into it before every new list.
        newsLoader.listener = new NewsFetcher.Listener() {
            @Override
            public final void onNewsLoaded(List<NewsItem> newsList) {
                if (!isFinishing()) {
                    if (moreNewsAdapter == null) {
                        moreNewsAdapter = new NewsListAdapter(NewsDetailsActivity.this, 2);
                    }
                    moreNewsAdapter.showImages = loadImages;
                    moreNewsAdapter.setNewsList(newsList, false, null);

                    // Source 1 never shows the recommendation block.
                    if (from != 1 && moreContentView != null) {
                        moreContentView.setVisibility(View.VISIBLE);
                    }

                    // The list view, its divider, click handling and header are set up only on the
                    // first delivery. Later deliveries only refresh the adapter, so the header
                    // visibility reflects the first list alone.
                    if (moreNewsListView == null) {
                        moreNewsListView = (InnerScrollListView) findViewById(com.selvivo.browser.R.id.more_news_listview);

                        moreNewsListView.setDivider(moreNewsListView.getResources().getDrawable(R.color.translucent));
                        moreNewsListView.setDividerHeight(DensityUtil.dp2px(moreNewsListView.getContext(), 6.0f));
                        moreNewsListView.setAdapter(moreNewsAdapter);
                        moreNewsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Hides the block and scrolls to the top, then opens the tapped
                                // item as a new details screen with source 3. The item is marked
                                // read both in memory and in NewsDataManager.
                                if (from != 1) {
                                    moreContentView.setVisibility(View.GONE);
                                }
                                scrollView.scrollTo(0, 0);
                                Object item = moreNewsListView.getAdapter().getItem(position);

                                if (item instanceof NewsItem) {
                                    if (!((NewsItem) item).read) {
                                        ((NewsItem) item).read = true;
                                    }
                                    NewsUtils.openNewsDetails(NewsDetailsActivity.this, (NewsItem) item, 3);
                                    NewsDataManager.getInstance(appContext).markAsRead(((NewsItem) item).id);
                                }

                                StatsLogger.log();
                            }
                        });

                        TextView titleView = (TextView) findViewById(com.selvivo.browser.R.id.recommend_news_title);
                        if (titleView != null) {
                            // The header is shown for a non-empty list, and made invisible,
                            // keeping its space, for a null or empty one.
                            if (newsList != null && !newsList.isEmpty()) {
                                titleView.setVisibility(View.VISIBLE);
                            } else {
                                titleView.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
            }
        };

        errorView = (NetworkLinkErrorView) findViewById(com.selvivo.browser.R.id.network_link_error_view);
        // Retry acts only when the network is available. It then clears loadFailed, reapplies the
        // image policy and reloads currentUrl, the same steps as the first load.
        errorView.setRefreshBtnClickListener(new Runnable() {
            @Override
            public void run() {
                if (NetworkUtils.isNetworkAvailable(NewsDetailsActivity.this)) {
                    if (!loadFailed && scrollView != null) {
                        scrollView.setVisibility(View.VISIBLE);
                    }

                    if (webView != null) {
                        loadFailed = false;
                        webView.setActivityIntf(NewsDetailsActivity.this);
                        applyImageLoadPolicy();
                        webView.loadUrl(currentUrl);
                    }

                    StatsLogger.log();
                }
            }
        });
        errorView.retryButton.setTextColor(0xff7e7ee3);
        errorView.retryButton.setBackgroundResource(com.selvivo.browser.R.drawable.error_retry);

        navigationBar = (NewsNavigationBar) findViewById(com.selvivo.browser.R.id.news_details_nav_bar);
        navigationBar.setCallback(new NewsNavigationBar.Callback() {
            @Override
            public final void onShareClick() {
                String shareUrl = null;
                // Sources 0, 2 and 3 try a share-specific URL derived from originalUrl; source 1
                // or an empty result falls back to originalUrl itself.
                if (from == 0 || from == 2 || from == 3) {
                    shareUrl = NewsUtils.getShareUrl(originalUrl);
                }

                String shareTitle = title;

                if (TextUtils.isEmpty(shareUrl)) {
                    shareUrl = originalUrl;
                }

                // Failures to start the share dialog are swallowed, so the stats calls below still
                // run.
                try {
                    Intent intent = new Intent();
                    intent.setClassName(NewsDetailsActivity.this, "com.selvivo.launcher.snsshare.SnsShareDialogActivity");

                    intent.putExtra("extra_sns_message", getResources().getString(R.string.news_share, shareTitle, shareUrl));
                    intent.putExtra("extra_sns_subject", shareTitle);
                    intent.putExtra("extra_uri", shareUrl);
                    intent.putExtra("extra_from", 5);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivity(intent);


                } catch (Exception ignored) {

                }

                StatsLogger.log();

                if (hasDexUrl()) {

                    StatsLogger.log();

                }

                StatsLogger.log();
            }

            @Override
            public final void onMenuClick() {
                // Toggles the settings panel; its onShown and onHidden callbacks swap the menu
                // icon.
                if (settingsView.getVisibility() == View.VISIBLE) {
                    settingsView.setVisibilityWithAnim(View.GONE);
                } else {
                    settingsView.setVisibilityWithAnim(View.VISIBLE);
                }

                StatsLogger.log();
            }

            @Override
            public final void onHomeClick() {
                // from is reset to 0 first so that finish() does not also reopen NewsActivity over
                // the browser activity.
                from = 0;
                Intent intent = new Intent(NewsDetailsActivity.this, SuperBrowserActivity.class);
                startActivity(intent);
                finish();

                StatsLogger.log();
            }

            @Override
            public final void onFavoriteClick() {
                
                // With no id (0) nothing is stored. Otherwise the flag flips, the change is saved
                // through NewsUtils and the icon is redrawn.
                if (newsId != 0) {
                    if (favorited) {
                        favorited = false;
                        NewsUtils.removeFavorite(NewsDetailsActivity.this, newsId);
                        
                        StatsLogger.log();
                    } else {
                        favorited = true;
                        NewsUtils.addFavorite(NewsDetailsActivity.this, newsId);
                        
                        StatsLogger.log();
                    }

                    updateFavoriteIcon();
                }

                StatsLogger.log();
            }

            @Override
            public final void onBackClick() {
                finish();

                StatsLogger.log();
            }
        }, 4097);

        // Source 1 cannot favorite.
        if (from == 1) {
            navigationBar.setFavoriteBtnEnable(false);
        }

        settingsView = (NewsSettingsView) findViewById(com.selvivo.browser.R.id.news_settings_view);
        if (settingsView.extraSettingView != null) {
            settingsView.extraSettingView.setVisibility(View.GONE);
        }
        settingsView.setCallback(new NewsSettingsView.Callback() {
            @Override
            public final void onFontSizeChanged(String size) {
                // The zoom is read back from NewsUtils; the size string itself is not used.
                webView.getSettings().setTextZoom(NewsUtils.getTextZoom(NewsDetailsActivity.this));
            }

            @Override
            public final void onLoadImagesChanged(boolean loadImages) {
                // The web view setting is recomputed from network type and preferences. The passed
                // flag goes only to the recommendation adapter, which is redrawn only when it
                // holds items.
                applyImageLoadPolicy();
                
                if (moreNewsAdapter != null) {
                    moreNewsAdapter.showImages = loadImages;
                    if (moreNewsAdapter.getCount() > 0) {
                        moreNewsAdapter.notifyDataSetChanged();
                    }
                }
                StatsLogger.log();
            }

            @Override
            public final void onHidden() {
                if (navigationBar != null) {
                    navigationBar.setImageSource(com.selvivo.browser.R.drawable.menu_icon);
                }
                
            }

            @Override
            public final void onShown() {
                if (navigationBar != null) {
                    navigationBar.setImageSource(org.uma.R.drawable.cancel);
                }
            }
        });

        StatsLogger.log();

        // First load: the error state is cleared and the image policy applied before currentUrl is
        // requested.
        if (webView != null) {
            loadFailed = false;
            webView.setActivityIntf(this);
            applyImageLoadPolicy();
            webView.loadUrl(currentUrl);
        }

        StatsLogger.log();

        if (hasDexUrl()) {

            StatsLogger.log();

        }
        // The page view is reported and read timing starts only after the load request.
        reportPageView();
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Reuses this activity for another article. All fields are replaced, the page reloads
            // only when the new URL is non-empty, and read timing restarts.
            loadIntent(intent);

            if (!TextUtils.isEmpty(currentUrl)) {
                webView.setActivityIntf(this);
                loadFailed = false;
                applyImageLoadPolicy();
                webView.loadUrl(currentUrl);
            }

            reportPageView();

            StatsLogger.log();

            if (hasDexUrl()) {

                StatsLogger.log();

            }

            startTime = System.currentTimeMillis();
        }
    }

    /**
     * Overwrites every field, so missing string extras become null and numbers 0. Example: with no
     * original-URL extra and a dex URL set, originalUrl takes the details URL and currentUrl then
     * becomes the dex URL, so sharing still uses the article link.
     */
    private void loadIntent(Intent intent) {
        currentUrl = intent.getStringExtra("apus_news_details_url");
        newsId = intent.getLongExtra("apus_news_c_t", 0);
        title = intent.getStringExtra("apus_news_title");
        from = intent.getIntExtra("apus_news_from", 0);
        category = intent.getIntExtra("apus_news_category", 0);

        imageUrl = intent.getStringExtra("apus_news_img_url");
        originalUrl = intent.getStringExtra("apus_news_orig_url");
        dexUrl = intent.getStringExtra("apus_news_dex_url");
        if (TextUtils.isEmpty(originalUrl)) {
            originalUrl = currentUrl;
        }
        if (!TextUtils.isEmpty(dexUrl)) {
            currentUrl = dexUrl;
        }

        // query the favorite state; the result arrives in onFavoriteStateLoaded
        NewsDataManager dataManager = NewsDataManager.getInstance(appContext);
        // The query is sent only when the manager has a handler; otherwise favorited keeps its
        // previous value.
        if (dataManager.handler != null) {
            NewsDataManager.FavoriteQuery query = new NewsDataManager.FavoriteQuery();
            query.newsId = newsId;
            query.listener = this;
            dataManager.handler.sendMessage(dataManager.handler.obtainMessage(7, query));
        }

        shareUrl = originalUrl;
    }

    @Override
    protected void onPause() {
        // Whole seconds since resume, truncated: 2.9 s gives 2, and under 1 s nothing is logged.
        long resumeTime = System.currentTimeMillis();
        if (resumeTime > this.resumeTime) {
            int dtime = (int) ((resumeTime - this.resumeTime) / 1000);
            if (dtime > 0) {
                StatsLogger.log();
            }
        }

        this.resumeTime = 0;

        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (webView != null) {
            webView.onPause();
        }

        // Leaving fullscreen video on pause also restores the saved orientation.
        if (isCustomViewShowing()) {
            onHideCustomView();
        }

        if (settingsView != null) {
            // The settings panel is hidden without animation so it is closed on return.
            settingsView.setVisibility(View.GONE);
        }
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        StatsLogger.log();
    }

    @Override
    protected void onStop() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        super.onStop();
        StatsLogger.log();
    }

    @Override
    protected void onResume() {
        // Timestamp read by onPause to measure time on screen.
        resumeTime = System.currentTimeMillis();
        if (webView != null) {
            webView.onResume();
        }
        super.onResume();
        if (!NewsUtils.shouldSkipTint(this)) {
            SystemBarTinter systemBarTinter = SystemBarTinter.getInstance(this);
            systemBarTinter.applyTint(getWindow(), systemBarTinter.getTintColor());
        }
    }

    /**
     * Colors the bookmark icon to match favorited. It runs after a click and, through uiHandler,
     * after the asynchronous state query.
     */
    void updateFavoriteIcon() {
        if (navigationBar != null) {
            if (favorited) {
                navigationBar.favoriteButton.setColorFilter(0xffffd200, PorterDuff.Mode.MULTIPLY);
                navigationBar.favoriteButton.setImageResource(R.drawable.bookmark_icon_active);
            } else {
                navigationBar.favoriteButton.setColorFilter(navigationBar.context.getResources().getColor(R.color.menu_icon_color), PorterDuff.Mode.MULTIPLY);
                navigationBar.favoriteButton.setImageResource(R.drawable.favorite_btn_off);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The web view is detached from its parent, stopped and destroyed, and any error is
        // swallowed so super.onDestroy still runs.
        if (webView != null) {
            SearchBrowserView browserView = webView;
            try {
                if (browserView.uiHandler != null) {
                    browserView.uiHandler.removeMessages(4096);
                }
                ViewGroup parent = (ViewGroup) browserView.getParent();
                if (parent != null) {
                    parent.removeView(browserView);
                }
                browserView.stopLoading();
                browserView.removeAllViews();
                browserView.destroy();
            } catch (Throwable ignored) {
            }
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        // Drops a pending favorite refresh so updateFavoriteIcon does not run after destruction.
        if (uiHandler != null) {
            uiHandler.removeMessages(UI_WHAT_FAVORITE_CHANGED);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed in order: close the settings panel, then leave fullscreen video, else
        // finish. Only the last case returns false.
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (settingsView != null && settingsView.getVisibility() == View.VISIBLE) {
                    settingsView.setVisibilityWithAnim(View.GONE);
                } else if (isCustomViewShowing()) {
                    onHideCustomView();
                    if (webView != null) {
                        webView.requestFocus();
                    }
                } else {
                    finish();
                    
                    ret = false;
                }
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    @Override
    public final void onPageStarted(String url) {
        if (!isFinishing()) {
            if (errorView != null) {
                if (!loadFailed) {
                    errorView.setVisibility(View.INVISIBLE);
                }
            }
            // currentUrl follows the page being loaded, so retry and the vimeo check in
            // onHideCustomView use it.
            currentUrl = url;
            if (scrollView != null) {
                // The article is shown only when no error is pending and the network is available.
                if (!loadFailed && NetworkUtils.isNetworkAvailable(this)) {
                    scrollView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public final void onPageFinished() {
        if (!isFinishing()) {
            if (errorView != null) {
                if (!loadFailed) {
                    errorView.setVisibility(View.INVISIBLE);
                }
            }

            if (scrollView != null) {
                if (!loadFailed) {
                    scrollView.setVisibility(View.VISIBLE);
                }
            }

            // The recommendation request and share setup run only while the block is not yet
            // visible, so later finishes skip them. Hiding the block, as an item click does, lets
            // the next finish run them again.
            if (!loadFailed && moreContentView != null) {
                if (moreContentView.getVisibility() != View.VISIBLE) {
                    if (from != 1) {
                        moreContentView.setVisibility(View.VISIBLE);

                        if (newsLoader != null) {
                            // request the recommended news list
                            NewsDataManager dataManager = NewsDataManager.getInstance(newsLoader.context);
                            NewsFetcher.Callback fetchCallback = newsLoader.fetchCallback;
                            if (dataManager.handler != null) {
                                // Any pending recommendation request is removed so only the newest
                                // one is handled. It asks for 5 items of this category, along with
                                // the title.
                                dataManager.handler.removeMessages(10);
                                NewsDataManager.RecommendRequest request = new NewsDataManager.RecommendRequest();
                                request.callback = fetchCallback;
                                request.category = category;
                                request.count = 5;
                                request.title = title;
                                dataManager.handler.sendMessage(dataManager.handler.obtainMessage(10, request));
                            }
                        }

                        String shareUrl = null;
                        // Same share-link rule as the share button: derived link for sources 0, 2
                        // and 3, else originalUrl.
                        if (from == 0 || from == 2 || from == 3) {
                            shareUrl = NewsUtils.getShareUrl(originalUrl);
                        }

                        if (TextUtils.isEmpty(shareUrl)) {
                            shareUrl = originalUrl;
                        }
                        shareLayout.shareMessage = shareLayout.context.getResources().getString(R.string.news_share, title, shareUrl);
                        shareLayout.shareUrl = shareUrl;
                        shareLayout.shareTitle = title;
                        shareLayout.shareUri = Uri.parse(shareUrl);

                    }
                }
            }

            // Every finish after the first scrolls back to the top.
            if (pageShown) {
                if (scrollView != null) {
                    scrollView.scrollTo(0, 0);
                }
            }
            pageShown = true;

            if (hasDexUrl()) {
                
                StatsLogger.log();
            } else {
                
                StatsLogger.log();
            }
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String failingUrl) {
        if (!isFinishing()) {
            
            // An error counts for the current page when either URL is unknown or both match, so
            // errors for other URLs are ignored. Unsupported-scheme errors never set loadFailed.
            boolean isCurPage = false;
            String curUrl = view != null ? view.getUrl() : null;
            if (curUrl == null || failingUrl == null
                    || curUrl.equals(failingUrl)) {
                isCurPage = true;
            }
            if (errorCode != WebViewClient.ERROR_UNSUPPORTED_SCHEME && isCurPage) {
                loadFailed = true;
            }
            // This tests the flag itself, so a failure still pending from an earlier error also
            // shows the error view again.
            if (loadFailed) {
                if (errorView != null) {
                    errorView.setVisibility(View.VISIBLE);
                    errorView.requestFocus();
                }

                if (scrollView != null) {
                    scrollView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void finish() {
        // Reached from back, home, the key handler and the retry-free exit paths. Source 1 returns
        // to NewsActivity, and then the read time picks the stats branch: over 5000 ms is one
        // path, otherwise it splits by whether any page finished.
        super.finish();
        // The slide-right transition is set right after super.finish() so it applies to this exit.
        overridePendingTransition(R.anim.anim_push_right_in, R.anim.anim_push_right_out);

        if (from == 1) {
            Intent intent = new Intent(appContext, NewsActivity.class);
            startActivity(intent);
            
            StatsLogger.log();
        } else {
            
            StatsLogger.log();
        }

        long readTime = System.currentTimeMillis() - startTime;

        if (readTime > 5000L) {
            
            StatsLogger.log();

            if (hasDexUrl()) {
                
                StatsLogger.log();
            }
        } else {
            
            StatsLogger.log();
            if (hasDexUrl()) {
                
                StatsLogger.log();
            }
            if (pageShown) {
                
                StatsLogger.log();

                if (hasDexUrl()) {
                    
                    StatsLogger.log();
                }
            } else {
                
                StatsLogger.log();

                if (hasDexUrl()) {
                    
                    StatsLogger.log();
                }
            }
        }
    }

    @Override
    public final void onFavoriteStateLoaded(long newsId, boolean favorite) {
        // Results for another id, such as one from an earlier intent, are dropped. The icon update
        // is posted to uiHandler rather than done here.
        if (this.newsId == newsId) {
            this.favorited = favorite;
            if (uiHandler != null) {
                uiHandler.sendEmptyMessage(UI_WHAT_FAVORITE_CHANGED);
            }
        }
    }

    private static final int UI_WHAT_FAVORITE_CHANGED = 1;
    /**
     * Created during field initialization with the default looper. It handles only the favorite
     * refresh, and skips it once the activity is finishing.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public final void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case UI_WHAT_FAVORITE_CHANGED:
                    if (!isFinishing()) {
                        updateFavoriteIcon();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Logs one page-view event, chosen by source and by whether a dex URL is set; unknown sources
     * log nothing.
     */
    private void reportPageView() {
        switch (from) {
            case 0:
                if (hasDexUrl()) {
                    
                    StatsLogger.log();
                    break;
                }

                
                StatsLogger.log();

                break;
            case 1:
                if (hasDexUrl()) {
                    
                    StatsLogger.log();
                    break;
                }

                
                StatsLogger.log();

                break;
            case 2:
            case 3:
                if (hasDexUrl()) {
                    
                    StatsLogger.log();
                    break;
                }

                
                StatsLogger.log();

                break;
            default:
                break;
        }
    }

    /**
     * Null and empty both count as no dex URL.
     */
    final boolean hasDexUrl() {
        return !TextUtils.isEmpty(dexUrl);
    }

    @Override
    public final void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
        // If a fullscreen view is already showing, the new one is refused through its callback.
        // Otherwise the current orientation is saved, the view fills videoContainer and keeps the
        // screen on, and the page's requested orientation applies until onHideCustomView.
        if (view != null) {
            if (customView != null && callback != null) {
                callback.onCustomViewHidden();
                return;
            }

            originalOrientation = getRequestedOrientation();
            customView = view;
            customViewCallback = callback;
            if (videoContainer != null) {
                videoContainer.addView(view, FULL_LAYOUT_PARAMS);
                videoContainer.setVisibility(View.VISIBLE);
            }
            view.setKeepScreenOn(true);

            setRequestedOrientation(requestedOrientation);
            StatsLogger.log();
        }
    }


    @Override
    public final void onHideCustomView() {
        // Undoes onShowCustomView. Errors while removing the view are ignored so that the state is
        // still reset.
        if (customView != null) {
            customView.setKeepScreenOn(false);
            customView.setVisibility(View.GONE);

            try {
                if (videoContainer != null) {
                    videoContainer.removeView(customView);
                    videoContainer.setVisibility(View.GONE);
                }
            } catch (Exception ignored) {

            }

            customView = null;

            // The chrome callback is notified only below KitKat.
            if (customViewCallback != null
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                try {
                    customViewCallback.onCustomViewHidden();
                } catch (Throwable ignored) {
                }
            }
            if (webView != null) {
                // On Marshmallow and later, or when the page's domain name is vimeo, the page is
                // reloaded after leaving fullscreen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        || TextUtils.equals(UrlUtils.getDomainName(currentUrl), "vimeo")) {
                    webView.reload();
                }
            }
            setRequestedOrientation(originalOrientation);
            StatsLogger.log();
        }
    }

    @Override
    public final View getVideoLoadingProgressView() {
        // Inflated once with the application context and returned again on later calls.
        if (loadingView == null) {
            loadingView = LayoutInflater.from(getApplicationContext()).inflate(com.selvivo.browser.R.layout.video_loading_progress, null);
            loadingView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        return loadingView;
    }

    private boolean isCustomViewShowing() {
        return this.customView != null;
    }

    void applyImageLoadPolicy() {
        // Network type 1 always loads images, and type 2 follows the preference, defaulting to
        // true. Any other type leaves the current setting unchanged.
        int state = NewsUtils.getNetworkType(appContext);
        switch (state) {
            case 1:
                setLoadImages(true);
                break;
            case 2:
                setLoadImages(PrefsUtil.getBoolean(appContext,
                        "sp_key_use_img_in_2g", true));
                break;
            default:
                break;
        }
    }

    /**
     * WebSettings is written only when the value changes. The field is updated even when the web
     * view or its settings are unavailable.
     */
    private void setLoadImages(boolean loadImage) {
        if (loadImages != loadImage) {
            loadImages = loadImage;
            if (webView != null && webView.getSettings() != null) {
                webView.getSettings().setLoadsImagesAutomatically(loadImage);
            }
        }
    }
}
