/*
 * Main browser screen that ties TabController, the address bar, the home page and downloads
 * together. TabController owns the tabs and reports back through the inner Callback and
 * onTabSelected, and most changes end in updateViews. updateViews syncs home or web view, address
 * text, tab count and the back and forward buttons. Typed text flows from go to openUrl to
 * Callback.loadUrlInTab, which turns non-URLs into searches; finished pages feed the history and a
 * host check answered in onUrlChecked. Tabs survive recreation through the instance bundle and,
 * when restoreLastWebpage is on, across runs through the last_pages file.
 */
package com.selvivo.browser.main;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.SimpleCursorAdapter;

import com.selvivo.browser.R;
import com.selvivo.browser.download.DownloadCompleteNotifyLayout;
import com.selvivo.browser.download.DownloadCompletedNotifyView;
import com.selvivo.browser.download_v2.DownloadCallbackReceiver;
import com.selvivo.browser.download_v2.DownloadController;
import com.selvivo.browser.bookmark.BookMarkAndHistoryActivity;
import com.selvivo.browser.settings.SettingsActivity;
import com.selvivo.browser.webview.SuperBrowserWebView;
import com.selvivo.browser.weather.WeatherView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import unnamed.AppSettings;
import unnamed.BrowserCallback;
import unnamed.DensityUtil;
import unnamed.DownloadStateListener;
import unnamed.DownloadStatReporter;
import unnamed.HomeKeyWatcher;
import unnamed.OptionMenuPanel;
import unnamed.NewsFeedManager;
import unnamed.SearchChannelAdapter;
import unnamed.SearchEngineManager;
import unnamed.SearchRecord;
import unnamed.SearchRecordDao;
import unnamed.SearchRecordType;
import unnamed.SearchManager;
import unnamed.UrlCheckCallback;
import unnamed.Tab;
import unnamed.TabController;
import unnamed.Thumbnails;
import unnamed.UrlUtils;
import unnamed.WeatherCache;
import unnamed.WeatherController;

/**
 * The start screen: an address bar with search suggestions, the current tab's web view over the
 * home page (weather card, news feed), the tab buttons and the option menu.
 */
public class SuperBrowserActivity extends Activity implements DownloadStateListener, WeatherController,
        HomeKeyWatcher.HomeKeyListener, View.OnClickListener, OptionMenuPanel.Callback, UrlCheckCallback {
    /**
     * A tab whose URL is this page, or empty, counts as showing the home page.
     */
    static final String BLANK_PAGE = "file:///android_asset/blank.html";
    public TabController tabController;
    private BrowserCallback browserCallback;
    private HomeKeyWatcher homeKeyWatcher;
    private EditText addressInput;
    private ListView suggestionList;
    private SimpleCursorAdapter suggestionAdapter;
    /** Search channels of the engine, shown while typing; a tap searches the text in that channel. */
    private GridView channelList;
    private SearchChannelAdapter channelAdapter;
    private View addressBar;
    private View homeView;
    private ViewGroup homeContainer;
    private FrameLayout webContainer;
    private Button tabsButton;
    /**
     * True between onPause and onResume; the weather view reads it through isPaused.
     */
    private boolean paused;
    /** Set while the address bar shows the page's URL, so no suggestions are looked up. */
    private boolean showingUrl;
    /**
     * The address bar's theme colour, set by the weather view. updateViews repaints with it for
     * normal tabs, and setThemeColor animates from it.
     */
    private int themeColor = Color.WHITE;

    private WeatherView weatherView;

    public OptionMenuPanel optionMenu;

    public DownloadController downloadController;
    private DownloadCallbackReceiver downloadCallbackReceiver;
    /** The completed-download notice, made on the first completion. */
    public DownloadCompleteNotifyLayout downloadNotice;

    private NewsFeedManager newsFeedManager;
    /** Whether the home page showed at the last updateViews; the feed is fetched each time it turns visible. */
    private boolean homeShown;

    private SearchManager searchManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        addressBar = findViewById(R.id.address_bar);
        addressInput = (EditText) findViewById(R.id.address_input);
        suggestionList = (ListView) findViewById(R.id.suggestion_list);
        homeView = findViewById(R.id.home_view);
        homeContainer = (ViewGroup) findViewById(R.id.home_container);
        webContainer = (FrameLayout) findViewById(R.id.web_container);
        tabsButton = (Button) findViewById(R.id.tabs_button);
        // Every listed button goes to onClick, which switches on the view id.
        for (int id : new int[]{R.id.go_button, R.id.back_button, R.id.forward_button, R.id.new_tab_button,
                R.id.tabs_button, R.id.close_tab_button, R.id.incognito_button, R.id.menu_button, R.id.settings_button}) {
            findViewById(id).setOnClickListener(this);
        }
        // Needs addressInput and suggestionList looked up above, and finds the channel grid
        // itself.
        initAddressBar();

        // The callback exists before TabController, which takes it in its constructor. Its search
        // engine provider lets loadUrlInTab turn plain text into a search URL.
        browserCallback = new Callback();
        browserCallback.searchEngineProvider = SearchEngineManager.getInstance(this);
        tabController = new TabController(this, browserCallback);
        tabController.tabListener = this;

        homeKeyWatcher = new HomeKeyWatcher(this);
        homeKeyWatcher.listener = this;
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(homeKeyWatcher.receiver, homeKeyWatcher.filter);

        weatherView = new WeatherView(this, null);
        homeContainer.addView(weatherView);
        // The weather view gets this activity as controller before optionMenu exists, which is why
        // hideOptionMenu checks for null.
        weatherView.setController(this);
        optionMenu = new OptionMenuPanel(this, this, this);
        // Applies the saved fullscreen setting at start; later changes arrive through
        // onFullscreenModeChanged.
        onFullscreenModeChanged(getSettings().fullscreenMode);
        downloadController = new DownloadController(this);
        downloadController.callback = this;
        downloadCallbackReceiver = new DownloadCallbackReceiver();
        // RECEIVER_NOT_EXPORTED, available from API 33, keeps broadcasts from other apps out of
        // this receiver; older versions use the two-argument form.
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            registerReceiver(downloadCallbackReceiver, DownloadCallbackReceiver.createIntentFilter(), RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(downloadCallbackReceiver, DownloadCallbackReceiver.createIntentFilter());
        }
        // Added after the weather view, so the feed comes below it in the home container. View and
        // manager reference each other: the manager delivers into the view, and the view asks the
        // manager for older tweets.
        HomeNewsFeedView newsFeedView = new HomeNewsFeedView(this);
        homeContainer.addView(newsFeedView);
        newsFeedManager = new NewsFeedManager(this);
        newsFeedManager.listener = newsFeedView;
        newsFeedView.manager = newsFeedManager;
        searchManager = SearchManager.getInstance(this);

        // A saved instance bundle wins over the last_pages file. The launching intent is handled
        // only without one, so a recreation does not open its URL a second time.
        Bundle tabs = savedInstanceState == null ? null : savedInstanceState.getBundle("tabs");
        if (tabs != null) {
            // "current" holds the id of the tab that was in front, or -1 when missing.
            tabController.restoreState(tabs, tabs.getLong("current", -1L), true);
        } else {
            if (getSettings().restoreLastWebpage) {
                // readLastPages returns an empty Bundle when there is nothing to read, so
                // "current" falls back to -1.
                Bundle last = readLastPages();
                tabController.restoreState(last, last.getLong("current", -1L), false);
            }
            handleIntent(getIntent());
        }
        // Ensures a current tab. With no tabs at all a new home tab opens; with tabs but none
        // current, the first normal tab comes forward.
        if (tabController.hasNoTabs()) {
            newTab(false);
        } else if (tabController.currentTab == null) {
            tabController.switchTab(tabController.tabs.get(0), false, null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent returning the newest intent.
        setIntent(intent);
        handleIntent(intent);
    }

    /** A VIEW intent's URL opens in a new tab. */
    private void handleIntent(Intent intent) {
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            // Opened as an external URL in a new tab; other actions, and intents without data, are
            // ignored.
            openTab(intent.getDataString(), true);
        }
    }

    /** Opens a URL, or text to search for, in a new foreground tab. */
    public Tab openTab(String url, boolean fromExternal) {
        // addTab may return null, in which case nothing is switched and null is returned.
        Tab tab = tabController.addTab(null, url, false, true, false, fromExternal);
        if (tab != null) {
            tabController.switchTab(tab, false, null);
        }
        return tab;
    }

    /** Opens the home page in a new foreground tab. */
    public Tab newTab(boolean incognito) {
        Tab tab = tabController.createTab(incognito);
        if (tab != null) {
            tabController.switchTab(tab, false, null);
        }
        return tab;
    }

    /** Closes the current tab; TabController picks the next one, a last tab is replaced by a new one. */
    public void closeCurrentTab() {
        Tab tab = tabController.currentTab;
        if (tab == null) {
            return;
        }
        // The index comes from the list matching the tab's incognito flag, since the two kinds of
        // tab are kept in separate lists.
        ArrayList<Tab> list = tab.incognito ? tabController.incognitoTabs : tabController.tabs;
        tabController.closeTab(list.indexOf(tab), tab.incognito);
        if (tabController.hasNoTabs()) {
            newTab(false);
            return;
        }
        ArrayList<Tab> all = tabController.getAllTabs();
        // Keeps the tab TabController chose if it still exists, and otherwise falls back to the
        // first of all tabs.
        tabController.switchTab(all.contains(tabController.currentTab) ? tabController.currentTab : all.get(0), false, null);
    }

    private void showTabs() {
        final ArrayList<Tab> all = tabController.getAllTabs();
        CharSequence[] titles = new CharSequence[all.size()];
        for (int i = 0; i < titles.length; i++) {
            Tab tab = all.get(i);
            // Home tabs are labelled as the home page, a tab with an empty title shows its URL,
            // and incognito tabs get a prefix.
            String title = isHome(tab.getUrl()) ? getString(R.string.home_page) : tab.getTitle();
            titles[i] = (tab.incognito ? getString(R.string.incognito_tab) + ": " : "")
                    + (TextUtils.isEmpty(title) ? tab.getUrl() : title);
        }
        new AlertDialog.Builder(this).setTitle(R.string.tabs).setItems(titles, (dialog, which) -> {
            // The dialog index runs over getAllTabs and is mapped back on the assumption that
            // normal tabs come first. Example: with 3 normal and 2 incognito tabs, index 4 selects
            // incognito tab 1.
            int normal = tabController.tabs.size();
            tabController.selectTab(which < normal ? which : which - normal, which >= normal);
        }).show();
    }

    @Override
    public void onClick(View v) {
        // May be null, so back and forward are guarded.
        Tab tab = tabController.currentTab;
        switch (v.getId()) {
            case R.id.go_button:
                go();
                break;
            case R.id.back_button:
                if (tab != null) tab.goBack();
                break;
            case R.id.forward_button:
                if (tab != null) tab.goForward();
                break;
            case R.id.new_tab_button:
                newTab(false);
                break;
            case R.id.incognito_button:
                newTab(true);
                break;
            case R.id.tabs_button:
                showTabs();
                break;
            case R.id.close_tab_button:
                closeCurrentTab();
                break;
            case R.id.menu_button:
                toggleOptionMenu();
                break;
            case R.id.settings_button:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
        }
    }

    private void initAddressBar() {
        // Starts without a cursor; showSuggestions supplies one per edit, and changeCursor closes
        // the old one.
        suggestionAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, null,
                new String[]{"content"}, new int[]{android.R.id.text1}, 0);
        suggestionList.setAdapter(suggestionAdapter);
        suggestionList.setOnItemClickListener((parent, view, position, id) -> {
            Cursor c = (Cursor) suggestionAdapter.getItem(position);
            // The tapped suggestion's text replaces the input and is opened at once.
            addressInput.setText(c.getString(c.getColumnIndexOrThrow("content")));
            go();
        });
        SearchEngineManager engines = SearchEngineManager.getInstance(this);
        channelList = (GridView) findViewById(R.id.search_channel_list);
        channelAdapter = new SearchChannelAdapter(this, false);
        channelAdapter.provider = engines;
        channelList.setAdapter(channelAdapter);
        channelList.setOnItemClickListener((parent, view, position, id) -> {
            // Selects the channel first, so the search URL built for the typed text uses it.
            engines.selectChannel(position);
            go();
        });
        addressInput.setOnEditorActionListener((v, actionId, event) -> {
            // Any editor action, whatever its actionId, opens the text; returning true consumes
            // the action.
            go();
            return true;
        });
        addressInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Looks up suggestions on every edit the user makes, with the text trimmed.
                if (!showingUrl) {
                    showSuggestions(s.toString().trim());
                }
            }
        });
    }

    /** Past searches starting with the prefix, when input suggestions are on. */
    private void showSuggestions(String prefix) {
        // With input suggestions off the cursor is null, and the list is hidden.
        Cursor cursor = getSettings().supportInputSuggestion
                ? SearchRecordDao.querySuggestions(getContentResolver(), prefix) : null;
        suggestionAdapter.changeCursor(cursor);
        // The list shows only when the query found at least one record.
        suggestionList.setVisibility(cursor != null && cursor.getCount() > 0 ? View.VISIBLE : View.GONE);
        if (prefix.length() > 0) {
            channelAdapter.setChannels(SearchEngineManager.getInstance(this).getChannels());
            // One column per channel lays the channels out in a single row.
            channelList.setNumColumns(channelAdapter.getCount());
        }
        // An empty prefix always hides the channel grid; callers pass "" to close the suggestion
        // UI.
        channelList.setVisibility(prefix.length() > 0 ? View.VISIBLE : View.GONE);
    }

    /** Opens what is typed in the current tab; outside incognito it is kept as a search record. */
    private void go() {
        String text = addressInput.getText().toString().trim();
        // Blank input does nothing.
        if (text.length() == 0) {
            return;
        }
        Tab tab = tabController.currentTab;
        // Records are kept when there is no current tab or it is a normal tab; incognito input
        // leaves no record.
        if (tab == null || !tab.incognito) {
            // Text counts as a URL when toValidUrl can turn it into one, and only then is its host
            // stored as the record's domain.
            boolean isUrl = UrlUtils.toValidUrl(text) != null;
            SearchRecord record = new SearchRecord(text, isUrl ? SearchRecordType.SearchRecordType_Url
                    : SearchRecordType.SearchRecordType_CommonString, System.currentTimeMillis());
            record.domain = isUrl ? UrlUtils.getHost(text) : null;
            SearchRecordDao.saveRecord(getContentResolver(), record);
            SearchRecordDao.trimRecords(getContentResolver());
        }
        // Closes the suggestions and the keyboard before loading, so they do not cover the page.
        showSuggestions("");
        addressInput.clearFocus();
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(addressInput.getWindowToken(), 0);
        // The raw text is passed on, and loadUrlInTab decides between URL and search.
        openUrl(text);
    }

    private static boolean isHome(String url) {
        // Null and empty URLs count as home, as does BLANK_PAGE.
        return TextUtils.isEmpty(url) || BLANK_PAGE.equals(url);
    }

    /** Shows the home page or the web view, and the page's URL in the address bar. */
    private void updateViews() {
        Tab tab = tabController.currentTab;
        String url = tab == null ? null : tab.getUrl();
        boolean home = isHome(url);
        homeView.setVisibility(home ? View.VISIBLE : View.GONE);
        // News is fetched only when the home page turns visible, as when switching from a web tab
        // to a new tab. Repeated updates while on the home page fetch nothing.
        if (home && !homeShown) {
            newsFeedManager.fetchNews();
        }
        homeShown = home;
        webContainer.setVisibility(home ? View.GONE : View.VISIBLE);
        // Incognito tabs get their own bar colour; normal tabs get the weather theme colour.
        addressBar.setBackgroundColor(tab != null && tab.incognito ? getColor(R.color.incognito_bar) : themeColor);
        // showingUrl is raised around setText, so the TextWatcher does not query suggestions for
        // this change made in code.
        showingUrl = true;
        // The home page shows an empty address bar rather than BLANK_PAGE.
        addressInput.setText(home ? "" : url);
        showingUrl = false;
        tabsButton.setText(String.valueOf(tabController.getTabCount()));
        findViewById(R.id.back_button).setEnabled(tab != null && tab.canGoBack());
        findViewById(R.id.forward_button).setEnabled(tab != null && tab.canGoForward());
    }

    /** The main screen's side of the tabs and their web views. */
    private final class Callback extends BrowserCallback {
        @Override
        public void loadUrlInTab(Tab tab, String url, boolean withBackground) {
            // A missing tab or an empty URL is ignored.
            if (tab == null || TextUtils.isEmpty(url)) {
                return;
            }
            // Same rule as TabController: text that is no URL becomes a search of the current engine.
            String validUrl = UrlUtils.toValidUrl(url);
            if (validUrl == null && searchEngineProvider != null) {
                // composeSearchUrl puts the URL-encoded text into the engine's template in place
                // of %s; for example, "red cars" with a template ending in ?q=%s ends in
                // ?q=red+cars.
                validUrl = URLUtil.composeSearchUrl(url.trim(), searchEngineProvider.getSearchUrl(searchEngineProvider.getSelectedChannel()), "%s");
            }
            tab.loadUrl(validUrl, withBackground);
            // Only a load in the current tab changes what the screen shows.
            if (tab == tabController.currentTab) {
                updateViews();
            }
        }

        @Override
        public void onTabsChanged() {
            updateViews();
        }

        @Override
        public void onTabStateChanged(Tab tab, boolean isPrivateBrowsingEnabled, boolean canGoBack,
                boolean canGoForward, boolean updateTitle) {
            updateViews();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The tab is reached through the web view; pages starting in background tabs leave the
            // screen alone.
            if (((SuperBrowserWebView) view).tab == tabController.currentTab) {
                updateViews();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Tab tab = ((SuperBrowserWebView) view).tab;
            // History is recorded for every normal tab, background ones too; incognito pages are
            // not recorded.
            if (tab != null && !tab.incognito) {
                BookMarkAndHistoryActivity.addHistory(getContentResolver(), view.getTitle(), url);
            }
            if (tab == tabController.currentTab) {
                updateViews();
            }
            // Only the current tab's http and https pages are checked. The host goes to
            // SearchManager's handler as message 3, with this activity as the callback, and the
            // answer comes back in onUrlChecked or onUrlCheckFailed.
            if (tab == tabController.currentTab && URLUtil.isNetworkUrl(url)) {
                searchManager.handler.sendMessage(searchManager.handler.obtainMessage(3,
                        searchManager.new PendingSearch(UrlUtils.getHost(url), SuperBrowserActivity.this)));
            }
        }

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                long contentLength) {
            Tab tab = tabController.currentTab;
            // Downloads start with the night-mode setting and the current tab's URL, which is null
            // without a tab.
            downloadController.startDownload(SuperBrowserActivity.this, getSettings().nightMode, url, null, userAgent,
                    contentDisposition, mimetype, contentLength, tab == null ? null : tab.getUrl());
        }
    }

    // ---- DownloadStateListener ----

    @Override
    public AppSettings getSettings() {
        // Fetched through getInstance on every call rather than kept in a field.
        return AppSettings.getInstance(this);
    }

    @Override
    public void onTabSelected(Tab tab, boolean withBackground) {
        // A background selection leaves the shown web view in place.
        if (withBackground) {
            return;
        }
        webContainer.removeAllViews();
        if (tab.webView != null) {
            // A view can have only one parent, so the web view is detached from any earlier
            // container before it is added here.
            if (tab.webView.getParent() != null) {
                ((ViewGroup) tab.webView.getParent()).removeView(tab.webView);
            }
            webContainer.addView(tab.webView, new FrameLayout.LayoutParams(-1, -1));
        }
        updateViews();
    }

    @Override
    public Bitmap getThumbnail(Thumbnails.ThumbnailType type, boolean isIncognito) {
        // Always the home view, whatever type or incognito flag is asked for.
        return Thumbnails.capture(homeView);
    }

    @Override
    public void onStartDownload() {
        // A new download hides an earlier completion notice.
        if (downloadNotice != null) {
            downloadNotice.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDownloadAdded() {
        // Sets the download hot-point flag in the settings, then shows a toast.
        getSettings().setShowDownloadHotPoint(true);
        DensityUtil.showToast(this, getString(R.string.download_started), Toast.LENGTH_SHORT);
    }

    @Override
    public void onDownloadStatus(String fileDir, String fileName, int iconType, int status) {
        if (downloadNotice == null) {
            // Inflated once and added over the content at the bottom; a tap on it hides it.
            downloadNotice = (DownloadCompleteNotifyLayout) getLayoutInflater().inflate(R.layout.download_notify_layout, null);
            addContentView(downloadNotice, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
            downloadNotice.setDownloadNotifyClickCallback(() -> downloadNotice.setVisibility(View.GONE));
        }
        // Status 200 counts as done; every other value shows the failed text and hides the open
        // button.
        boolean done = status == 200;
        downloadNotice.setNightMode(getSettings().nightMode);
        DownloadCompletedNotifyView notice = downloadNotice.notifyView;
        notice.fileDir = fileDir;
        notice.fileName = fileName;
        notice.fileType = iconType;
        // A failed download has nothing to open: a tap only closes the notice.
        notice.customAction = !done;
        notice.fileTypeImage.setImageResource(R.drawable.file_type);
        // The file_type drawable picks its picture by level, here the icon type.
        notice.fileTypeImage.setImageLevel(iconType);
        notice.fileNameView.setText(fileName);
        notice.summaryView.setText(done ? R.string.download_completed : R.string.download_failed);
        notice.openButton.setVisibility(done ? View.VISIBLE : View.GONE);
        downloadNotice.setVisibility(View.VISIBLE);
    }

    // ---- WeatherController ----

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public void setThemeColor(int color, boolean animate) {
        if (animate) {
            // ofArgb animates from the old theme colour to the new one. themeColor is updated
            // right after, so the next change starts from this colour.
            ObjectAnimator.ofArgb(addressBar, "backgroundColor", themeColor, color).start();
        } else {
            addressBar.setBackgroundColor(color);
        }
        themeColor = color;
    }

    @Override
    public void openPage(String page) {
        // An explicit VIEW intent back to this activity, which handleIntent opens in a new tab.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(page), this, SuperBrowserActivity.class));
    }

    @Override
    public void openUrl(String url) {
        Tab tab = tabController.currentTab;
        // Without a current tab the URL gets a new tab; otherwise it replaces the current tab's
        // page.
        if (tab == null) {
            openTab(url, false);
        } else {
            browserCallback.loadUrlInTab(tab, url, false);
        }
    }

    @Override
    public void onMenuAdShown() {
        DownloadStatReporter.report("menu_ad_show");
    }

    @Override
    public void hideOptionMenu() {
        // optionMenu is null until onCreate builds it, after the weather view already holds this
        // controller.
        if (optionMenu != null) {
            optionMenu.dismiss();
        }
    }

    // ---- OptionMenuPanel.Callback ----

    /** On the home page "tell friends" shares the app; on a web page it shares the page. */
    public void toggleOptionMenu() {
        if (optionMenu.isShowing()) {
            optionMenu.dismiss();
        } else {
            Tab tab = tabController.currentTab;
            // true asks for the home-page variant: no tab, or a tab on the home page.
            optionMenu.show(tab == null || isHome(tab.getUrl()));
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
        // The hardware menu key toggles the panel and is consumed.
        if (keyCode == android.view.KeyEvent.KEYCODE_MENU) {
            toggleOptionMenu();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /** Quick mode and no-image mode live in AppSettings; every tab's web view takes them again. */
    private void applyTabSettings() {
        for (Tab tab : tabController.getAllTabs()) {
            // Tabs without settings or without a web view are skipped.
            if (tab.tabSettings != null && tab.webView != null) {
                tab.tabSettings.apply(tab.webView.getSettings());
            }
        }
    }

    @Override
    public void onQuickModeChanged(boolean on) {
        // Both mode changes reapply every tab's settings.
        applyTabSettings();
    }

    @Override
    public void onNoImageModeChanged(boolean previous) {
        applyTabSettings();
    }

    @Override
    public void onFullscreenModeChanged(boolean on) {
        if (on) {
            // FLAG_FULLSCREEN hides the status bar for this window.
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onMenuItemClicked() {
        // Closes the suggestion list and the channel grid when a menu item is picked.
        showSuggestions("");
    }

    @Override
    public void onShareRequested() {
        Tab tab = tabController.currentTab;
        if (tab != null) {
            // Shares the current tab's URL as plain text through the system chooser; nothing
            // happens without a tab.
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, tab.getUrl());
            startActivity(Intent.createChooser(send, getString(R.string.news_share)));
        }
    }

    // ---- HomeKeyListener: leaving the screen closes the menu and the suggestions ----

    @Override
    public void onHomeKey() {
        hideOptionMenu();
        showSuggestions("");
    }

    @Override
    public void onRecentApps() {
        // Recent apps is handled like the home key.
        onHomeKey();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The bookmark/history screen that the option menu opens returns the tapped entry.
        if (requestCode == 4097 && resultCode == RESULT_OK && data != null) {
            openUrl(data.getStringExtra("url"));
        }
    }

    @Override
    public void onBackPressed() {
        Tab tab = tabController.currentTab;
        // Back closes the topmost thing first: the menu, then the suggestions, then page history,
        // then it asks or leaves. Example: with the menu open and page history present, one press
        // only closes the menu.
        if (optionMenu.isShowing()) {
            optionMenu.dismiss();
        } else if (suggestionList.getVisibility() == View.VISIBLE) {
            showSuggestions("");
        } else if (tab != null && tab.canGoBack()) {
            tab.goBack();
        } else if (getSettings().confirmOnExit) {
            new AlertDialog.Builder(this).setMessage(R.string.confirm_exit)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> finish())
                    .setNegativeButton(android.R.string.cancel, null).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // paused clears before the weather view is refreshed, so the view sees the activity as
        // running.
        paused = false;
        if (tabController.currentTab != null) {
            tabController.currentTab.resume();
        }
        // Settings changed on the settings screen reach the tabs already open.
        applyTabSettings();
        weatherView.refreshWeather();
        // The answer to the promotion request goes to the weather view's listener.
        WeatherCache.getInstance(this).requestPromotion(weatherView.weatherListener);
    }

    /** 1 is a normal site; types 2 and 3 warn, when the host is still the current page's. */
    @Override
    public void onUrlChecked(String host, int result) {
        Tab tab = tabController.currentTab;
        // Result 3 picks the dangerous text and 2 the risky one, each formatted with the host.
        if ((result == 2 || result == 3) && tab != null && TextUtils.equals(host, UrlUtils.getHost(tab.getUrl()))) {
            Toast.makeText(this, getString(result == 3 ? R.string.url_check_dangerous : R.string.url_check_risky, host),
                    Toast.LENGTH_LONG).show();
        }
    }

    /** A failed check leaves the page as it is. */
    @Override
    public void onUrlCheckFailed() {
        android.util.Log.w("SuperBrowserActivity", "url check failed");
    }

    @Override
    protected void onPause() {
        // The current tab's web view pauses with the activity, and the weather title animation
        // stops.
        paused = true;
        if (tabController.currentTab != null) {
            tabController.currentTab.pause();
        }
        weatherView.stopTitleAnimation();
        super.onPause();
    }

    /** The normal tabs of the last run ("restore last pages"); empty when there are none. */
    private Bundle readLastPages() {
        File file = new File(getFilesDir(), "last_pages");
        Parcel parcel = Parcel.obtain();
        // A missing file throws FileNotFoundException, an IOException, so the first run yields an
        // empty Bundle.
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // The whole file is read in one go, into a buffer sized by its length.
            byte[] data = new byte[(int) file.length()];
            in.readFully(data);
            parcel.unmarshall(data, 0, data.length);
            // Unmarshalling leaves the position at the end, so it must go back to 0 before
            // readBundle.
            parcel.setDataPosition(0);
            return parcel.readBundle(getClassLoader());
        } catch (IOException e) {
            return new Bundle();
        } finally {
            // Runs after either return, so the parcel is always recycled.
            parcel.recycle();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Nothing is written while restoreLastWebpage is off, and an earlier file stays as it is.
        if (getSettings().restoreLastWebpage) {
            Bundle tabs = new Bundle();
            tabController.saveState(tabs);
            // Incognito pages are never written down.
            for (Tab tab : tabController.incognitoTabs) {
                // Each incognito tab's entry is removed by its id written in decimal.
                tabs.remove(Long.toString(tab.id));
            }
            Parcel parcel = Parcel.obtain();
            parcel.writeBundle(tabs);
            try (FileOutputStream out = new FileOutputStream(new File(getFilesDir(), "last_pages"))) {
                // The same Parcel bundle format that readLastPages unmarshals; a failed write is
                // only logged.
                out.write(parcel.marshall());
            } catch (IOException e) {
                android.util.Log.w("SuperBrowserActivity", "last pages not saved", e);
            }
            parcel.recycle();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Unlike onStop, instance state keeps incognito tabs too; onCreate reads it back under
        // "tabs".
        Bundle tabs = new Bundle();
        tabController.saveState(tabs);
        outState.putBundle("tabs", tabs);
    }

    @Override
    protected void onDestroy() {
        // Undoes each registration made in onCreate and stops the news manager's handler thread.
        unregisterReceiver(homeKeyWatcher.receiver);
        newsFeedManager.handlerThread.quit();
        unregisterReceiver(downloadCallbackReceiver);
        Tab current = tabController.currentTab;
        // Only when the activity is really finishing, not being recreated, and the setting asks
        // for it; true also deletes the cache files on disk.
        if (isFinishing() && getSettings().clearCacheOnExit && current != null && current.webView != null) {
            // The cache is shared by every web view of the app.
            current.webView.clearCache(true);
        }
        for (Tab tab : tabController.getAllTabs()) {
            // Every tab, incognito ones too, is destroyed with the activity.
            tab.destroy();
        }
        // Closes the last suggestion cursor.
        suggestionAdapter.changeCursor(null);
        super.onDestroy();
    }
}
