/*
 * Runs the news home screen and the article reader under Robolectric against a local HTTP server
 * that serves JSON lists, recommendations and article pages from a temporary folder. setUp clears
 * the data manager's singleton and writes the served files, so every test starts from the same
 * content. Tests build activities from intents, click their views, then check the started intents,
 * WebView state and view visibility. waitFor and settle wait out the background fetches by idling
 * the main looper. reader builds the article screen from the same extras the home screen sends,
 * and pageLoads fires the WebView client's start and finish callbacks by hand.
 */
package com.selvivo.nativenews.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.selvivo.browser.R;
import com.selvivo.launcher.snsshare.SnsShareDialogActivity;
import com.selvivo.nativenews.widget.NewsView;
import com.selvivo.widgets.NetworkLinkErrorView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;
import unnamed.NewsDataManager;
import unnamed.NewsItem;
import unnamed.NewsUtils;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    /**
     * This prefix is used both for article URLs in the served JSON (via item) and in the
     * assertions, so item 3 becomes ARTICLE + "3.html" on both sides.
     */
    private static final String ARTICLE = LocalServer.BASE_URL + "/news/article/";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // The data manager outlives a test's application; each test starts with a fresh one.
        Field f = NewsDataManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        // Passing null as the target is allowed for a static field, so this empties the shared
        // instance before the next getInstance call.
        f.set(null, null);
        // The number in a list file name is the value passed as select_news_category: category 0
        // serves two items and category 23 serves one. Category 5 has no file until its test
        // writes one.
        write("list_0.json", "[" + item(1, "First story") + "," + item(2, "Second story") + "]");
        write("list_23.json", "[" + item(31, "A video") + "]");
        // Items 1 to 3 are listed here, but the reader test expects only two of them, because item
        // 1 is the open article.
        write("recommend_0.json", "[" + item(1, "First story") + "," + item(2, "Second story") + "," + item(3, "Third story") + "]");
        // Only article 1 gets a page file; the readers for ids 7 and 9 depend only on the URL the
        // WebView is told to load.
        write("articles/1.html", "<html><body>First</body></html>");
        LocalServer.start(tmp.getRoot());
    }

    @Test
    public void newsHomeShowsServedNewsAndTapOpensReaderOnTheArticle() {
        // Each row holds a category id, the expected tab label, the first title and the first id.
        // For example, {"23","Video","A video","31"} expects the single item of list_23.json and a
        // reader on ARTICLE + "31.html".
        String[][] cases = {{"0", "Latest", "First story", "1"}, {"23", "Video", "A video", "31"}};
        for (String[] c : cases) {
            NewsActivity home = Robolectric.buildActivity(NewsActivity.class,
                    new Intent().putExtra("select_news_category", Integer.parseInt(c[0]))).setup().get();
            ListView list = find(home.getWindow().getDecorView(), ListView.class);
            // The list fills from the server in the background, so the test polls instead of
            // asserting right after setup.
            assertTrue(waitFor(() -> list.getAdapter().getCount() > 0));
            assertNotNull(findText(home.getWindow().getDecorView(), c[1]));
            NewsItem item = (NewsItem) list.getAdapter().getItem(0);
            assertEquals(c[2], item.newsData.title);

            // The click passes the item's id, and the started intent is captured by the shadow
            // instead of being launched.
            list.performItemClick(null, 0, item.id);
            Intent open = shadowOf(home).getNextStartedActivity();
            assertEquals(NewsDetailsActivity.class.getName(), open.getComponent().getClassName());
            // Feeding the captured intent back into a new reader checks that the extras the home
            // screen sends are the ones the reader reads: URL, id and title.
            NewsDetailsActivity reader = Robolectric.buildActivity(NewsDetailsActivity.class, open).setup().get();
            assertEquals(ARTICLE + c[3] + ".html", shadowOf(reader.webView).getLastLoadedUrl());
            assertEquals(Long.parseLong(c[3]), reader.newsId);
            assertEquals(c[2], reader.title);
        }
    }

    @Test
    public void readerShowsRecommendedNewsAfterThePageFinished() {
        NewsDetailsActivity reader = reader(1, "First story", 0);
        // The recommendation panel stays GONE until the page finishes, and pageLoads is what
        // triggers that.
        assertEquals(View.GONE, reader.moreContentView.getVisibility());
        pageLoads(reader);
        assertEquals(View.VISIBLE, reader.moreContentView.getVisibility());
        // The server leaves out the article that is open.
        assertTrue(waitFor(() -> reader.moreNewsAdapter != null && reader.moreNewsAdapter.getCount() == 2));
        assertEquals("Second story", reader.moreNewsAdapter.getItem(0).newsData.title);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.recommend_news_title).getVisibility());

        // Position 1 in the two-item list is story 3, so the new intent must carry 3 and article
        // 3's URL, and that row must now be marked read.
        reader.moreNewsListView.performItemClick(null, 1, 3);
        Intent open = shadowOf(reader).getNextStartedActivity();
        assertEquals(3, open.getIntExtra("apus_news_from", -1));
        assertEquals(ARTICLE + "3.html", open.getStringExtra("apus_news_details_url"));
        assertTrue(reader.moreNewsAdapter.getItem(1).read);
    }

    @Test
    public void favoriteToggleIsKeptAfterReopening() throws Exception {
        NewsDetailsActivity reader = reader(7, "Seven", 0);
        // Settling lets the data manager's queued work finish first, so favorited reflects the
        // stored state rather than its initial value.
        settle();
        assertFalse(reader.favorited);
        reader.navigationBar.favoriteButton.performClick();
        assertTrue(reader.favorited);
        // Finishing and reopening id 7 checks that the flag is kept in storage and not only in the
        // activity.
        reader.finish();

        NewsDetailsActivity again = reader(7, "Seven", 0);
        settle();
        assertTrue(again.favorited);
        again.navigationBar.favoriteButton.performClick();
        // The second click unfavorites; NewsUtils.isFavorite reads the stored state instead of the
        // activity's field.
        assertFalse(NewsUtils.isFavorite(again, 7));
    }

    @Test
    public void shareSendsTheIntentTheCodeBuilds() {
        // Child 3 of the navigation bar is taken to be the share button. The index is positional,
        // so reordering the bar's children breaks this test and the notice test.
        NewsDetailsActivity reader = reader(1, "First story", 0);
        ((ViewGroup) reader.navigationBar).getChildAt(3).performClick();
        Intent share = shadowOf(reader).getNextStartedActivity();
        // The shared link wraps the percent-encoded article URL in the server's share endpoint. A
        // reader opened from a notice shares the plain URL instead.
        String shareUrl = LocalServer.BASE_URL + "/news/share?url=" + Uri.encode(ARTICLE + "1.html");
        assertEquals("com.selvivo.launcher.snsshare.SnsShareDialogActivity", share.getComponent().getClassName());
        assertEquals(shareUrl, share.getStringExtra("extra_uri"));
        assertEquals("First story " + shareUrl, share.getStringExtra("extra_sns_message"));
        assertEquals("First story", share.getStringExtra("extra_sns_subject"));
        assertEquals(5, share.getIntExtra("extra_from", 0));
        // The share screen is declared and hands the message on to the system's chooser.
        assertNotNull(reader.getPackageManager().resolveActivity(share, 0));
        // Building the share dialog from the same intent follows the hand-off: the dialog must
        // start a chooser around an ACTION_SEND with the same text and subject, then finish
        // itself.
        SnsShareDialogActivity dialog = Robolectric.buildActivity(SnsShareDialogActivity.class, share).setup().get();
        Intent chooser = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("First story " + shareUrl, send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("First story", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void choosingAFontSizeChangesTheOpenArticle() {
        NewsDetailsActivity reader = reader(1, "First story", 0);
        // 100 is the starting text zoom percentage; tapping the "Large" label in the settings
        // panel must set it to 125.
        assertEquals(100, reader.webView.getSettings().getTextZoom());
        findText(reader.settingsView, "Large").performClick();
        assertEquals(125, reader.webView.getSettings().getTextZoom());
    }

    @Test
    public void failingPageShowsErrorViewAndRetryLoadsItAgain() {
        NewsDetailsActivity reader = reader(9, "Nine", 0);
        NetworkLinkErrorView error = reader.findViewById(R.id.network_link_error_view);
        // The error is raised directly on the client for the page's own URL, which is the case
        // that counts as a failed load.
        shadowOf(reader.webView).getWebViewClient().onReceivedError(reader.webView,
                WebViewClient.ERROR_CONNECT, "refused", ARTICLE + "9.html");
        assertEquals(View.VISIBLE, error.getVisibility());
        // While the error view shows, the content scroll view is made INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, reader.scrollView.getVisibility());

        // Retry must clear loadFailed at once, before any load callback arrives; pageLoads then
        // completes the reload and the two views swap back.
        error.retryButton.performClick();
        assertFalse(reader.loadFailed);
        pageLoads(reader);
        assertEquals(View.INVISIBLE, error.getVisibility());
        assertEquals(View.VISIBLE, reader.scrollView.getVisibility());
        assertEquals(ARTICLE + "9.html", shadowOf(reader.webView).getLastLoadedUrl());
    }

    @Test
    public void backClosesTheSettingsPanelFirst() {
        // Child 4 of the navigation bar is taken to be the settings toggle.
        NewsDetailsActivity reader = reader(1, "First story", 0);
        ((ViewGroup) reader.navigationBar).getChildAt(4).performClick();
        assertEquals(View.VISIBLE, reader.settingsView.getVisibility());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only closes the panel; the second one finishes the reader.
        reader.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(View.GONE, reader.settingsView.getVisibility());
        assertFalse(reader.isFinishing());
        reader.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(reader.isFinishing());

        // The same back-key rule is checked on the home screen, whose settings panel sits inside
        // NewsView and is opened directly here.
        NewsActivity home = Robolectric.buildActivity(NewsActivity.class).setup().get();
        NewsView newsView = find(home.getWindow().getDecorView(), NewsView.class);
        newsView.settingsView.setVisibilityWithAnim(View.VISIBLE);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(View.GONE, newsView.settingsView.getVisibility());
        assertFalse(home.isFinishing());
    }

    @Test
    public void newsHomeOffersRetryWhenTheListFailsAndShowsOpenedNewsAsRead() throws Exception {
        // Category 5 has no list file yet, so the first fetch fails and the error view must
        // appear.
        NewsActivity home = Robolectric.buildActivity(NewsActivity.class, new Intent().putExtra("select_news_category", 5)).setup().get();
        NetworkLinkErrorView error = find(home.getWindow().getDecorView(), NetworkLinkErrorView.class);
        assertTrue(waitFor(() -> error.getVisibility() == View.VISIBLE));
        // The file is written only after the failure, and the retry is expected to fetch it.
        write("list_5.json", "[" + item(51, "Back again") + "]");
        error.retryButton.performClick();
        ListView list = find(home.getWindow().getDecorView(), ListView.class);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
        assertEquals(View.GONE, error.getVisibility());
        assertFalse(((NewsItem) list.getAdapter().getItem(0)).read);
        // Opening item 51 records it as read. A new home activity for the same category must then
        // show it read, so the read state outlives the activity.
        list.performItemClick(null, 0, 51);

        NewsActivity later = Robolectric.buildActivity(NewsActivity.class, new Intent().putExtra("select_news_category", 5)).setup().get();
        ListView laterList = find(later.getWindow().getDecorView(), ListView.class);
        assertTrue(waitFor(() -> laterList.getAdapter().getCount() == 1));
        assertTrue(((NewsItem) laterList.getAdapter().getItem(0)).read);
    }

    @Test
    public void openedFromANoticeTheReaderHasNoFavoriteNorRecommendationsAndSharesThePlainUrl() {
        // Origin 1 marks a reader opened from a notice: the favorite button is disabled, no
        // recommendations appear after the load, and share carries the plain article URL.
        NewsDetailsActivity reader = reader(1, "First story", 1);
        assertFalse(reader.navigationBar.favoriteButton.isEnabled());
        pageLoads(reader);
        assertEquals(View.GONE, reader.moreContentView.getVisibility());
        ((ViewGroup) reader.navigationBar).getChildAt(3).performClick();
        assertEquals(ARTICLE + "1.html", shadowOf(reader).getNextStartedActivity().getStringExtra("extra_uri"));
        reader.finish();
        // Finishing a reader opened this way must start NewsActivity, so the user lands on the
        // news home.
        assertEquals(NewsActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onlyAnErrorOfThePageItselfShowsTheErrorView() {
        NewsDetailsActivity reader = reader(1, "First story", 0);
        WebViewClient client = shadowOf(reader.webView).getWebViewClient();
        // An error for another URL and an unsupported-scheme error on the page URL must both leave
        // loadFailed false. Only the HTTP 404 for the page URL from a main-frame request sets it.
        client.onReceivedError(reader.webView, WebViewClient.ERROR_CONNECT, "refused", LocalServer.BASE_URL + "/files/ad.js");
        client.onReceivedError(reader.webView, WebViewClient.ERROR_UNSUPPORTED_SCHEME, "scheme", ARTICLE + "1.html");
        assertFalse(reader.loadFailed);
        client.onReceivedHttpError(reader.webView, request(ARTICLE + "1.html"),
                new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, new ByteArrayInputStream(new byte[0])));
        assertTrue(reader.loadFailed);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.network_link_error_view).getVisibility());
    }

    /**
     * Builds a reader from the extras the home screen sends: the article URL derived from the id,
     * the id, the title and an origin code (0 ordinary, 1 from a notice).
     */
    private NewsDetailsActivity reader(long id, String title, int from) {
        Intent intent = new Intent().putExtra("apus_news_details_url", ARTICLE + id + ".html")
                .putExtra("apus_news_c_t", id).putExtra("apus_news_title", title).putExtra("apus_news_from", from);
        return Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup().get();
    }

    /** The WebView's client hears the last loaded page start and finish. */
    private static void pageLoads(NewsDetailsActivity reader) {
        WebViewClient client = shadowOf(reader.webView).getWebViewClient();
        // Replaying the last URL the WebView was told to load means that after a retry it is the
        // reload that finishes.
        String url = shadowOf(reader.webView).getLastLoadedUrl();
        client.onPageStarted(reader.webView, url, null);
        client.onPageFinished(reader.webView, url);
    }

    /** Waits until the data manager has answered what was sent to it, then runs the main looper. */
    private static void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The countdown is queued behind everything already posted to the manager's handler, so
        // once it runs the earlier messages have been handled. Idling the main looper afterwards
        // delivers their results.
        NewsDataManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).handler.post(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 500 rounds with 10 ms sleeps, about five seconds, idling the main looper each
     * round so posted callbacks run. It returns false on timeout or interrupt, so callers must
     * assert the result.
     */
    private static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * A main-frame, non-redirect GET for the given URL with no headers, used to report an HTTP
     * error on the page itself.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * Depth-first search that can match the root itself and returns the first view of the type, or
     * null if none is found.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static TextView findText(View view, String text) {
        // contentEquals compares characters, so styled or non-String text still matches when the
        // characters are equal.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String item(long id, String title) {
        // Builds one list entry with an empty image. For example, item(2, "Second story") gives id
        // 2, summary "About Second story" and url ARTICLE + "2.html". Titles are not escaped, so
        // they must not contain quotes.
        return "{\"id\":" + id + ",\"title\":\"" + title + "\",\"summary\":\"About " + title + "\",\"url\":\"" + ARTICLE + id + ".html\",\"image\":\"\"}";
    }

    private void write(String name, String text) throws Exception {
        // Every file goes under the news folder of the temp root, and subfolders such as articles
        // are created as needed.
        File file = new File(tmp.getRoot(), "news/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }
}
