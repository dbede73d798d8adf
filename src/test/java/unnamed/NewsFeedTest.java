/*
 * Tests the home news feed under Robolectric. The local server serves a language map, English
 * headlines and 40 tweets from a feed folder. The tests check what HomeNewsFeedView shows and how
 * many /feed requests NewsFeedManager sends. setUp turns both tweet sources off, clears the cached
 * tweet data and headline request time, and marks the language as not yet requested on the shared
 * AppSettings, so no test inherits another's flags or cache. With tweets off the manager asks for
 * the language and then the headlines. With primary tweets on it shows the 30 newest tweets, pages
 * older ones, or reuses its cache.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvivo.browser.R;
import com.selvivo.browser.main.HomeNewsFeedView;
import com.selvivo.browser.main.SuperBrowserActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The home news feed, tweets and headlines from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NewsFeedTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private LocalServer server;
    private AppSettings settings;

    @Before
    public void setUp() throws Exception {
        // Feed files go under the feed folder of the temp root. Request counts are reset after
        // start so each test counts only its own /feed calls.
        File feed = tmp.newFolder("feed");
        write(feed, "langs.json", "{\"US\":\"en\"}");
        write(feed, "headlines_en.json", "[{\"title\":\"Stand-in headline\",\"url\":\"http://127.0.0.1:18080/files/a.html\"}]");
        StringBuilder tweets = new StringBuilder("[");
        // Writes tweets with resource ids 1 to 40, each with text "t" plus its id. The first fetch
        // is expected to show 30 of them, starting with id 40.
        for (int id = 1; id <= 40; id++) {
            tweets.append(id > 1 ? "," : "").append("{\"resource_id\":").append(id).append(",\"name\":\"N\",\"screen_name\":\"n\",\"text\":\"t").append(id).append("\"}");
        }
        write(feed, "tweets_0.json", tweets.append(']').toString());
        server = LocalServer.start(tmp.getRoot());
        server.resetCounts();
        settings = AppSettings.getInstance(RuntimeEnvironment.getApplication());
        settings.primaryTwitterEnabled = false;
        settings.secondaryTwitterEnabled = false;
        settings.setTwitterData(0, 0L, false);
        settings.setHeadlinesRequestTime(0L);
        settings.newsLangRequested = false;
    }

    @Test
    public void headlinesShowOnTheHomePageWhenBothTweetSourcesAreOff() throws Exception {
        ActivityController<SuperBrowserActivity> controller = Robolectric.buildActivity(SuperBrowserActivity.class).setup();
        SuperBrowserActivity activity = controller.get();
        ViewGroup home = activity.findViewById(R.id.home_container);
        HomeNewsFeedView view = null;
        // The feed view is found among home_container's children by type; the last match wins, and
        // feedView stays null if there is none.
        for (int i = 0; i < home.getChildCount(); i++) {
            if (home.getChildAt(i) instanceof HomeNewsFeedView) {
                view = (HomeNewsFeedView) home.getChildAt(i);
            }
        }
        final HomeNewsFeedView feedView = view;
        await(() -> !feedView.items.isEmpty());
        assertEquals("Stand-in headline", ((NewsItem) feedView.items.get(0)).newsData.title);
        assertEquals(2, server.requestCount("/feed")); // the language, then the headlines
        // a tapped headline opens in the current tab
        ((ViewGroup) feedView.getChildAt(1)).getChildAt(0).performClick();
        // The click is checked through the current tab's WebView, which must have been told to
        // load the headline's URL.
        assertEquals("http://127.0.0.1:18080/files/a.html", shadowOf(activity.tabController.currentTab.webView).getLastLoadedUrl());
        controller.destroy();
    }

    @Test
    public void aFailedHeadlinesFetchEndsTheLoadingLine() throws Exception {
        // Without the headlines file, the fetch fails after the language step.
        new File(tmp.getRoot(), "feed/headlines_en.json").delete();
        Application app = RuntimeEnvironment.getApplication();
        final List<String> ended = new ArrayList<>();
        // This subclass records the first child's text at the moment the refresh ends. An empty
        // string shows the loading line was cleared even though the fetch failed.
        HomeNewsFeedView view = new HomeNewsFeedView(app) {
            @Override
            public void onRefreshFinished() {
                super.onRefreshFinished();
                ended.add(((TextView) getChildAt(0)).getText().toString());
            }
        };
        // Links the manager and the view by hand; fetchNews reports its results back to the view
        // through listener.
        view.manager = new NewsFeedManager(app);
        view.manager.listener = view;
        view.manager.fetchNews();
        await(() -> !ended.isEmpty());
        assertEquals("", ended.get(0));
    }

    @Test
    public void aTweetSourceOnShowsItsTweets() throws Exception {
        HomeNewsFeedView view = fetchTweets();
        // The newest tweet comes first: id 40 at index 0, after a single /feed request.
        assertEquals(40L, ((TweetBean) view.items.get(0)).resourceId);
        assertEquals(1, server.requestCount("/feed"));
    }

    @Test
    public void aSecondFetchInsideTheIntervalLoadsTheCacheWithoutARequest() throws Exception {
        HomeNewsFeedView view = fetchTweets();
        // After the shown items are cleared, a fetch inside the interval must refill 30 of them
        // from the cache while the request count stays at 1.
        view.items.clear();
        view.manager.fetchNews();
        await(() -> view.items.size() == 30);
        assertEquals(1, server.requestCount("/feed"));
    }

    @Test
    public void olderTweetsArePagedFromTheSmallestResourceId() throws Exception {
        HomeNewsFeedView view = fetchTweets();
        view.loadOlderTweets();
        // ids 10..1 follow 40..11; without max_id=11 the page would repeat shown ones
        await(() -> view.items.size() == 40);
        // After one page of older tweets the smallest id shown is 1, and exactly one extra request
        // was made.
        assertEquals(1L, TweetUtils.findMinResourceId(view.items));
        assertEquals(2, server.requestCount("/feed"));
    }

    @Test
    public void olderTweetsAfterACachedStartAskForTheCountry() throws Exception {
        fetchTweets();
        // This builds a fresh view and manager. Because the first call stored tweets, it shows
        // them without a request, and paging older tweets from this cached start must still reach
        // 40 items.
        HomeNewsFeedView restarted = fetchTweets(); // a new manager shows the cached tweets
        assertEquals(1, server.requestCount("/feed"));
        restarted.loadOlderTweets();
        await(() -> restarted.items.size() == 40);
    }

    /** Primary tweets on: the first fetch shows the 30 newest. */
    private HomeNewsFeedView fetchTweets() throws Exception {
        // Turning on primary tweets in the shared settings is what switches the manager from
        // headlines to tweets.
        settings.primaryTwitterEnabled = true;
        Application app = RuntimeEnvironment.getApplication();
        HomeNewsFeedView view = new HomeNewsFeedView(app);
        view.manager = new NewsFeedManager(app);
        view.manager.listener = view;
        view.manager.fetchNews();
        await(() -> view.items.size() == 30);
        return view;
    }

    /**
     * Polls up to 500 rounds of main-looper idling with 10 ms sleeps, then asserts, so a timeout
     * fails the test.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Writes UTF-8 text into a folder that must already exist; no parent folders are created.
     */
    private static void write(File dir, String name, String text) throws Exception {
        Files.write(new File(dir, name).toPath(), text.getBytes("UTF-8"));
    }
}
