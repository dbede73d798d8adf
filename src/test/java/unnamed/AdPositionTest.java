/*
 * Each test writes the JSON the local server will answer with, sends a PositionRequest through
 * RequestTask to AdConfigManager's position URL, and reads the outcome back from PositionCache by
 * name. The server is started over a fresh temporary folder in setUp, so every answer file is
 * written per test before the send. The last test checks the country and operator fields that
 * ClientInfo adds to a request body.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Ad positions: PositionRequest through RequestTask to the ad-position stand-in, and ClientInfo. */
@RunWith(RobolectricTestRunner.class)
public class AdPositionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        LocalServer.start(tmp.getRoot());
    }

    private void serve(String json) throws Exception {
        Files.write(new File(tmp.getRoot(), "ad_positions.json").toPath(), json.getBytes("UTF-8"));
    }

    /**
     * Every requested position starts with the value "default"; the assertions look only at what
     * the server's answer puts in the cache.
     */
    private static List<AdPosition> ask(String... names) {
        List<AdPosition> list = new ArrayList<>();
        for (String name : names) {
            AdPosition p = new AdPosition();
            p.name = name;
            p.value = "default";
            list.add(p);
        }
        return list;
    }

    private int send(PositionRequest request) {
        // The returned code is expected to be 1 when the answer was stored and -1 when the answer
        // carried a nonzero code.
        return new RequestTask<>(AdConfigManager.getPositionUrl(context), request).execute().code;
    }

    @Test
    public void twoPositionsAreCachedWithExpireTimes() throws Exception {
        // A position's own expireTime wins over the top-level one: menu_bar_ad keeps 600, while
        // home_ad has none and takes 1800. Both are read back as strings.
        serve("{\"expireTime\":1800,\"positions\":{\"menu_bar_ad\":{\"value\":\"unit-7\",\"expireTime\":600},"
                + "\"home_ad\":{\"value\":\"unit-9\"}}}");
        assertEquals(1, send(new PositionRequest(context, "browser", "gaid", ask("menu_bar_ad", "home_ad"))));
        AdPosition menu = PositionCache.get(context, "menu_bar_ad");
        assertEquals("unit-7", menu.value);
        assertEquals("600", menu.expireTime);
        AdPosition home = PositionCache.get(context, "home_ad");
        assertEquals("unit-9", home.value);
        assertEquals("1800", home.expireTime);
    }

    @Test
    public void legacyFormatMergesValuesInIndexOrder() throws Exception {
        serve("{\"positions\":{\"slot&&0\":{\"value\":\"a\"},\"slot&&2\":{\"value\":\"c\"}}}");
        // Asked out of index order; slot 1 has no value.
        assertEquals(1, send(new PositionRequest(context, "browser", "gaid", ask("slot&&2", "slot&&1", "slot&&0"), (byte) 1)));
        // With the trailing byte 1, the indexed names collapse into one cached entry under "slot",
        // whose value follows index order whatever order they were asked in. The per-index name is
        // not cached on its own.
        assertEquals("a||&&||c", PositionCache.get(context, "slot").value);
        assertNull(PositionCache.get(context, "slot&&0"));
    }

    @Test
    public void answerWithNonZeroCodeStoresNothing() throws Exception {
        // A nonzero code in the answer makes the send report -1 and stores nothing, even though
        // positions are present.
        serve("{\"code\":3,\"message\":\"MAINTENANCE\",\"positions\":{\"banner_ad\":{\"value\":\"unit-1\"}}}");
        assertEquals(-1, send(new PositionRequest(context, "browser", "gaid", ask("banner_ad"))));
        assertNull(PositionCache.get(context, "banner_ad"));
    }

    @Test
    public void clientInfoCarriesCountryOfSimOperator() throws Exception {
        // The shadowed TelephonyManager supplies the SIM operator, which is expected verbatim
        // under "c" and mapped to the country "DE". load must run before getConfig is read.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("26201");
        AdConfigManager.load(context);
        JSONObject json = ClientInfo.populate(context, new JSONObject(), "gaid", AdConfigManager.getConfig().info);
        assertEquals("DE", json.getString("country"));
        assertEquals("26201", json.getString("c"));
        assertEquals("selvivo_browser", json.getString("appKey"));
    }
}
