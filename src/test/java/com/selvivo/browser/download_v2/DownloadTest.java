/*
 * Runs downloads end to end under Robolectric. Each test serves seeded random bytes from a local
 * HTTP server rooted in a temporary folder, fires the current tab's download listener on a set-up
 * main screen and clicks through the dialog. It then polls the main looper until the completion
 * notice shows and compares the saved file byte for byte. setUp stores a chosen download folder
 * with faked free space and reports Wi-Fi. Other tests check the download list, the notifications
 * and their setting, and opening a saved offline page.
 */
package com.selvivo.browser.download_v2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.selvivo.browser.R;
import com.selvivo.browser.download.DownloadCompletedNotifyView;
import com.selvivo.browser.main.SuperBrowserActivity;
import com.selvivo.browser.offlinereader.OfflineReaderListActivity;
import com.selvivo.browser.settings.SettingsActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.Callable;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import unnamed.CustomDialog;
import unnamed.DownloadDialog;
import unnamed.FileUtils;
import unnamed.PrefsUtil;
import unnamed.SavedPageContract;

/** Downloads from the main screen's web view through the dialog, the engine, the notice and the lists. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * A fresh root for each test, removed afterwards; it is the server's document root and also
     * holds the chosen folder.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Context ctx;
    private File chosen;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // Tests fetch BASE_URL + "/files/<name>", which serve backs with a file under tmp/files;
        // gone.pdf is never served.
        LocalServer.start(tmp.getRoot());
        // serve writes straight into this folder, and Files.write does not create missing parent
        // directories.
        new File(tmp.getRoot(), "files").mkdirs();
        chosen = tmp.newFolder("chosen");
        // Reports 100000 total, free and available blocks for the chosen folder, so any free-space
        // query on it sees ample room.
        ShadowStatFs.registerStats(chosen, 100000, 100000, 100000);
        // Downloads land in chosen unless the dialog's default-folder box is ticked.
        PrefsUtil.putString(ctx, FileUtils.KEY_DOWNLOAD_PATH, chosen.getPath());
        // With Wi-Fi the dialog's button starts the download at once; the mobile test switches
        // network before building the screen.
        setNetwork(ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Replaces the active network the shadow reports with a connected, available one of the given
     * type and subtype 0.
     */
    private void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private byte[] serve(String name, int size) throws Exception {
        byte[] data = new byte[size];
        // Seeding by size makes the content the same on every run; serve("report.pdf", 50000)
        // writes 50000 bytes to tmp/files/report.pdf and returns them for comparison.
        new Random(size).nextBytes(data);
        Files.write(new File(tmp.getRoot(), "files/" + name).toPath(), data);
        return data;
    }

    private static SuperBrowserActivity mainScreen() {
        // setup() takes the activity through create, start and resume, so its tab controller and
        // current web view exist when a download is fired.
        return Robolectric.buildActivity(SuperBrowserActivity.class).setup().get();
    }

    /** What the tab's web view does when a link turns out to be a download. */
    private static DownloadDialog webViewDownload(SuperBrowserActivity a, String url, String mimeType, long length) {
        // Arguments are URL, user agent, content disposition, MIME type and length; with no
        // content disposition the name must come from the URL or the server.
        shadowOf(a.tabController.currentTab.webView).getDownloadListener()
                .onDownloadStart(url, "UA", null, mimeType, length);
        // Assumes the listener opened a DownloadDialog synchronously; any other latest dialog
        // makes the cast throw.
        return (DownloadDialog) ShadowDialog.getLatestDialog();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls for at most 10 seconds; each round runs the tasks posted to the main looper, so
        // results that background work posts there get delivered, then sleeps 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static DownloadCompletedNotifyView waitForNotice(final SuperBrowserActivity a) throws Exception {
        // Done once the main screen has a notice and made it visible; the view inside holds the
        // name, folder, type and summary the tests check.
        waitFor(() -> a.downloadNotice != null && a.downloadNotice.getVisibility() == View.VISIBLE);
        return a.downloadNotice.notifyView;
    }

    private static ListView listOf(android.app.Activity activity) {
        // Only works for activities whose layout root, the first child of the content frame, is a
        // ListView.
        return (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void downloadButtonSavesServedFileIntoChosenDirectory() throws Exception {
        byte[] data = serve("report.pdf", 50000);
        SuperBrowserActivity a = mainScreen();
        DownloadDialog dialog = webViewDownload(a, LocalServer.BASE_URL + "/files/report.pdf", "application/pdf", data.length);
        assertEquals("report.pdf", dialog.getFileName());
        // 50000 / 1024 = 48.83, shown to one decimal as "48.8 KB".
        assertEquals("48.8 KB", dialog.sizeView.getText().toString());
        dialog.positiveButton.performClick();
        waitForNotice(a);
        assertArrayEquals(data, Files.readAllBytes(new File(chosen, "report.pdf").toPath()));
    }

    @Test
    public void defaultFolderChoiceIsTheFolderTheNoticeGets() throws Exception {
        byte[] data = serve("photo.png", 500);
        SuperBrowserActivity a = mainScreen();
        DownloadDialog dialog = webViewDownload(a, LocalServer.BASE_URL + "/files/photo.png", "image/png", 0);
        ((CheckBox) dialog.findViewById(R.id.default_dir)).setChecked(true);
        dialog.positiveButton.performClick();
        // Ticking the box overrides the folder saved in setUp: the notice's folder and the saved
        // file both use FileUtils.getDefaultDir().
        assertEquals(FileUtils.getDefaultDir(), waitForNotice(a).fileDir);
        assertArrayEquals(data, Files.readAllBytes(new File(FileUtils.getDefaultDir(), "photo.png").toPath()));
    }

    @Test
    public void namelessUrlGetsItsNameFromTheServer() throws Exception {
        byte[] data = serve("manual.pdf", 3000);
        SuperBrowserActivity a = mainScreen();
        // The URL's path carries no file name and no MIME type is passed, yet the notice and the
        // file are expected under the served name manual.pdf.
        webViewDownload(a, LocalServer.BASE_URL + "/download?file=manual.pdf", null, 0).positiveButton.performClick();
        assertEquals("manual.pdf", waitForNotice(a).fileName);
        assertArrayEquals(data, Files.readAllBytes(new File(chosen, "manual.pdf").toPath()));
    }

    @Test
    public void nonHttpUrlShowsCannotDownload() {
        SuperBrowserActivity a = mainScreen();
        // An ftp URL is refused right after the click, so the toast is checked without waiting.
        webViewDownload(a, "ftp://127.0.0.1/a.zip", "application/zip", 10).positiveButton.performClick();
        assertEquals(ctx.getString(R.string.cannot_download), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void completedNoticeShowsFileTypeAndOpensFile() throws Exception {
        byte[] data = serve("song.mp3", 2000);
        SuperBrowserActivity a = mainScreen();
        DownloadDialog dialog = webViewDownload(a, LocalServer.BASE_URL + "/files/song.mp3", "audio/mpeg", 2000);
        assertEquals(View.VISIBLE, dialog.playButton.getVisibility());
        dialog.positiveButton.performClick();
        DownloadCompletedNotifyView notice = waitForNotice(a);
        // The notice classes the mp3 as type 2, and its icon shows the same number as its drawable
        // level.
        assertEquals(2, notice.fileType);
        assertEquals(2, notice.fileTypeImage.getDrawable().getLevel());
        assertEquals("song.mp3", notice.fileNameView.getText().toString());
        assertEquals(ctx.getString(R.string.download_completed), notice.summaryView.getText().toString());
        // Opening starts a VIEW intent with the served MIME type; the file is read back through
        // its content URI and the notice must then be gone.
        notice.openButton.performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("audio/mpeg", open.getType());
        // left open: closing a ParcelFileDescriptor fails on this JVM (java.io is not opened to it)
        assertArrayEquals(data, ctx.getContentResolver().openInputStream(open.getData()).readAllBytes());
        assertEquals(View.GONE, a.downloadNotice.getVisibility());
    }

    @Test
    public void downloadListShowsTheDownloadAsItCompletes() throws Exception {
        serve("notes.txt", 100);
        SuperBrowserActivity a = mainScreen();
        // The list screen is open before the download starts, so the row can only appear if the
        // list refreshes itself.
        final ListView list = listOf(Robolectric.buildActivity(DownloadListActivity.class).setup().get());
        webViewDownload(a, LocalServer.BASE_URL + "/files/notes.txt", "text/plain", 100).positiveButton.performClick();
        // refreshed through DownloadCallbackReceiver, which the main screen registered
        waitFor(() -> list.getCount() > 0 && "notes.txt\nCompleted · 100 B".equals(list.getItemAtPosition(0)));
    }

    @Test
    public void mobileNetworkAsksBeforeDownloading() throws Exception {
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        byte[] data = serve("big.zip", 1000);
        SuperBrowserActivity a = mainScreen();
        webViewDownload(a, LocalServer.BASE_URL + "/files/big.zip", "application/zip", 1000).positiveButton.performClick();
        // On mobile data the download button brings up a CustomDialog to confirm, and nothing is
        // on disk until its positive button is clicked.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof CustomDialog);
        assertFalse(new File(chosen, "big.zip").exists());
        ask.findViewById(R.id.positive_btn).performClick();
        waitForNotice(a);
        assertArrayEquals(data, Files.readAllBytes(new File(chosen, "big.zip").toPath()));
    }

    @Test
    public void missingFileIsReportedAsFailedAndLeavesNothing() throws Exception {
        SuperBrowserActivity a = mainScreen();
        webViewDownload(a, LocalServer.BASE_URL + "/files/gone.pdf", "application/pdf", 100).positiveButton.performClick();
        DownloadCompletedNotifyView notice = waitForNotice(a);
        // Failure shows the failed summary, hides the open button and leaves no partial file.
        assertEquals(ctx.getString(R.string.download_failed), notice.summaryView.getText().toString());
        assertEquals(View.GONE, notice.openButton.getVisibility());
        assertFalse(new File(chosen, "gone.pdf").exists());
    }

    @Test
    public void failedDownloadKeepsTheEarlierFileOfItsName() throws Exception {
        File earlier = new File(chosen, "gone.pdf");
        // A file of the same name already exists; the failed download must leave its content
        // "earlier" untouched.
        Files.write(earlier.toPath(), "earlier".getBytes());
        SuperBrowserActivity a = mainScreen();
        webViewDownload(a, LocalServer.BASE_URL + "/files/gone.pdf", "application/pdf", 100).positiveButton.performClick();
        assertEquals(ctx.getString(R.string.download_failed), waitForNotice(a).summaryView.getText().toString());
        assertEquals("earlier", new String(Files.readAllBytes(earlier.toPath())));
    }

    @Test
    public void completedDownloadIsNotifiedUntilSwitchedOffInSettings() throws Exception {
        serve("first.txt", 10);
        serve("second.txt", 20);
        NotificationManager nm = ctx.getSystemService(NotificationManager.class);
        SuperBrowserActivity a = mainScreen();
        webViewDownload(a, LocalServer.BASE_URL + "/files/first.txt", "text/plain", 10).positiveButton.performClick();
        waitForNotice(a);
        // The first completion posts exactly one notification, titled with the file name.
        assertEquals(1, shadowOf(nm).size());
        assertEquals("first.txt", shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        // Clicking this row in a fresh settings screen turns completion notifications off, as the
        // count staying at 1 after the second download shows.
        Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.settings_download_notify).performClick();
        webViewDownload(a, LocalServer.BASE_URL + "/files/second.txt", "text/plain", 20).positiveButton.performClick();
        waitForNotice(a);
        assertTrue(new File(chosen, "second.txt").exists());
        assertEquals(1, shadowOf(nm).size());
    }

    @Test
    public void savedPageOpensInATabOfTheMainScreen() throws Exception {
        File page = tmp.newFile("page.mht");
        ContentValues values = new ContentValues();
        values.put("title", "Saved article");
        values.put("path", page.getPath());
        values.put("url", "http://example.org/a");
        values.put("saved_time", System.currentTimeMillis());
        // Adds the row the offline reader lists: title, file path, source URL and save time.
        ctx.getContentResolver().insert(SavedPageContract.CONTENT_URI, values);
        // Kept as a controller so the reader's intent can later be delivered through newIntent.
        ActivityController<SuperBrowserActivity> main = Robolectric.buildActivity(SuperBrowserActivity.class).setup();
        OfflineReaderListActivity reader = Robolectric.buildActivity(OfflineReaderListActivity.class).setup().get();
        ListView list = listOf(reader);
        assertEquals("Saved article", list.getItemAtPosition(0));
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(reader).getNextStartedActivity();
        assertEquals("saved_page_" + page.getPath(), open.getDataString());
        main.newIntent(open);
        // The tab ends on the page's file: URI, the same form Tab.loadSavedPage builds with
        // Uri.fromFile.
        assertEquals(Uri.fromFile(page).toString(), main.get().tabController.currentTab.getUrl());
    }
}
