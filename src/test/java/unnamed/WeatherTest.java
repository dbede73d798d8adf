/*
 * Tests the home weather card against a local server that serves weather.json and promotions.json
 * from a temporary folder and counts requests per path. The card is wired to a proxy
 * WeatherController that records each call's name and first argument in calls and answers false or
 * null, so a click that opens a page can be checked without a real controller. Cache rules are
 * driven by writing weather_json and weather_time straight into WeatherPrefs, by the interval in
 * each cached entry, and by moving the default time zone to fix the local hour. Fetches finish on
 * other threads, so waitFor alternates main looper idling with real sleeps.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.selvivo.browser.R;
import com.selvivo.browser.main.SuperBrowserActivity;
import com.selvivo.browser.settings.SettingsActivity;
import com.selvivo.browser.weather.WeatherSettingActivity;
import com.selvivo.browser.weather.WeatherView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home weather card against the weather stand-in, and its cache rules. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The default zone is saved here because atLocalHour changes it, and tearDown puts it back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private LocalServer server;
    private Activity activity;
    private WeatherView view;

    @Before
    public void setUp() throws Exception {
        // The only entry is Berlin with temp 20, code 1 and interval 30; any other city, such as
        // Atlantis, is absent from the answer.
        write("weather.json", "{\"Berlin\":{\"temp\":20,\"code\":1,\"interval\":30}}");
        server = LocalServer.start(tmp.getRoot());
        server.resetCounts();
        // DateUtils.isToday reads Robolectric's clock; set it to the real time the app code reads.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Unit 1 shows temperatures in C, as the first test checks.
        AppSettings.getInstance(activity).temperatureUnit = 1;
        view = new WeatherView(activity, null);
        view.setController((WeatherController) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WeatherController.class}, (p, m, a) -> {
                    calls.add(m.getName() + (a == null ? "" : " " + a[0]));
                    return m.getReturnType() == boolean.class ? false : null;
                }));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void storedCityShowsTemperatureUnitAndCondition() throws Exception {
        // Saved in lower case; the card then shows Berlin as spelled in the server's answer.
        CityRepository.saveCities(activity, Collections.singletonList(new CityInfo("berlin")));
        view.refreshWeather();
        waitFor(() -> "20".equals(view.degreeText.getText().toString()));
        waitFor(() -> "Berlin".equals(view.positionText.getText().toString()));
        assertEquals("C", view.temperatureUnitText.getText().toString());
        assertEquals("Cloudy", view.weatherDesc.getText().toString());
        assertEquals(1, server.requestCount("/weather"));
    }

    @Test
    public void unitSwitchInSettingsShowsConvertedValue() throws Exception {
        showStored();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The click switches the unit, and reloading the cache converts the stored 20 C: 20 * 9 /
        // 5 + 32 = 68 F.
        settings.findViewById(R.id.set_temperature_unit_layout).performClick();
        view.loadCachedWeather();
        assertEquals("68", view.degreeText.getText().toString());
        assertEquals("F", view.temperatureUnitText.getText().toString());
    }

    @Test
    public void noNetworkShowsDashesAndChooseCity() throws Exception {
        showStored();
        waitFor(() -> "Berlin".equals(view.positionText.getText().toString()));
        // A null active network means offline; the card resets at once, so the checks below need
        // no waiting, code 3200 is stored and no request is made.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        view.refreshWeather();
        assertEquals("--", view.degreeText.getText().toString());
        assertEquals("--", view.weatherDesc.getText().toString());
        assertEquals("Choose city", view.positionText.getText().toString());
        assertEquals(3200, WeatherPrefs.getInstance(activity).weatherCode);
        assertEquals(0, server.requestCount("/weather"));
    }

    @Test
    public void unknownCityEndsInEmptyState() throws Exception {
        showStored();
        CityRepository.saveCities(activity, Collections.singletonList(new CityInfo("Atlantis")));
        view.refreshWeather();
        // Atlantis is missing from weather.json, so the one request made leaves the card in its
        // empty state.
        waitFor(() -> "--".equals(view.degreeText.getText().toString()));
        assertEquals("Choose city", view.positionText.getText().toString());
        assertEquals(1, server.requestCount("/weather"));
    }

    @Test
    public void cityRowOpensSettingWhereCityIsStored() {
        view.cityChangeLayout.performClick();
        // The click starts the setting activity, which is then built from the captured intent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WeatherSettingActivity.class.getName(), started.getComponent().getClassName());
        WeatherSettingActivity setting = Robolectric.buildActivity(WeatherSettingActivity.class, started).setup().get();
        LinearLayout root = (LinearLayout) ((ViewGroup) setting.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(0)).setText(" Paris ");
        root.getChildAt(1).performClick();
        assertTrue(setting.isFinishing());
        assertEquals("Paris", CityRepository.getCities(activity).get(0).name);
    }

    @Test
    public void freshCacheWithinIntervalIsShownWithoutRequest() throws Exception {
        // Local hour 13; the cached times below lie within the same local day.
        atLocalHour(13);
        // Cached 29 minutes ago with a 30 minute interval is still fresh, so 25 is shown and no
        // request is made; at 31 minutes the cache is stale and the answer 20 is fetched.
        cache("Berlin", 25, 30, System.currentTimeMillis() - 60000L * 29);
        view.refreshWeather();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("25", view.degreeText.getText().toString());
        assertEquals(0, server.requestCount("/weather"));
        cache("Berlin", 25, 30, System.currentTimeMillis() - 60000L * 31);
        view.refreshWeather();
        waitFor(() -> "20".equals(view.degreeText.getText().toString()));
        assertEquals(1, server.requestCount("/weather"));
    }

    @Test
    public void cacheFromAnotherDayOrCityIsRefreshed() throws Exception {
        atLocalHour(13);
        // An interval of 100000 minutes rules out age; a time one day back is still refreshed
        // because it is another day.
        cache("Berlin", 25, 100000, System.currentTimeMillis() - 86400000L);
        view.refreshWeather();
        waitFor(() -> "20".equals(view.degreeText.getText().toString()));
        // cache saves Paris as the city, then Berlin is saved over it, so the cached city no
        // longer matches and a second request follows.
        cache("Paris", 25, 100000, System.currentTimeMillis());
        CityRepository.saveCities(activity, Collections.singletonList(new CityInfo("Berlin")));
        view.refreshWeather();
        waitFor(() -> server.requestCount("/weather") == 2);
    }

    @Test
    public void timeSlotModesRefreshOnlyInLaterSlot() throws Exception {
        atLocalHour(13);
        // Created after atLocalHour, so its hours are local to the shifted zone.
        Calendar today = Calendar.getInstance();
        Properties config = properties(WeatherConfig.getInstance(activity));
        try {
            // Both modes behave alike: with an interval of 1 minute both caches are over age, yet
            // only the one from 8:00 is refreshed, while 12:00 counts as the same slot as 13:00.
            for (String mode : new String[] {"1", "0"}) {
                config.setProperty("weather.apus.update.time.switch.apus", mode);
                // Counts are reset per mode so each mode's single request is counted alone.
                server.resetCounts();
                today.set(Calendar.HOUR_OF_DAY, 12);
                cache("Berlin", 25, 1, today.getTimeInMillis());
                view.refreshWeather();
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(0, server.requestCount("/weather"));
                today.set(Calendar.HOUR_OF_DAY, 8);
                cache("Berlin", 25, 1, today.getTimeInMillis());
                view.refreshWeather();
                waitFor(() -> "20".equals(view.degreeText.getText().toString()));
                assertEquals(1, server.requestCount("/weather"));
            }
        } finally {
            // Puts the setting back to 2 even when an assertion fails.
            config.setProperty("weather.apus.update.time.switch.apus", "2");
        }
    }

    @Test
    public void mainScreenShowsType1PromotionBannerAndOpensItsUrl() throws Exception {
        writePromotions("v2", "http://example.com/sale", "#FF336699");
        SuperBrowserActivity main = Robolectric.buildActivity(SuperBrowserActivity.class).setup().get();
        // The card is the grandparent of the promotion image on the main screen.
        WeatherView card = (WeatherView) main.findViewById(R.id.iv_promotion).getParent().getParent();
        waitFor(() -> card.promotionImage.getVisibility() == View.VISIBLE && card.promotionImage.getDrawable() != null);
        // The entry's bgimg color becomes the card's background.
        assertEquals(0xFF336699, ((ColorDrawable) card.getBackground()).getColor());
        assertEquals("v2", PrefsUtil.getString(main, "home_weather_data_md5", ""));
        card.promotionImage.performClick();
        // A click starts an activity whose data is the entry's URL, and the answer is also written
        // to promotionhwea.db.
        assertEquals("http://example.com/sale", shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(new File(main.getFilesDir(), "promotionhwea.db").length() > 0);
        waitFor(() -> server.requestCount("/weather") == 1);
    }

    @Test
    public void unchangedAnswer10001ShowsCachedPromotion() throws Exception {
        // The cached copy and the served answer share md5 v1 but differ in URL and color; since
        // the stored md5 is v1 too, the card must show the cached entry.
        String cached = writePromotions("v1", "http://example.com/cached", "#FF112233");
        writePromotions("v1", "http://example.com/new", "#FF445566");
        Files.write(new File(activity.getFilesDir(), "promotionhwea.db").toPath(), cached.getBytes("UTF-8"));
        PrefsUtil.putString(activity, "home_weather_data_md5", "v1");
        WeatherCache.getInstance(activity).requestPromotion(view.weatherListener);
        waitFor(() -> view.promotionImage.getDrawable() != null);
        assertEquals(0xFF112233, ((ColorDrawable) view.getBackground()).getColor());
        view.promotionImage.performClick();
        // The click goes through the proxy controller's openPage with the cached URL, after one
        // request to /flat.
        assertTrue(calls.contains("openPage http://example.com/cached"));
        assertEquals(1, server.requestCount("/flat"));
    }

    @Test
    public void recentAnswerIsReadFromCacheWithoutRequest() throws Exception {
        Files.write(new File(activity.getFilesDir(), "promotionhwea.db").toPath(),
                writePromotions("v1", "http://example.com/cached", "#FF112233").getBytes("UTF-8"));
        // The last request time is 59 minutes back, and the cached file is used with no request to
        // /flat.
        PrefsUtil.putLong(activity, "home_weather_requeat_time", System.currentTimeMillis() - 60000L * 59);
        WeatherCache.getInstance(activity).requestPromotion(view.weatherListener);
        waitFor(() -> view.promotionImage.getDrawable() != null);
        assertEquals(0, server.requestCount("/flat"));
    }

    @Test
    public void loadPromotionKeepsShownEntryOrMovesToNext() {
        WeatherCache cache = WeatherCache.getInstance(activity);
        List<PromotionBaseInfo> list = new ArrayList<>();
        list.add(new PromotionBaseInfo());
        list.add(new PromotionBaseInfo());
        cache.rootInfo = new PromotionRootInfo("", "", list);
        // Each callback is recorded as the entry's list index, then index and next.
        cache.listener = (info, index, next) -> calls.add(list.indexOf(info) + " " + index + " " + next);
        // With no stored position entry 0 is shown; with position 1 stored entry 1 is shown;
        // asking for the next one moves from 1 back to 0 with next true.
        cache.loadPromotion(false);
        PrefsUtil.putInt(activity, "promotion_pref_show_position", 1);
        cache.loadPromotion(false);
        cache.loadPromotion(true);
        assertEquals("[0 0 false, 1 1 false, 0 0 true]", calls.toString());
    }

    /** Shows 20 and Cloudy for Berlin as stored earlier. */
    private void showStored() {
        CityRepository.saveCities(activity, Collections.singletonList(new CityInfo("Berlin")));
        WeatherPrefs.getInstance(activity).setTemperature("20");
        WeatherPrefs.getInstance(activity).setWeatherCode(1);
        view.loadCachedWeather();
        assertEquals("Cloudy", view.weatherDesc.getText().toString());
    }

    /** Moves the default time zone so that the local hour now is the given one. */
    private static void atLocalHour(int hour) {
        // Example: for hour 13 at 20 UTC, (13 - 20) % 24 is -7, plus 24 and % 24 gives 17, and
        // since 17 > 12 the zone is GMT-7, where 20 - 7 is 13.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int offset = ((hour - utcHour) % 24 + 24) % 24;
        // Offsets 0 to 12 become GMT+offset and 13 to 23 become GMT-(24 - offset), keeping within
        // plus or minus 12 hours.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (offset > 12 ? "-" + (24 - offset) : "+" + offset)));
    }

    private void cache(String city, int temp, int interval, long time) {
        // Saves the city and a cached answer with code 0; interval is in minutes and time is when
        // the answer was cached.
        CityRepository.saveCities(activity, Collections.singletonList(new CityInfo(city)));
        WeatherPrefs.getInstance(activity).prefs.edit()
                .putString("weather_json", "{\"city\":\"" + city + "\",\"temp\":" + temp + ",\"code\":0,\"interval\":" + interval + "}")
                .putLong("weather_time", time).commit();
    }

    private static Properties properties(PropertyConfig config) throws Exception {
        // Reads the private Properties of a config singleton, so changes persist until set back.
        Field field = PropertyConfig.class.getDeclaredField("properties");
        field.setAccessible(true);
        return (Properties) field.get(config);
    }

    /** Serves a type 1 promotion with its banner image; returns the served JSON. */
    private String writePromotions(String md5, String url, String color) throws Exception {
        // An 8 by 4 PNG under files/, which the server serves at /files/banner.png, the entry's
        // opimgs URL.
        File image = new File(tmp.getRoot(), "files/banner.png");
        image.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "png", image);
        // One home_weather entry of type 1 with the given md5, URL and background color.
        String json = "{\"md5\":\"" + md5 + "\",\"info\":{\"home_weather\":[{\"type\":\"1\",\"pkg\":\"com.example.none\","
                + "\"opimgs\":[\"" + LocalServer.BASE_URL + "/files/banner.png\"],\"url\":\"" + url + "\",\"bgimg\":\"" + color + "\"}]}}";
        write("promotions.json", json);
        return json;
    }

    private void write(String name, String text) throws Exception {
        File file = new File(tmp.getRoot(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 1500 rounds of idling the main looper without advancing its clock, checking the
        // condition, then sleeping 10 ms, about 15 seconds in all before it fails with timed out.
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
