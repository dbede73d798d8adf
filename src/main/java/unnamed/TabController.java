/*
 * Keeps the browser's tabs in two lists, normal and incognito, which share one cap of maxTabs, and
 * tracks the current tab. addTab, switchTab and closeTab change the lists or currentTab and then
 * call updateUi, which pushes the current tab's incognito flag and back and forward ability to the
 * BrowserCallback. saveState writes each tab's Bundle under its id, plus a positions array and the
 * current id. restoreState re-adds tabs through addTab and moves the static id counter past the
 * largest saved id. tabListener must be set before addTab, which reads its settings.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.Toast;

import com.selvivo.browser.R;
import com.selvivo.browser.webview.SuperBrowserWebView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 标签控制器
 */
public final class TabController {
    private static final String TAG = "TabController";
    private BrowserCallback controllerCallback;
    /**
     * Combined limit on normal plus incognito tabs, checked by canAddTab.
     */
    int maxTabs;
    public ArrayList<Tab> tabs;
    public ArrayList<Tab> incognitoTabs;
    /**
     * Can become null, for example after closing the last tab when no other tab can take its
     * place.
     */
    public Tab currentTab;
    /**
     * Static counter shared by all controllers. generateTabId hands ids out from it, and
     * restoreState moves it past the restored ids.
     */
    private static long nextTabId = 1;
    public DownloadStateListener tabListener;
    private Context context;

    public TabController(Context context, BrowserCallback controllerCallback) {
        this.maxTabs = 32;
        this.context = context;
        this.controllerCallback = controllerCallback;
        this.tabs = new ArrayList<>();
        this.incognitoTabs = new ArrayList<>();
    }

    /**
     * 是否无标签页
     */
    public final boolean hasNoTabs() {
        // A null list counts the same as an empty one.
        if ((this.tabs == null || this.tabs.size() == 0) &&
                (this.incognitoTabs == null || this.incognitoTabs.size() == 0)) {
            return true;
        }
        return false;
    }

    /**
     * 创建标签页
     */
    public final Tab createTab(final boolean isPrivateBrowsingEnabled) {
        // Opens the blank page in a new foreground tab that is neither a child nor external. At
        // the cap this shows a toast and returns null.
        return this.addTab(null, "file:///android_asset/blank.html", false, false,
                isPrivateBrowsingEnabled, false);
    }

    /**
     * 添加标签页，已达上限时复用当前标签页或提示无法打开
     */
    public final Tab addTab(final Bundle outState, final String url, final boolean isChildTab, final boolean withBackground, final boolean isPrivateBrowsingEnabled, final boolean fromExternal) {
        // With a non-empty saved Bundle, the URL is replaced by null when handed to loadUrlInTab.
        // A background tab with saved state makes no load call at all.
        final boolean useOutState = outState != null && !outState.isEmpty();
        Tab openedTab;
        if (this.canAddTab()) {
            // The third flag is set only for background tabs opened without saved state.
            final Tab tab = new Tab(this.context, isPrivateBrowsingEnabled, this.controllerCallback != null && this.controllerCallback.superBrowserWebView, withBackground && !useOutState);
            tab.fromExternal = fromExternal;
            tab.callback = this.controllerCallback;
            if (tab.containerView != null) {
                tab.containerView.setWebViewController(tab.callback);
            }
            tab.tabListener = this.tabListener;
            tab.tabSettings = new TabSettings(tab.settingsHost, tab.tabListener.getSettings());
            tab.restoreState(outState, withBackground);
            // Only a foreground tab pauses the existing current tab and resumes itself. addTab
            // itself never reassigns currentTab.
            if (!withBackground && this.currentTab != null) {
                this.currentTab.pause();
            }
            if (!withBackground) {
                tab.resume();
            }
            if (isPrivateBrowsingEnabled) {
                this.incognitoTabs.add(tab);
            } else {
                this.tabs.add(tab);
            }
            // Background tabs without saved state load here directly. saved_page_ URLs open the
            // stored page with the prefix removed, and other URLs are resolved first.
            if (withBackground && !useOutState) {
                if (url.startsWith("saved_page_")) {
                    tab.loadSavedPage(url.replace("saved_page_", ""), withBackground);
                } else {
                    if (tab.webView != null) {
                        tab.webView.setVisibility(View.VISIBLE);
                    }
                    String homePage;
                    if (this.controllerCallback != null) {
                        // An empty URL becomes an empty home page, and the blank page is kept as
                        // is. Any other URL becomes a valid URL, or else a search URL from engine
                        // 0 when a template exists, or else null. For example, a query that is not
                        // a valid URL is substituted for %s in the search template.
                        if (TextUtils.isEmpty(url)) {
                            homePage = "";
                        } else if (!url.equals("file:///android_asset/blank.html")) {
                            String searchUrl = "";
                            if (this.controllerCallback.searchEngineProvider != null) {
                                searchUrl = this.controllerCallback.searchEngineProvider.getSearchUrl(0);
                            }
                            final String validUrl = UrlUtils.toValidUrl(url);
                            // 无法识别为网址时按搜索词处理
                            homePage = validUrl == null && !TextUtils.isEmpty(searchUrl)
                                    ? URLUtil.composeSearchUrl(url.trim(), searchUrl, "%s") : validUrl;
                        } else {
                            homePage = url;
                        }
                    } else {
                        homePage = url;
                    }
                    tab.loadUrl(homePage, true);
                }
            } else {
                // Foreground tabs and tabs with saved state are handed to the callback to load
                // instead.
                String urlToLoad = url;
                if (useOutState) {
                    urlToLoad = null;
                }
                if (!withBackground || !useOutState) {
                    if (this.controllerCallback != null) {
                        this.controllerCallback.loadUrlInTab(tab, urlToLoad, withBackground);
                    }
                }
            }
            openedTab = tab;
            this.updateUi();
        } else if (!withBackground && isChildTab && !isPrivateBrowsingEnabled) {
            // At the cap, a foreground non-incognito child request reuses the current tab. That
            // tab is resumed and given the URL, or the blank page when the URL is null.
            if (this.currentTab != null) {
                this.currentTab.resume();
                if (this.controllerCallback != null) {
                    String homePage = null;
                    if (url == null) {
                        homePage = "file:///android_asset/blank.html";
                    } else {
                        homePage = url;
                    }
                    this.controllerCallback.loadUrlInTab(this.currentTab, homePage, withBackground);
                }
            }
            openedTab = this.currentTab;
            this.updateUi();
        } else {
            // Every other case at the cap, whether background, incognito or not a child, is
            // refused with a toast.
            DensityUtil.showToast(this.context, this.context.getText(R.string.no_longer_open_window_toast), Toast.LENGTH_SHORT);

            openedTab = null;
        }
        return openedTab;
    }

    /**
     * 关闭标签页
     */
    public final boolean closeTab(final int position, final boolean isPrivateBrowsingEnabled) {
        ArrayList<Tab> tabList;
        if (isPrivateBrowsingEnabled) {
            tabList = this.incognitoTabs;
        } else {
            tabList = this.tabs;
        }
        // A position outside the list returns false without changing anything.
        if (position < 0 || position >= tabList.size()) {
            return false;
        }
        final Tab tab = tabList.get(position);
        if (tab == null) {
            return false;
        }
        // When closing the current tab, the left neighbour is chosen, or the right one at index 0.
        // Closing the last incognito tab falls back to the first normal tab. With no such tab no
        // tab is current.
        if (this.currentTab == tab) {
            // For example, closing the current tab at position 2 of 4 makes position 1 current,
            // and closing position 0 of 3 makes the old position 1 current.
            Tab nextTab = null;
            if (position <= tabList.size() - 1 && position > 0) {
                nextTab = tabList.get(position - 1);
            } else if (position == 0 && tabList.size() > 1) {
                nextTab = tabList.get(position + 1);
            } else if (position == 0 && tabList.size() == 1 && isPrivateBrowsingEnabled && this.tabs.size() > 0) {
                nextTab = this.tabs.get(0);
            }
            this.currentTab = nextTab;
        }
        tabList.remove(position);
        // Only incognito tabs stop any video they are playing before the tab is destroyed.
        if (isPrivateBrowsingEnabled) {
            releaseTabResources(tab);
        }
        tab.destroy();
        this.updateUi();

        // This call has no null check, unlike the callback use in updateUi, so closeTab needs a
        // non-null callback.
        this.controllerCallback.onTabsChanged();
        return true;
    }

    public final WebView getCurrentWebView() {
        if (this.currentTab != null) {
            return this.currentTab.webView;
        }
        return null;
    }

    /**
     * 是否可创建标签页
     */
    public final boolean canAddTab() {
        // For example, 20 normal and 12 incognito tabs reach the cap of 32, so no new tab is
        // allowed.
        return this.maxTabs > this.tabs.size() + this.incognitoTabs.size();
    }

    /**
     * 获得打开标签页数
     */
    public final int getTabCount() {
        return (this.tabs == null ? 0 : this.tabs.size()) + (this.incognitoTabs != null ? this.incognitoTabs.size() : 0);
    }

    /**
     * 获得某一种类打开的标签页数
     *
     * @param isIncognito 是否隐私浏览
     * @return 普通/隐私浏览的标签页数
     */
    public final int getTabCountByType(boolean isIncognito) {
        return isIncognito ? incognitoTabs.size() : tabs.size();
    }

    /**
     * 产生标签页ID
     */
    static synchronized long generateTabId() {
        // Synchronized on the class, so concurrent callers each get a distinct id. The counter
        // starts at 1.
        return nextTabId++;
    }

    /**
     * 根据类型及位置切换标签页
     */
    public final boolean selectTab(final int position, final boolean isPrivateBrowsingEnabled) {
        final ArrayList<Tab> tabList;
        if (isPrivateBrowsingEnabled) {
            tabList = this.incognitoTabs;
        } else {
            tabList = this.tabs;
        }
        // A null list or an out-of-range position returns false without pausing anything.
        if (tabList == null || position >= tabList.size() || position < 0) {
            return false;
        }
        return this.switchTab(tabList.get(position), false, null);
    }

    /**
     * 切换标签页
     */
    public final boolean switchTab(final Tab tab, final boolean withBackground, final String url) {
        if (tab == null) {
            return false;
        }
        if (this.currentTab != null) {
            this.currentTab.pause();
        }
        if (tab.webView == null) {
            tab.setWebView(new SuperBrowserWebView(this.context));
        }

        if (!TextUtils.isEmpty(url)) {
            tab.navigateTo(url);
        }
        if (!withBackground) {
            // Only a foreground switch makes the tab current, resuming it if it is not already in
            // the foreground.
            this.currentTab = tab;
            if (!tab.isInForeground()) {
                tab.resume();
                // When reattachWebView is set, the tab re-sets its existing web view after
                // resuming.
                if (tab.reattachWebView) {
                    tab.setWebView(tab.webView);
                }
            }
        }
        if (this.tabListener != null) {
            this.tabListener.onTabSelected(tab, withBackground);
        }
        this.updateUi();

        // This call also has no null check, so switchTab needs a non-null callback.
        this.controllerCallback.onTabsChanged();
        return true;
    }

    /**
     * 保存状态
     */
    public final void saveState(final Bundle outState) {
        // With no open tabs, nothing is written to the bundle.
        final int tabsToSave = this.getTabCount();
        if (tabsToSave == 0) {
            return;
        }
        // Ids are listed normal tabs first, then incognito, with -1 for a tab that returns no
        // state. For example, normal tabs 4 and 7, where 7 has no state, plus incognito tab 9 give
        // positions [4, -1, 9].
        final long[] ids = new long[tabsToSave];
        int slot = 0;
        for (final Tab tab : this.tabs) {
            final Bundle tabState = tab.saveState();
            if (tabState != null) {
                ids[slot++] = tab.id;
                final String key = Long.toString(tab.id);
                // A leftover key from a normal tab is replaced. For incognito tabs, any existing
                // key with that id throws IllegalStateException instead.
                if (outState.containsKey(key)) {
                    outState.remove(key);
                }
                outState.putBundle(key, tabState);
            } else {
                ids[slot++] = -1L;
            }
        }
        for (final Tab tab : this.incognitoTabs) {
            final Bundle tabState = tab.saveState();
            if (tabState != null) {
                ids[slot++] = tab.id;
                final String key = Long.toString(tab.id);
                if (outState.containsKey(key)) {
                    throw new IllegalStateException("Error saving state, duplicate tab ids!");
                }
                outState.putBundle(key, tabState);
            } else {
                ids[slot++] = -1L;
            }
        }
        // positions and current are written only when outState holds something after the loops.
        if (!outState.isEmpty()) {
            outState.putLongArray("positions", ids);
            outState.putLong("current", (this.currentTab != null) ? this.currentTab.id : -1L);
        }
    }

    /**
     * 查找可恢复的标签页ID，不需要隐私标签页时返回第一个普通标签页
     */
    static long findRestorableTabId(final Bundle state, final boolean needsIncognito) {
        final long[] ids = (state == null) ? null : state.getLongArray("positions");
        if (ids != null) {
            // A missing current key reads as 0. When incognito tabs are not wanted and the current
            // id has no state or is incognito, the first id with non-incognito state is used
            // instead, or -1 when none qualifies.
            long noIncognitoId = state.getLong("current");
            if (!needsIncognito && (!hasTabState(noIncognitoId, state) || isIncognitoState(noIncognitoId, state))) {
                noIncognitoId = -1L;
                for (final long id : ids) {
                    if (hasTabState(id, state) && !isIncognitoState(id, state)) {
                        noIncognitoId = id;
                        break;
                    }
                }
            }
            return noIncognitoId;
        }
        return -1L;
    }

    /**
     * 是否保存了该标签页的状态
     */
    private static boolean hasTabState(final long id, final Bundle state) {
        boolean r = false;
        // -1 marks a tab saved without state, so it never counts as having state.
        if (id != -1L) {
            final Bundle bundle = state.getBundle(Long.toString(id));
            r = (bundle != null && !bundle.isEmpty());
        }
        return r;
    }

    /**
     * 是否为隐私浏览
     */
    private static boolean isIncognitoState(final long id, final Bundle state) {
        boolean r = false;
        final Bundle bundle = state.getBundle(Long.toString(id));
        // Missing or empty state counts as not incognito.
        if (bundle != null && !bundle.isEmpty()) {
            r = bundle.getBoolean("incognito");
        }
        return r;
    }

    /**
     * 恢复状态
     */
    public final void restoreState(final Bundle state, final long currentTabId, final boolean restoreIncognitoTabs) {
        // Without a positions array, nothing is restored and the id counter is left unchanged.
        if (state == null || !state.containsKey("positions")) {
            return;
        }
        final long[] ids = state.getLongArray("positions");
        long maxId = Long.MIN_VALUE;
        final HashMap<Long, Tab> present = new HashMap<>();
        for (final long id : ids) {
            maxId = (id > maxId) ? id : maxId;
            final Bundle bundle = state.getBundle(Long.toString(id));
            if (bundle != null && !bundle.isEmpty() && (restoreIncognitoTabs || !bundle.getBoolean("incognito"))) {
                final String url = bundle.getString("currentUrl");
                Tab tab;
                // Only the tab matching currentTabId opens in the foreground. All others open in
                // the background with their saved state.
                if (id == currentTabId) {
                    tab = this.addTab(bundle, url, false, false, bundle.getBoolean("incognito"), false);
                } else {
                    tab = this.addTab(bundle, url, false, true, bundle.getBoolean("incognito"), false);
                }
                // Tabs that addTab refuses, for example at the cap, are left out of the map.
                if (tab != null) {
                    present.put(id, tab);
                }
            }
        }
        if (currentTabId != -1L) {
            // If the current tab was not restored, the lookup gives null and switchTab returns
            // false.
            this.switchTab(present.get(currentTabId), false, null);
        }
        // For example, saved ids [3, -1, 8] set the counter to 9, so later tabs do not reuse a
        // restored id.
        nextTabId = maxId + 1L;
    }

    /**
     * 获得主界面缩略图
     */
    public final Bitmap getHomePageThumbnail(final boolean isIncognito) {
        if (this.tabListener != null) {
            return this.tabListener.getThumbnail(Thumbnails.ThumbnailType.HOME_PAGE_VIEW, isIncognito);
        }
        return null;
    }

    /**
     * 更新UI
     */
    private void updateUi() {
        // With no current tab, it reports null with all three flags false. Without a callback,
        // nothing happens.
        if (this.controllerCallback != null) {
            boolean isPrivateBrowsingEnabled = false;
            boolean canGoBack = false;
            boolean canGoForward = false;
            if (this.currentTab != null) {
                isPrivateBrowsingEnabled = this.currentTab.incognito;
                canGoBack = this.currentTab.canGoBack();
                canGoForward = this.currentTab.canGoForward();
            }
            this.controllerCallback.onTabStateChanged(this.currentTab, isPrivateBrowsingEnabled, canGoBack, canGoForward, true);
        }
    }

    public static void releaseTabResources(Tab tab) {
        if (tab != null) {
            // Stops the shared player only when this tab's playingVideo flag is set. A null tab is
            // ignored.
            if (tab.playingVideo) {
                VideoPlaybackManager.getInstance().stopPlayback();
            }
        }
    }

    /**
     * 获得所有的标签页
     */
    public final ArrayList<Tab> getAllTabs() {
        // Builds a new list, normal tabs first and then incognito, so changing it leaves the
        // controller's lists untouched.
        ArrayList<Tab> allTabs = new ArrayList<>();
        allTabs.addAll(this.tabs);
        allTabs.addAll(this.incognitoTabs);
        return allTabs;
    }
}
