/*
 * Robolectric tests for the settings screen, its sub-screens and the search-bar notification
 * service. They check that switches persist through preferences, that rows start the right
 * activities, that data clearing and the download-folder and font-size summaries work, and cover
 * temperature unit conversion and the hidden debug mode. Before each test, and again in the middle
 * of the toggle test, restart nulls the static AppSettings instance by reflection. That way,
 * values are read back from stored preferences instead of from memory. Helper tap clicks a view
 * and takes the next activity intent the shadow recorded.
 */
package com.selvivo.browser.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selvivo.browser.R;
import com.selvivo.browser.ad.locker.LockerSettingActivity;
import com.selvivo.browser.adblock.AdBlockSettingActivity;
import com.selvivo.browser.bookmark.BookMarkAndHistoryActivity;
import com.selvivo.browser.download_v2.location.FileExplorerActivity;
import com.selvivo.browser.main.SuperBrowserActivity;
import com.selvivo.browser.notification.SearchBarNotificationService;
import com.selvivo.browser.widgets.SuperBrowserPreference;
import com.selvivo.launcher.search.SearchEngineActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import unnamed.AppSettings;
import unnamed.FileUtils;
import unnamed.PrefsUtil;
import unnamed.SearchRecord;
import unnamed.SearchRecordDao;
import unnamed.SearchRecordType;
import unnamed.WeatherPrefs;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * These are the nine switch rows; each is a SuperBrowserPreference whose isChecked shows the
     * stored value.
     */
    private static final int[] TOGGLES = {R.id.settings_input_suggestion, R.id.settings_easy_search_settings,
            R.id.settings_confirm_when_exit, R.id.settings_clear_cache_when_exit, R.id.settings_notification_search_bar,
            R.id.settings_restore_last_webpages, R.id.settings_download_notify, R.id.setting_force_zoom, R.id.setting_desk_mode};

    /** Drops the settings object, as a new process would, so it is read back from the preferences. */
    @Before
    public void restart() throws Exception {
        // The private static field instance is cleared, so the next getInstance builds the
        // settings again from preferences.
        java.lang.reflect.Field instance = AppSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static SuperBrowserPreference pref(Activity a, int id) {
        return (SuperBrowserPreference) a.findViewById(id);
    }

    private static Intent tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns, so each tap sees only the intent
        // its own click produced, or null if nothing started.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void everyToggleFlipsAndSurvivesRecreation() throws Exception {
        SettingsActivity a = open();
        // The state before each click is recorded because the test only requires each switch to
        // flip, whatever its default.
        boolean[] before = new boolean[TOGGLES.length];
        for (int i = 0; i < TOGGLES.length; i++) {
            before[i] = pref(a, TOGGLES[i]).isChecked();
            a.findViewById(TOGGLES[i]).performClick();
        }
        // the notification bar switch asks the app's service to show the bar
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The action and the boolean extra are the same ones SearchBarNotificationService reads in
        // the next test.
        assertEquals("com.selvivo.browser.show.searchbox.notification", service.getAction());
        assertTrue(service.getBooleanExtra("extra_show_searchbox_notification", false));
        // Finishing the screen, dropping the singleton and opening a new screen makes each value
        // come from storage; the message row i names the failing switch.
        a.finish();
        restart();
        SettingsActivity again = open();
        for (int i = 0; i < TOGGLES.length; i++) {
            assertEquals("row " + i, !before[i], pref(again, TOGGLES[i]).isChecked());
        }
    }

    @Test
    public void searchBarServiceShowsAndHidesTheNotification() {
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Intent show = new Intent("com.selvivo.browser.show.searchbox.notification").putExtra("extra_show_searchbox_notification", true);
        // Two separate service instances are started, one to show and one to hide, so the shown
        // notification lives in NotificationManager rather than in a service object; the last
        // argument is the start id.
        Robolectric.buildService(SearchBarNotificationService.class, show).create().startCommand(0, 1);
        assertEquals(1, shadowOf(nm).size());
        Robolectric.buildService(SearchBarNotificationService.class, show.putExtra("extra_show_searchbox_notification", false))
                .create().startCommand(0, 2);
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void eachRowOpensItsScreen() {
        SettingsActivity a = open();
        // Each pair is a row id and the activity class its tap must start; the privacy policy row
        // opens the browser itself.
        Object[][] rows = {{R.id.settings_clear_data, BrowserDataClearActivity.class},
                {R.id.settings_set_default, SetDefaultBrowserActivity.class},
                {R.id.settings_font_size, FontSizeSettingActivity.class},
                {R.id.setting_night_mode_brightness, AdjustNightModeBrightnessActivity.class},
                {R.id.setting_download_path, FileExplorerActivity.class},
                {R.id.settings_more, LockerSettingActivity.class},
                {R.id.settings_adblock_settings, AdBlockSettingActivity.class},
                {R.id.settings_search_engine, SearchEngineActivity.class},
                {R.id.settings_privacy_policy, SuperBrowserActivity.class}};
        // The intents are kept so that, at the end, each screen is built from the exact intent its
        // row sent.
        Intent[] intents = new Intent[rows.length];
        for (int i = 0; i < rows.length; i++) {
            intents[i] = tap(a, (Integer) rows[i][0]);
            assertNotNull("row " + i, intents[i]);
            assertEquals(((Class<?>) rows[i][1]).getName(), intents[i].getComponent().getClassName());
        }
        // The privacy policy row points the browser at a page on the local server.
        assertEquals("http://127.0.0.1:18080/files/privacy.html", tap(a, R.id.settings_privacy_policy).getDataString());
        assertEquals(Intent.ACTION_CHOOSER, tap(a, R.id.settings_share).getAction());
        // Feedback is sent through a mailto URI, and share goes through a chooser.
        assertEquals("mailto", tap(a, R.id.settings_feedback).getData().getScheme());
        // Flash is hidden from Android 4.4 on; rate shows once the Play Store is there
        assertEquals(View.GONE, a.findViewById(R.id.settings_flash).getVisibility());
        // A package named for the Play Store is installed first, and a new settings screen is
        // opened only after that, so it sees the store.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(a.getPackageManager()).installPackage(store);
        SettingsActivity b = open();
        b.findViewById(R.id.settings_rate).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // every screen starts
        for (int i = 0; i < rows.length; i++) {
            // The cast is unchecked, since each entry's second column holds an Activity subclass.
            Robolectric.buildActivity((Class<? extends Activity>) rows[i][1], intents[i]).setup();
        }
    }

    @Test
    public void clearDataScreenClearsHistoryAndSearchRecords() {
        Application app = RuntimeEnvironment.getApplication();
        // The setup holds one history row and one row flagged as a bookmark in the same table,
        // plus a search record and a cache subfolder.
        BookMarkAndHistoryActivity.addHistory(app.getContentResolver(), "Page", "http://127.0.0.1:18080/a");
        ContentValues bookmark = new ContentValues();
        bookmark.put("url", "http://127.0.0.1:18080/b");
        bookmark.put("bookmark", 1);
        app.getContentResolver().insert(BookMarkAndHistoryActivity.BOOKMARKS_URI, bookmark);
        SearchRecordDao.saveRecord(app.getContentResolver(), new SearchRecord("cats", SearchRecordType.SearchRecordType_CommonString, 1L));
        new File(app.getCacheDir(), "page.cache").mkdirs();
        BrowserDataClearActivity a = Robolectric.buildActivity(BrowserDataClearActivity.class).setup().get();
        // The clear handler is called directly with a null view.
        a.onClick(null);
        Cursor c = app.getContentResolver().query(BookMarkAndHistoryActivity.BOOKMARKS_URI, new String[]{"url"}, null, null, null);
        // Only the bookmark row is left, so clearing removes history while keeping bookmarks.
        assertEquals(1, c.getCount());
        c.close();
        c = SearchRecordDao.queryAll(app.getContentResolver());
        assertEquals(0, c.getCount());
        c.close();
        // The cache directory must be empty, including the subfolder created above.
        assertEquals(0, app.getCacheDir().list().length);
        assertTrue(a.isFinishing());
    }

    @Test
    public void chosenDownloadFolderAndFontSizeShowAsSummaries() throws Exception {
        // The folder mine is created under the default download directory, so it is the only entry
        // after .. in the explorer list.
        File dir = new File(FileUtils.getDefaultDir(), "mine");
        dir.mkdirs();
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        // the screen starts in the current download folder (Downloads): "..", then "mine"
        ViewGroup screen = (ViewGroup) ((ViewGroup) explorer.findViewById(android.R.id.content)).getChildAt(0);
        ((ListView) screen.getChildAt(3)).performItemClick(null, 1, 1);
        // Position 1 in the list is mine; clicking the screen's third child then stores it as the
        // download path.
        screen.getChildAt(2).performClick();
        assertEquals(dir.getAbsolutePath(), FileUtils.getDownloadPath(explorer));
        // A stored font size of 120 must show as the summary 120%.
        PrefsUtil.putInt(explorer, "sp_key_new_font_size_setting", 120);
        SettingsActivity a = open();
        assertTrue(summary(a, R.id.setting_download_path).endsWith("/mine"));
        assertEquals("120%", summary(a, R.id.settings_font_size));
    }

    private static String summary(Activity a, int id) {
        // the summary is the second text of the row
        ViewGroup texts = (ViewGroup) pref(a, id).getChildAt(0);
        return ((TextView) texts.getChildAt(1)).getText().toString();
    }

    @Test
    public void temperatureSwitchConvertsAndSurvivesANonNumber() {
        SettingsActivity a = open();
        WeatherPrefs weather = WeatherPrefs.getInstance(a);
        // Starting from unit 1, the first click turns 10 into 50 (10 × 9 / 5 + 32), and the next
        // click turns it back to 10.
        AppSettings.getInstance(a).temperatureUnit = 1;
        weather.setTemperature("10");
        a.findViewById(R.id.set_temperature_unit_layout).performClick();
        assertEquals("50", weather.temperature);
        a.findViewById(R.id.set_temperature_unit_layout).performClick();
        assertEquals("10", weather.temperature);
        // -3 becomes 26.6, shown as 27. Going back, (27 − 32) × 5 / 9 is about −2.8, shown as −3,
        // so each direction rounds.
        weather.setTemperature("-3");
        a.findViewById(R.id.set_temperature_unit_layout).performClick();
        assertEquals("27", weather.temperature);
        a.findViewById(R.id.set_temperature_unit_layout).performClick();
        assertEquals("-3", weather.temperature);
        // A value that is not a number is left unchanged, but the click still flips the unit.
        weather.setTemperature("n/a");
        a.findViewById(R.id.set_temperature_unit_layout).performClick();
        assertEquals("n/a", weather.temperature);
        // Five clicks from unit 1 end on unit 0, where the F label is at full opacity; one more
        // click gives full opacity to C.
        assertEquals(0, PrefsUtil.getInt(a, "sp_key_temperature_unit", -1));
        assertEquals(1f, a.findViewById(R.id.temp_f_unit).getAlpha(), 0f);
        a.findViewById(R.id.set_temperature_unit_layout).performClick();
        assertEquals(1f, a.findViewById(R.id.temp_c_unit).getAlpha(), 0f);
    }

    @Test
    public void sevenAboutTapsEnableDebugMode() {
        SettingsActivity a = open();
        // Six taps on about do not set the debug flag.
        for (int i = 0; i < 6; i++) {
            a.findViewById(R.id.settings_about).performClick();
        }
        assertFalse(PrefsUtil.getBoolean(a, "sp_key_debug_mode", false));
        // The seventh tap stores the debug flag and shows a toast.
        a.findViewById(R.id.settings_about).performClick();
        assertTrue(PrefsUtil.getBoolean(a, "sp_key_debug_mode", false));
        assertNotNull(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
