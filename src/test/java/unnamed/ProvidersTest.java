/*
 * Drives the app's content providers only through the ContentResolver, so each test covers URI
 * matching, insert, bulk insert, update, delete and query the way any client would reach them.
 * Tests first delete the rows they later count, so each count depends only on that test's own
 * writes. The upgrade test writes browser.db by hand at schema versions 1 to 4. It then clears the
 * helper singleton by reflection and re-registers the provider, so the old file is really opened
 * and upgraded. The last test fills the search record table past 500 rows and checks which rows
 * trimming keeps.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.selvivo.browser.provider.BrowserProvider;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The content providers through a ContentResolver, the browser database upgrade, search record trimming. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    /**
     * Authority base URIs; a test appends a path segment that the provider maps to a table or
     * view, and a segment it does not know yields null or 0, as the rollback test checks for all
     * three.
     */
    private static final String BROWSER = "content://com.selvivo.abull.browser.provider.Browser/";
    private static final String DOWNLOAD = "content://com.selvivo.abull.browser.provider.download/";
    private static final String DOWNLOAD2 = "content://com.selvivo.abull.browser.provider.download2/";
    /**
     * One resolver serves every test; each call is routed by the authority in its URI.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void browserProviderWritesAndQueriesBookmarksWithTheirTouchIcons() {
        Uri bookmarks = Uri.parse(BROWSER + "bookmarks");
        Uri icons = Uri.parse(BROWSER + "touchicon_info");
        // Both tables are emptied so the joined count of 3 below sees only the rows inserted here.
        resolver.delete(bookmarks, null, null);
        resolver.delete(icons, null, null);
        // A's touchicon_url equals the icon row inserted next, which is how the joined query finds
        // the blob for A.
        assertNotNull(resolver.insert(bookmarks, values("title", "A", "visite", 3, "touchicon_url", "http://a/i.png")));
        assertNotNull(resolver.insert(icons, values("touchicon_url", "http://a/i.png", "touchicon_data", new byte[]{1, 2})));
        // bulkInsert returns the number of rows written, here both B and C.
        assertEquals(2, resolver.bulkInsert(bookmarks, new ContentValues[]{values("title", "B", "visite", 5), values("title", "C", "visite", 1)}));
        // The join returns 3 rows although only A has an icon row, so bookmarks without an icon
        // are kept in the result.
        try (Cursor c = resolver.query(Uri.parse(BROWSER + "bookmark_and_touchicon_info"), null, null, null, null)) {
            assertEquals(3, c.getCount());
            // Visits are B 5, A 3, C 1, so in descending order A is at index 1 and carries the
            // icon bytes {1, 2}.
            c.moveToPosition(1); // most visited first
            assertEquals("A", c.getString(c.getColumnIndex("title")));
            assertArrayEquals(new byte[]{1, 2}, c.getBlob(c.getColumnIndex("touchicon_data")));
        }
        // update and delete return affected row counts; the delete matches the new title A2, which
        // shows that the update was committed.
        assertEquals(1, resolver.update(bookmarks, values("title", "A2"), "title = ?", new String[]{"A"}));
        assertEquals(1, resolver.delete(bookmarks, "title = ?", new String[]{"A2"}));
    }

    @Test
    public void downloadProvidersWriteAndQueryTheirTables() {
        // Two download tables, one reached by path and one by its contract URI, must accept the
        // same url and path columns.
        for (Uri uri : new Uri[]{Uri.parse(DOWNLOAD + "download_item_info"), SavedPageContract.CONTENT_URI}) {
            resolver.delete(uri, null, null);
            assertNotNull(resolver.insert(uri, values("url", "http://a")));
            assertEquals(2, resolver.bulkInsert(uri, new ContentValues[]{values("url", "http://b"), values("url", "http://c")}));
            // After the inserts the rows are a, b and c; only a gets path /p.
            assertEquals(1, resolver.update(uri, values("path", "/p"), "url = ?", new String[]{"http://a"}));
            assertEquals(1, resolver.delete(uri, "url = ?", new String[]{"http://b"}));
            // Left with a (/p) and c, the filter on path /p matches exactly one row.
            try (Cursor c = resolver.query(uri, new String[]{"url", "path"}, "path = ?", new String[]{"/p"}, null)) {
                assertEquals(1, c.getCount());
            }
        }
    }

    @Test
    public void failedWritesRollBackAndUnknownUrisGiveNullOrZero() {
        Uri icons = Uri.parse(BROWSER + "touchicon_info");
        // Emptied first so the final count of 1 can only be the z row.
        resolver.delete(icons, null, null);
        // touchicon_data is NOT NULL: the insert fails and its transaction rolls back
        assertNull(resolver.insert(icons, values("touchicon_url", "x")));
        // the failing row is skipped, the other one commits
        assertEquals(1, resolver.bulkInsert(icons, new ContentValues[]{values("touchicon_url", "y"), values("touchicon_url", "z", "touchicon_data", new byte[]{9})}));
        // x never committed, so the update matches nothing and returns 0.
        assertEquals(0, resolver.update(icons, values("touchicon_data", new byte[]{1}), "touchicon_url = ?", new String[]{"x"}));
        // Of x, y and z only z has its blob, so one row is left.
        try (Cursor c = resolver.query(icons, null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
        // Every authority gives null for insert and query and 0 for update, delete and bulkInsert
        // on a path it does not match.
        for (String base : new String[]{BROWSER, DOWNLOAD, DOWNLOAD2}) {
            Uri unknown = Uri.parse(base + "unknown");
            assertNull(resolver.insert(unknown, values("url", "u")));
            assertNull(resolver.query(unknown, null, null, null, null));
            assertEquals(0, resolver.update(unknown, values("url", "u"), null, null));
            assertEquals(0, resolver.delete(unknown, null, null));
            assertEquals(0, resolver.bulkInsert(unknown, new ContentValues[]{values("url", "u")}));
        }
    }

    @Test
    public void browserDatabaseVersions1To4OpenedThroughTheProviderUpgradeTo5() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // mInstance is the helper's static singleton; setting it to null below makes getInstance
        // build a new helper that opens the file again.
        Field instance = BrowserDatabaseHelper.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        for (int version = 1; version <= 4; version++) {
            // As on a new start: the helper is made again and opens the old file.
            BrowserDatabaseHelper.getInstance(app).close();
            instance.set(null, null);
            File file = app.getDatabasePath("browser.db");
            SQLiteDatabase.deleteDatabase(file);
            file.getParentFile().mkdirs();
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
            // Version 1 has bookmarks only, 2 adds t_h_r, 3 adds t_h_r.vc and 4 adds
            // bookmarks.privacy_site.
            db.execSQL("CREATE TABLE bookmarks(_id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT,url TEXT,visite INTEGER NOT NULL DEFAULT 0,touchicon_url TEXT"
                    + (version >= 4 ? ",privacy_site INTEGER NOT NULL DEFAULT 0)" : ")"));
            if (version >= 2) {
                db.execSQL("CREATE TABLE t_h_r(_id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT" + (version >= 3 ? ",vc INTEGER NOT NULL DEFAULT 0)" : ")"));
            }
            // One row that the upgrade must carry over.
            db.execSQL("INSERT INTO bookmarks(title) VALUES('kept')");
            // setVersion writes the file's user_version, which the opening helper compares with
            // its own version to decide whether to upgrade.
            db.setVersion(version);
            db.close();
            // A provider registered after the reset makes the queries below go through the new
            // helper.
            Robolectric.setupContentProvider(BrowserProvider.class, "com.selvivo.abull.browser.provider.Browser");
            // Projecting privacy_site needs the upgraded column, and a count of 1 shows that the
            // kept row survived.
            try (Cursor c = resolver.query(Uri.parse(BROWSER + "bookmarks"), new String[]{"title", "privacy_site"}, null, null, null)) {
                assertEquals("v" + version, 1, c.getCount());
            }
            // Asks for vc and site_sort, which no hand-written version has; the assertion needs a
            // non-null cursor even for version 1, where t_h_r did not exist.
            try (Cursor c = resolver.query(Uri.parse(BROWSER + "t_h_r"), new String[]{"vc", "site_sort"}, null, null, null)) {
                assertNotNull("v" + version, c);
            }
            assertEquals(5, BrowserDatabaseHelper.getInstance(app).getReadableDatabase().getVersion());
        }
    }

    @Test
    public void trimRecordsKeepsThe500NewestPast500Rows() {
        // Starts from an empty table so that exactly 510 rows exist.
        SearchRecordDao.clearRecords(resolver);
        ContentValues[] rows = new ContentValues[510];
        for (int i = 0; i < rows.length; i++) {
            // Times 1000 to 1509 are distinct, so q0 to q9 (times 1000 to 1009) are the 10 oldest
            // and the ones past 500.
            rows[i] = values("content", "q" + i, "type", 0, "last_require_time", 1000L + i);
        }
        resolver.bulkInsert(SearchRecordDao.CONTENT_URI, rows);
        SearchRecordDao.trimRecords(resolver);
        try (Cursor c = SearchRecordDao.queryAll(resolver)) {
            assertEquals(500, c.getCount());
            // The last row being q10, the oldest row kept, means queryAll lists the newest rows
            // first.
            c.moveToLast();
            assertEquals("q10", c.getString(c.getColumnIndex("content")));
        }
    }

    /** Name, value pairs; SQLite's column types turn numbers given as text into numbers. */
    private static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        // Pairs are read two at a time, so the array must hold an even number of items, a name
        // before each value.
        for (int i = 0; i < pairs.length; i += 2) {
            // Byte arrays are stored as blobs; every other value is stored as its String.valueOf
            // text.
            if (pairs[i + 1] instanceof byte[]) {
                values.put((String) pairs[i], (byte[]) pairs[i + 1]);
            } else {
                values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
            }
        }
        return values;
    }
}
