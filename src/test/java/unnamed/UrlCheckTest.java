/*
 * Tests the URL safety check against a local HTTP server that serves files from a temporary folder
 * and counts requests per path. SearchManager passes a host to the checker, reports through
 * UrlCheckCallback and keeps answers in a cache keyed by host. UrlSafetyChecker answers by itself
 * in local mode and asks the server in server mode. Tests switch modes and the server URL by
 * writing into the config's private Properties through reflection, and tearDown sets local mode
 * and the /flat URL again so later tests start alike. Delayed work runs only as the main looper is
 * advanced, so results are polled by idling it in small steps.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.google.flatbuffers.FlatBufferBuilder;
import com.selvivo.browser.main.SuperBrowserActivity;

/** The URL safety check: SearchManager, UrlSafetyChecker and the request server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UrlCheckTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Context context;
    private LocalServer server;
    /**
     * Collects each callback as host=result, or failed, in the order they arrive.
     */
    private final List<String> results = new ArrayList<>();
    private final UrlCheckCallback callback = new UrlCheckCallback() {
        @Override
        public void onUrlChecked(String host, int result) {
            results.add(host + "=" + result);
        }

        @Override
        public void onUrlCheckFailed() {
            results.add("failed");
        }
    };

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Files put in the temporary root are what the server answers with; counts are reset so
        // each test's request counts start at zero.
        server = LocalServer.start(tmp.getRoot());
        server.resetCounts();
    }

    @After
    public void tearDown() throws Exception {
        setLocalMode("1");
        setSetting("safe_url_check_server_url", LocalServer.BASE_URL + "/flat");
    }

    /** newsfeed_config.prop ships local mode; server mode is its setting 0. */
    private void setLocalMode(String value) throws Exception {
        setSetting("safe_url_check_local_setting_enable", value);
    }

    private void setSetting(String key, String value) throws Exception {
        // Writes into the private Properties of the NewsFeedConfig singleton, so a change lasts
        // until it is set again, which is why tearDown restores both settings.
        Field f = PropertyConfig.class.getDeclaredField("properties");
        f.setAccessible(true);
        ((Properties) f.get(NewsFeedConfig.getInstance(context))).setProperty(key, value);
    }

    private void check(SearchManager manager, String host) {
        // Posts message 3 with a PendingSearch, an inner instance bound to this manager, onto the
        // manager's handler; nothing runs until the main looper is idled.
        manager.handler.sendMessage(manager.handler.obtainMessage(3, manager.new PendingSearch(host, callback)));
    }

    /** Runs the main looper and the clock (the checker's delay) until a result arrives. */
    private void awaitResult() throws InterruptedException {
        // Up to 500 rounds, each advancing the looper clock 50 ms and sleeping 10 ms of real time
        // so background threads can post back. It returns quietly on timeout and leaves the
        // failure to the assertions.
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    @Test
    public void localModeReportsOneAndCachesByHost() throws Exception {
        SearchManager manager = SearchManager.getInstance(context);
        check(manager, "local.example.com");
        awaitResult();
        assertEquals("[local.example.com=1]", results.toString());
        // The answer 1 is also stored in the manager's cache under the host.
        assertEquals(Integer.valueOf(1), manager.queryCache.get("local.example.com"));

        results.clear();
        check(manager, "local.example.com");
        // A cache hit answers at once, without the checker's delay.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[local.example.com=1]", results.toString());
        // A /flat count of 0 shows that neither lookup reached the server in local mode.
        assertEquals(0, server.requestCount("/flat"));
    }

    @Test
    public void serverModeTypesHostsFromItsList() throws Exception {
        // The server reads this host list; the first line is a header.
        Files.write(new File(tmp.getRoot(), "url_hosts.txt").toPath(),
                "# host type\nbad.example 3\nrisky.example 2\n".getBytes("UTF-8"));
        setLocalMode("0");
        UrlSafetyChecker checker = new UrlSafetyChecker(context);
        final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
        checker.listener = new UrlCheckListener() {
            @Override
            public void onCheckResult(String host, int result) {
                answers.add(host + "=" + result);
            }

            @Override
            public void onCheckError(String errorInfo) {
                answers.add("error " + errorInfo);
            }
        };
        for (String host : new String[]{"www.bad.example", "risky.example", "good.example"}) {
            // Message 1 carries the host to check; the answers must come back in the order sent.
            checker.handler.sendMessage(checker.handler.obtainMessage(1, host));
        }
        assertEquals("www.bad.example=3", answers.poll(10, TimeUnit.SECONDS));
        assertEquals("risky.example=2", answers.poll(10, TimeUnit.SECONDS));
        assertEquals("good.example=1", answers.poll(10, TimeUnit.SECONDS));
        assertEquals(3, server.requestCount("/flat"));
        // An answer of code 1 without its result table reads as type 1.
        FlatBufferBuilder b = new FlatBufferBuilder(64);
        // Four field slots with only field 1 set to the int 1 and no result table added.
        b.startTable(4);
        b.addInt(1, 1, 0);
        b.finish(b.endTable());
        // A file under the files folder is served at /files/answer.bin, which the setting below
        // points the checker at.
        Files.write(tmp.newFolder("files").toPath().resolve("answer.bin"), b.sizedByteArray());
        setSetting("safe_url_check_server_url", LocalServer.BASE_URL + "/files/answer.bin");
        checker.handler.sendMessage(checker.handler.obtainMessage(1, "plain.example"));
        // With no result table the host also reads back as null, which gives null=1.
        assertEquals("null=1", answers.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void mainScreenWarnsOfLoadedPageOfListedHost() throws Exception {
        Files.write(new File(tmp.getRoot(), "url_hosts.txt").toPath(), "bad.example 3\n".getBytes("UTF-8"));
        setLocalMode("0");
        SuperBrowserActivity a = Robolectric.buildActivity(SuperBrowserActivity.class).setup().get();
        String url = "http://www.bad.example/page";
        // The page is opened, then onPageFinished is called by hand through the shadow's
        // WebViewClient to start the check for the loaded host.
        a.openUrl(url);
        Tab tab = a.tabController.currentTab;
        shadowOf(tab.webView).getWebViewClient().onPageFinished(tab.webView, url);
        // Polls the same way as awaitResult until any toast appears, up to 500 rounds.
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertEquals("www.bad.example is a dangerous site", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverErrorReachesOnUrlCheckFailed() throws Exception {
        // Without its host list the stand-in answers 500.
        setLocalMode("0");
        SearchManager manager = SearchManager.getInstance(context);
        check(manager, "error.example");
        awaitResult();
        assertEquals("[failed]", results.toString());
        // A failed check leaves no cache entry for the host.
        assertTrue(!manager.queryCache.containsKey("error.example"));
    }
}
