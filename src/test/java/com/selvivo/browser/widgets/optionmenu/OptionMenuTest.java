/*
 * Robolectric tests for the option menu panel on SuperBrowserActivity. They cover opening and
 * closing the menu, and mode switches that must reach preferences, AppSettings and each WebView's
 * settings. They also cover items that start screens, sharing, the privacy-sites list, the
 * default-browser guide and its show counter, and a menu ad whose position is fetched from
 * LocalServer and then throttled. setUp clears three singletons by reflection and builds a fresh
 * activity. It also forces isDefaultBrowser to false so the guide is allowed to appear. click
 * idles the main looper after each tap so that work posted by the menu has run before the
 * assertions.
 */
package com.selvivo.browser.widgets.optionmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.ListView;
import android.widget.TextView;

import com.selvivo.browser.R;
import com.selvivo.browser.ad.BrowserAdView;
import com.selvivo.browser.bookmark.BookMarkAndHistoryActivity;
import com.selvivo.browser.download_v2.DownloadListActivity;
import com.selvivo.browser.main.SuperBrowserActivity;
import com.selvivo.browser.offlinereader.OfflineReaderListActivity;
import com.selvivo.browser.settings.BrowserDataClearActivity;
import com.selvivo.browser.settings.SetDefaultBrowserActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;
import unnamed.AppSettings;
import unnamed.OptionMenuGuidePresenter;
import unnamed.OptionMenuPanel;
import unnamed.PositionCache;
import unnamed.PrefsUtil;
import unnamed.PrivacySiteHelper;
import unnamed.RemoteAdConfig;

@RunWith(RobolectricTestRunner.class)
public class OptionMenuTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SuperBrowserActivity activity;
    private OptionMenuPanel menu;

    @Before
    public void setUp() throws Exception {
        // The app's singletons outlive a test's application; each test starts with fresh ones.
        for (Class<?> c : new Class<?>[]{AppSettings.class, OptionMenuGuidePresenter.class, RemoteAdConfig.class}) {
            // Each class keeps its singleton in a static field named instance; setting it to null
            // makes the next getInstance start fresh.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        activity = Robolectric.buildActivity(SuperBrowserActivity.class).setup().get();
        // With the browser not set as default, the guide tests start from a state in which the
        // guide may appear.
        AppSettings.getInstance(activity).isDefaultBrowser = false;
        menu = activity.optionMenu;
    }

    private static void idle() {
        // Idling runs every task already queued on the main looper, including those posted from
        // background threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times, 25 ms apart (about five seconds), idling the looper each round;
        // the final assert fails the test if the condition never holds.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private void click(int id) {
        menu.menuView.findViewById(id).performClick();
        idle();
    }

    private boolean pref(String key) {
        return PrefsUtil.getBoolean(activity, key, false);
    }

    @Test
    public void menuKeyAndButtonOpenTheMenuOverTheMainScreen() {
        // A menu key-up opens the panel and attaches its view to the window.
        activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        assertTrue(menu.isShowing());
        assertTrue(menu.menuView.isAttachedToWindow());
        assertEquals("Bookmarks", ((TextView) menu.menuView.findViewById(R.id.menu_bookmark)).getText().toString());
        assertEquals("Sign in", menu.menuView.accountView.titleView.getText().toString());
        // The menu button toggles the panel, and back closes it.
        activity.findViewById(R.id.menu_button).performClick();
        assertFalse(menu.isShowing());
        activity.findViewById(R.id.menu_button).performClick();
        assertTrue(menu.isShowing());
        activity.onBackPressed();
        assertFalse(menu.isShowing());
    }

    @Test
    public void quickModeFlipsPersistsAndReachesTheWebViews() {
        menu.show(true);
        click(R.id.menu_quick_mode);
        assertTrue(AppSettings.getInstance(activity).quickMode);
        assertTrue(pref("sp_key_quick_mode"));
        assertEquals("Quick mode on", ShadowToast.getTextOfLatestToast());
        // Quick mode switches the current tab to LOAD_CACHE_ELSE_NETWORK, and choosing the item
        // also closes the menu.
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, activity.tabController.currentTab.webView.getSettings().getCacheMode());
        assertFalse(menu.isShowing());
    }

    @Test
    public void noImageModeFlipsPersistsAndReachesTheWebViews() {
        menu.show(true);
        click(R.id.menu_no_img_mode);
        assertTrue(pref("sp_key_no_image_mode"));
        assertEquals("No-image mode on", ShadowToast.getTextOfLatestToast());
        // No-image mode turns off automatic image loading on the current tab, and a second click
        // turns it back on.
        assertFalse(activity.tabController.currentTab.webView.getSettings().getLoadsImagesAutomatically());
        menu.show(true);
        click(R.id.menu_no_img_mode);
        assertFalse(AppSettings.getInstance(activity).noImageMode);
        assertTrue(activity.tabController.currentTab.webView.getSettings().getLoadsImagesAutomatically());
        // A menu view that has no callback yet still flips the mode.
        new OptionMenuView(activity).findViewById(R.id.menu_no_img_mode).performClick();
        // The mode is stored in preferences, so the standalone view's click turns it on again.
        assertTrue(pref("sp_key_no_image_mode"));
    }

    @Test
    public void fullscreenFlipsPersistsAndSetsTheWindow() {
        menu.show(true);
        click(R.id.menu_fullscreen);
        assertTrue(pref("sp_key_fullscreen_mode"));
        // Fullscreen both stores its flag and sets FLAG_FULLSCREEN on the activity window.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void itemsOpenTheirScreens() {
        ShadowActivity shadow = shadowOf(activity);
        // The download hot point is turned on first so the loop can show that opening the items
        // turns it off again.
        AppSettings.getInstance(activity).setShowDownloadHotPoint(true);
        Object[][] items = {{R.id.menu_download, DownloadListActivity.class},
                {R.id.menu_offline_reader, OfflineReaderListActivity.class},
                {R.id.menu_clear_data, BrowserDataClearActivity.class},
                {R.id.menu_privacy_sites, PrivacySiteHelper.PrivacySitesActivity.class}};
        for (Object[] item : items) {
            menu.show(true);
            click((Integer) item[0]);
            assertEquals(((Class<?>) item[1]).getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }
        // Once the items have been opened the flag is off, and the dot is GONE the next time the
        // menu shows.
        assertFalse(AppSettings.getInstance(activity).showDownloadHotPoint);
        menu.show(true);
        assertEquals(View.GONE, menu.menuView.findViewById(R.id.download_hot_point).getVisibility());
        click(R.id.menu_bookmark);
        // Bookmarks are opened for a result with request code 4097, not with a plain start.
        ShadowActivity.IntentForResult result = shadow.getNextStartedActivityForResult();
        assertEquals(BookMarkAndHistoryActivity.class.getName(), result.intent.getComponent().getClassName());
        assertEquals(4097, result.requestCode);
    }

    @Test
    public void tellFriendsSharesTheAppAtHomeAndThePageElsewhere() {
        menu.show(true);
        click(R.id.menu_tell_friends);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // On the home page the shared text contains the app's package name, while on a loaded page
        // it is exactly the page URL.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("com.selvivo.abull.browser"));
        activity.openUrl("http://example.com/a");
        // The menu was closed by the first share, so it is reopened here before the second one.
        activity.toggleOptionMenu();
        click(R.id.menu_tell_friends);
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://example.com/a", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void privacySitesScreenListsMarkedBookmarksAndOpensOne() {
        Uri uri = Uri.parse("content://com.selvivo.abull.browser.provider.Browser/bookmarks");
        for (int i = 0; i < 3; i++) {
            ContentValues v = new ContentValues();
            v.put("title", "T" + i);
            v.put("url", "http://site" + i + ".test/");
            // Only rows with privacy_site set to 1 are listed, so the middle of the three rows is
            // left out.
            v.put("privacy_site", i == 1 ? 0 : 1);
            activity.getContentResolver().insert(uri, v);
        }
        Activity screen = Robolectric.buildActivity(PrivacySiteHelper.PrivacySitesActivity.class).setup().get();
        ListView list = screen.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // Tapping a listed site opens the browser with that site's URL as the intent data.
        shadowOf(list).performItemClick(0);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(SuperBrowserActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getDataString().startsWith("http://site"));
    }

    @Test
    public void defaultBrowserGuideShowsThreeTimesAndCountsItsShows() {
        // Each of the first three shows displays the guide and raises the stored counter to 1, 2
        // and 3; the fourth show hides it.
        for (int i = 1; i <= 3; i++) {
            menu.show(true);
            assertEquals(View.VISIBLE, menu.guideView.getVisibility());
            assertEquals(i, PrefsUtil.getInt(activity, "option_menu_default_browser_show_time", 0));
            menu.dismiss();
        }
        menu.show(true);
        assertEquals(View.GONE, menu.guideView.getVisibility());
    }

    @Test
    public void guideStaysHiddenForTheDefaultBrowser() {
        AppSettings.getInstance(activity).isDefaultBrowser = true;
        menu.show(true);
        assertEquals(View.GONE, menu.guideView.getVisibility());
    }

    @Test
    public void guideOpenStartsSetDefaultAndCancelTurnsItOff() {
        menu.show(true);
        // Open starts the set-default screen and hides the guide right away.
        menu.guideView.findViewById(R.id.tv_open).performClick();
        assertEquals(SetDefaultBrowserActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, menu.guideView.getVisibility());
        menu.dismiss();
        menu.show(true);
        // Cancel stores the guide as disabled, so it stays hidden on every later show.
        menu.guideView.findViewById(R.id.tv_cancel).performClick();
        assertFalse(PrefsUtil.getBoolean(activity, "option_menu_default_guide_enable", true));
        menu.dismiss();
        menu.show(true);
        assertEquals(View.GONE, menu.guideView.getVisibility());
    }

    @Test
    public void menuAdAsksItsPositionThenShowsAndIsThrottled() throws Exception {
        Files.write(new File(tmp.getRoot(), "ad_positions.json").toPath(),
                "{\"positions\":{\"menu_bar_ad\":{\"value\":\"unit-7\",\"expireTime\":600}}}".getBytes());
        LocalServer server = LocalServer.start(tmp.getRoot());
        // Counts are reset so the one request expected below is the only one counted.
        server.resetCounts();
        BrowserAdView ad = menu.menuView.adView;
        menu.show(true);
        // The position request runs off the main thread, so the test polls until the ad view
        // becomes visible.
        waitFor(() -> ad.getVisibility() == View.VISIBLE);
        assertEquals(1, server.requestCount("/adpos"));
        // The first show makes one /adpos request, caches unit-7 for menu_bar_ad and stores the
        // request time.
        assertEquals("unit-7", PositionCache.get(activity, "menu_bar_ad").value);
        assertTrue(PrefsUtil.getLong(activity, "menu_bar_ad_last_request_time") > 0);
        assertTrue(hasText(ad, "Ad unit unit-7"));
        long requested = PrefsUtil.getLong(activity, "menu_bar_ad_last_request_time");
        menu.dismiss();
        // A second show reuses the cached position: the stored request time is unchanged and the
        // request count stays at 1.
        menu.show(true);
        assertTrue(hasText(ad, "Ad unit unit-7"));
        assertEquals(requested, PrefsUtil.getLong(activity, "menu_bar_ad_last_request_time"));
        assertEquals(1, server.requestCount("/adpos"));
        ad.performClick();
        // Clicking the ad also closes the menu.
        assertFalse(menu.isShowing());
    }

    private static boolean hasText(View view, String text) {
        // Depth-first search of the view tree; it returns true at the first TextView whose text
        // equals the given text exactly.
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
