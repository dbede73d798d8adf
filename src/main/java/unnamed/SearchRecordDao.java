/*
 * Reads and writes search history rows through a content provider at CONTENT_URI. saveRecord
 * either refreshes the time of a row that matches content (ignoring case) and type, or inserts a
 * new row. querySuggestions returns up to 8 prefix matches, newest first. trimRecords caps the
 * table by time, and clearRecords deletes every row. The write methods swallow exceptions, while
 * the query methods let provider exceptions reach the caller, and the caller must close returned
 * cursors.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

public class SearchRecordDao {
    public static final Uri CONTENT_URI = Uri.parse("content://com.selvivo.abull.browser.provider.Browser/search_record");
    /**
     * Column set for full-row queries; hasRecord looks columns up by name, so their order does not
     * matter there.
     */
    private static final String[] PROJECTION = new String[]{"_id", "content", "domain", "type", "last_require_time"};

    /**
     * Scans every row through queryAll, so the cost grows with table size, which trimRecords keeps
     * near 500 when it is called.
     */
    private static boolean hasRecord(ContentResolver resolver, SearchRecord entry) {
        boolean hasEntry = false;
        Cursor cursor = null;
        try {
            cursor = SearchRecordDao.queryAll(resolver);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String content = cursor.getString(cursor.getColumnIndex("content"));
                    int type = cursor.getInt(cursor.getColumnIndex("type"));
                    // A null entry.content never matches; a null content in a row throws here, and
                    // the catch below then reports false.
                    if (!content.equalsIgnoreCase(entry.content) || type != entry.type)
                        continue;
                    hasEntry = true;
                    break;
                }
            }
        } catch (Exception e) {
            // On any exception the cursor is closed and false is returned, since a match would
            // already have ended the loop with break.
            if (cursor != null) {
                try {
                    cursor.close();
                    return hasEntry;
                } catch (Exception closeError) {
                }
            }
            return hasEntry;
        } catch (Throwable t) {
            // Throwables that are not Exceptions still close the cursor before being rethrown.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception closeError) {
                }
            }
            throw t;
        }
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception closeError) {
            }
        }
        return hasEntry;
    }

    public static void saveRecord(ContentResolver resolver, SearchRecord entry) {
        // Java assertions are off unless enabled, so these conditions are stated rather than
        // checked at runtime.
        assert resolver != null && entry != null && entry.content != null;
        try {
            ContentValues values = new ContentValues();
            // Example: saving "News" as type 0 when "news" with type 0 exists updates only that
            // row's time; its content and domain stay as they were.
            if (SearchRecordDao.hasRecord(resolver, entry)) {
                // An existing record only gets its time refreshed. Content is bound as an
                // argument and matched ignoring case, as hasRecord does; type is inlined as an int.
                String selection = "content = ? COLLATE NOCASE AND type=" + entry.type;
                values.put("last_require_time", entry.lastRequireTime);
                resolver.update(CONTENT_URI, values, selection, new String[]{entry.content});
            } else {
                values.put("content", entry.content);
                // Domain is written only when set; otherwise the column is left out of the insert.
                if (entry.domain != null) {
                    values.put("domain", entry.domain);
                }
                values.put("last_require_time", entry.lastRequireTime);
                values.put("type", entry.type);
                resolver.insert(CONTENT_URI, values);
            }
        } catch (Exception e) {
        }
    }

    public static Cursor querySuggestions(ContentResolver resolver, String prefix) {
        // An empty or null prefix returns null rather than all rows, so callers must handle a null
        // cursor.
        if (TextUtils.isEmpty(prefix)) {
            return null;
        }
        // The prefix becomes a LIKE pattern: "go" matches "google" and "good", and any % or _ in
        // the input acts as a wildcard too.
        String[] whereArgs = new String[]{prefix + "%"};
        // The 8-row cap is carried in the sort order string, after sorting newest first.
        return resolver.query(CONTENT_URI, PROJECTION, "(content LIKE ?)", whereArgs, "last_require_time DESC LIMIT 8");
    }

    public static void clearRecords(ContentResolver resolver) {
        assert resolver != null;
        try {
            // A null selection deletes every row.
            resolver.delete(CONTENT_URI, null, null);
        } catch (Exception e) {
        }
    }

    public static Cursor queryAll(ContentResolver resolver) {
        assert resolver != null;
        return resolver.query(CONTENT_URI, PROJECTION, null, null, "last_require_time DESC");
    }

    // keeps only the 500 most recently used records
    public static void trimRecords(ContentResolver resolver) {
        Cursor cursor = null;
        try {
            // Only id and time are fetched, which is enough to find the cutoff.
            cursor = resolver.query(CONTENT_URI, new String[]{"_id", "last_require_time"}, null, null, "last_require_time DESC");
            // Example: with 503 rows, the 500th row's time becomes the cutoff and the rows older
            // than it, at most 3, are deleted; with exactly 500 rows nothing happens.
            if (cursor != null && cursor.getCount() > 500) {
                // Position 499 is the 500th row. Only rows strictly older than its time are
                // deleted, so rows sharing that time survive and more than 500 can remain.
                cursor.moveToPosition(499);
                long lastTime = cursor.getLong(cursor.getColumnIndex("last_require_time"));
                // The cutoff is a long read from the cursor, so putting it straight into the
                // selection leaves no text to quote.
                resolver.delete(CONTENT_URI, "last_require_time < " + lastTime, null);
            }
            // A null cursor leaves nothing to close, so the method ends here.
            if (cursor == null) {
                return;
            }
        } catch (Exception e) {
            // Query and delete failures are swallowed after the cursor is closed.
            if (cursor != null) {
                try {
                    cursor.close();
                    return;
                } catch (Exception closeError) {
                    return;
                }
            }
            return;
        } catch (Throwable t) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception closeError) {
                }
            }
            throw t;
        }
        try {
            cursor.close();
        } catch (Exception closeError) {
        }
    }
}
