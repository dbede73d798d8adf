/*
 * Robolectric tests that drive SuperBrowserActivity through its buttons, address field, intents
 * and lifecycle, then check the tabs, loaded URLs and screens that result. Three helpers do most
 * of the work: start builds and sets up the activity, loaded reads a tab's last requested URL from
 * the WebView shadow, and type fills the address field. Some state outlives a single test:
 * LocalServer, the AppSettings singleton and the bookmarks provider database. Tests that change
 * that state put it back themselves, by resetting desktopMode or deleting bookmark rows.
 */
package com.selvivo.browser.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.selvivo.browser.R;
import com.selvivo.browser.bookmark.BookMarkAndHistoryActivity;
import com.selvivo.browser.settings.SettingsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import localserver.LocalServer;
import unnamed.AppSettings;
import unnamed.Tab;
import unnamed.TabController;

@RunWith(RobolectricTestRunner.class)
public class SuperBrowserActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static ActivityController<SuperBrowserActivity> start(String url) {
        // A null url passes no intent at all rather than a VIEW intent with null data, so the
        // activity starts as it would from the launcher.
        Intent intent = new Intent(Intent.ACTION_VIEW, url == null ? null : Uri.parse(url));
        // setup() runs the activity through create, start and resume, so tabs and views exist as
        // soon as get() returns.
        return Robolectric.buildActivity(SuperBrowserActivity.class, url == null ? null : intent).setup();
    }

    private static String loaded(Tab tab) {
        // This is the URL last handed to loadUrl as the WebView shadow recorded it, which is what
        // the assertions compare against.
        return shadowOf(tab.webView).getLastLoadedUrl();
    }

    private static void type(SuperBrowserActivity a, String text, boolean go) {
        ((EditText) a.findViewById(R.id.address_input)).setText(text);
        // With go false only the text changes, which is enough to trigger suggestions without
        // opening anything.
        if (go) {
            a.findViewById(R.id.go_button).performClick();
        }
    }

    @Test
    public void launcherStartsOnHomePage() {
        SuperBrowserActivity a = start(null).get();
        assertEquals(1, a.tabController.getTabCount());
        // A launcher start has exactly one tab, showing BLANK_PAGE with the home view visible
        // instead of a page.
        assertEquals(SuperBrowserActivity.BLANK_PAGE, loaded(a.tabController.currentTab));
        assertEquals(View.VISIBLE, a.findViewById(R.id.home_view).getVisibility());
    }

    @Test
    public void viewIntentLoadsServedPageInTab() throws Exception {
        File files = tmp.newFolder("files");
        Files.write(new File(files, "page.html").toPath(), "<html><title>P</title></html>".getBytes());
        // The file sits under files/ in the served root, so the URL path /files/page.html mirrors
        // that folder layout.
        LocalServer.start(tmp.getRoot());
        String url = LocalServer.BASE_URL + "/files/page.html";
        SuperBrowserActivity a = start(url).get();
        Tab tab = a.tabController.currentTab;
        assertEquals(1, a.tabController.getTabCount());
        // A tab opened from a VIEW intent is flagged as external.
        assertTrue(tab.fromExternal);
        assertEquals(url, loaded(tab));
        // The tab's WebView must be the first child of web_container, meaning it is the view
        // actually on screen.
        assertSame(tab.webView, ((ViewGroup) a.findViewById(R.id.web_container)).getChildAt(0));
        assertEquals(View.VISIBLE, a.findViewById(R.id.web_container).getVisibility());
    }

    @Test
    public void typedTextOpensUrlOrSearch() {
        SuperBrowserActivity a = start(null).get();
        type(a, "127.0.0.1:18080/files/a.html", true);
        assertEquals("http://127.0.0.1:18080/files/a.html", loaded(a.tabController.currentTab));
        type(a, "robolectric tabs", true);
        // Input with a space is treated as a search query; the space is encoded as + in the query
        // string.
        assertEquals("https://www.google.com/search?q=robolectric+tabs", loaded(a.tabController.currentTab));
    }

    @Test
    public void settingsButtonOpensSettingsAndDesktopModeReachesOpenTab() {
        ActivityController<SuperBrowserActivity> c = start("http://127.0.0.1:18080/files/a.html");
        SuperBrowserActivity a = c.get();
        a.findViewById(R.id.settings_button).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // The browser is paused while settings is open and resumed afterwards, so the desktop-mode
        // switch reaches the open tab through the resume path.
        c.pause();
        Robolectric.buildActivity(SettingsActivity.class, intent).setup().get().findViewById(R.id.setting_desk_mode).performClick();
        c.resume();
        // Desktop mode is detected by an X11 token in the tab's user agent.
        assertTrue(a.tabController.currentTab.webView.getSettings().getUserAgentString().contains("X11"));
        // AppSettings is a singleton that outlives the test, so the flag is turned back off here.
        AppSettings.getInstance(a).desktopMode = false;
    }

    @Test
    public void openAndCloseTabsMovesCurrentTab() {
        SuperBrowserActivity a = start(null).get();
        TabController tc = a.tabController;
        // One tab plus two clicks gives three tabs, and the newest one (index 2) is current.
        a.findViewById(R.id.new_tab_button).performClick();
        a.findViewById(R.id.new_tab_button).performClick();
        Tab first = tc.tabs.get(0), second = tc.tabs.get(1);
        assertSame(tc.tabs.get(2), tc.currentTab);
        a.findViewById(R.id.close_tab_button).performClick();
        // Closing the current last tab makes the tab before it current.
        assertSame(second, tc.currentTab);
        tc.selectTab(0, false);
        assertSame(first, tc.currentTab);
        a.findViewById(R.id.close_tab_button).performClick();
        // Closing the first tab while it is current moves to second, which is now at index 0 and
        // must also be brought to the foreground.
        assertSame(second, tc.currentTab);
        assertTrue(second.isInForeground());
        // An incognito tab, closed, falls back to the first normal tab.
        a.findViewById(R.id.incognito_button).performClick();
        assertTrue(tc.currentTab.incognito);
        a.findViewById(R.id.close_tab_button).performClick();
        // Closing the incognito tab returns to second, leaving exactly one tab.
        assertSame(second, tc.currentTab);
        assertEquals(1, tc.getTabCount());
        // The only tab closed leaves no tab current, not the destroyed one.
        tc.closeTab(0, false);
        assertNull(tc.currentTab);
    }

    @Test
    public void recreateRestoresTabs() {
        ActivityController<SuperBrowserActivity> c = start("http://127.0.0.1:18080/files/a.html");
        c.get().openTab("http://127.0.0.1:18080/files/b.html", false);
        c.get().tabController.selectTab(0, false);
        // recreate() goes through saved instance state, and the tab count, the selected index and
        // both URLs must come back from it.
        c.recreate();
        TabController tc = c.get().tabController;
        assertEquals(2, tc.getTabCount());
        assertSame(tc.tabs.get(0), tc.currentTab);
        assertEquals("http://127.0.0.1:18080/files/a.html", loaded(tc.currentTab));
        // The background tab is checked through getUrl, not through the WebView shadow.
        assertEquals("http://127.0.0.1:18080/files/b.html", tc.tabs.get(1).getUrl());
    }

    @Test
    public void tabLimitShowsToast() {
        SuperBrowserActivity a = start(null).get();
        // Opening tabs up to 32 must not show any toast.
        while (a.tabController.getTabCount() < 32) {
            a.findViewById(R.id.new_tab_button).performClick();
        }
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // The 33rd request is refused with a toast, and the count stays at 32.
        a.findViewById(R.id.new_tab_button).performClick();
        assertEquals("You can not open more windows", ShadowToast.getTextOfLatestToast());
        assertEquals(32, a.tabController.getTabCount());
    }

    @Test
    public void typedSearchShowsAsSuggestionAndHomeKeyHidesIt() {
        SuperBrowserActivity a = start(null).get();
        // Submitting with go stores the query as a search record, and typing its prefix without go
        // then lists it in the suggestions.
        type(a, "weather today", true);
        type(a, "weath", false);
        ListView list = (ListView) a.findViewById(R.id.suggestion_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        Cursor c = (Cursor) list.getAdapter().getItem(0);
        assertEquals("weather today", c.getString(c.getColumnIndexOrThrow("content")));
        // A close-system-dialogs broadcast with reason homekey stands in for the home key; idling
        // the main looper delivers it before the check.
        a.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void visitedPagesListedAsHistoryAndOpenAgain() {
        SuperBrowserActivity a = start(null).get();
        // The provider's database helper is a process-wide singleton: drop rows other tests left.
        a.getContentResolver().delete(BookMarkAndHistoryActivity.BOOKMARKS_URI, null, null);
        // Whatever is left in the table after the delete is the one visited page added here.
        String url = "http://127.0.0.1:18080/files/h.html";
        a.openUrl(url);
        Tab tab = a.tabController.currentTab;
        // onPageFinished is called by hand through the shadow's client, and that call is what
        // records the visit in history.
        shadowOf(tab.webView).getWebViewClient().onPageFinished(tab.webView, url);
        a.findViewById(R.id.incognito_button).performClick();
        Tab secret = a.tabController.currentTab;
        // The incognito tab also finishes a page, but the history screen must still list only one
        // row.
        shadowOf(secret.webView).getWebViewClient().onPageFinished(secret.webView, "http://127.0.0.1:18080/secret");

        BookMarkAndHistoryActivity b = Robolectric.buildActivity(BookMarkAndHistoryActivity.class).setup().get();
        ListView list = (ListView) ((ViewGroup) b.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, list.getAdapter().getCount());
        // Clicking the row finishes the history screen with the row's URL in the result extra url.
        list.performItemClick(null, 0, 0);
        Intent result = shadowOf(b).getResultIntent();
        assertEquals(url, result.getStringExtra("url"));

        // Request code 4097 is the one the menu's bookmark item starts the history screen with, so
        // passing this result back opens the chosen URL in the current tab.
        a.onActivityResult(4097, android.app.Activity.RESULT_OK, result);
        assertEquals(url, loaded(a.tabController.currentTab));
    }

    @Test
    public void nextStartRestoresLastPagesButNotIncognito() {
        ActivityController<SuperBrowserActivity> c = start("http://127.0.0.1:18080/files/a.html");
        c.get().findViewById(R.id.incognito_button).performClick();
        // A full teardown saves the session, and the following launcher start restores it: one tab
        // on a.html, with the incognito tab dropped.
        c.pause().stop().destroy();
        TabController tc = start(null).get().tabController;
        assertEquals(1, tc.getTabCount());
        assertEquals("http://127.0.0.1:18080/files/a.html", loaded(tc.currentTab));
    }
}
