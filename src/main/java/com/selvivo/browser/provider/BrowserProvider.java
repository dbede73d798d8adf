/*
 * Exposes a browser SQLite database to other components as a content provider, mapping six fixed
 * URI paths to same-named tables and passing query, insert, update, delete and bulk-insert calls
 * through to them. Writes run inside a transaction on the writable database and commit only when a
 * row was written. After a write, the resolver is notified so that cursors returned by query can
 * refresh. Exceptions are swallowed, so failures reach the caller as null or zero.
 */
package com.selvivo.browser.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import unnamed.BrowserDatabaseHelper;

public class BrowserProvider extends ContentProvider {

    private BrowserDatabaseHelper dbHelper;

    /**
     * Matches only the bare collection paths: a URI with a row id appended, such as
     * .../bookmarks/7, yields NO_MATCH (-1), and every operation then does nothing.
     */
    private static final UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.selvivo.abull.browser.provider.Browser", "bookmarks", 1);
        uriMatcher.addURI("com.selvivo.abull.browser.provider.Browser", "search_record", 2);
        uriMatcher.addURI("com.selvivo.abull.browser.provider.Browser", "thumbnails", 3);
        uriMatcher.addURI("com.selvivo.abull.browser.provider.Browser", "touchicon_info", 4);
        uriMatcher.addURI("com.selvivo.abull.browser.provider.Browser", "bookmark_and_touchicon_info", 5);
        uriMatcher.addURI("com.selvivo.abull.browser.provider.Browser", "t_h_r", 6);
    }

    private Context context;

    @Override
    public boolean onCreate() {
        context = getContext();
        dbHelper = BrowserDatabaseHelper.getInstance(context);
        return true;
    }

    /**
     * Codes 1 to 6 map back in addURI order. Any other code, including NO_MATCH, returns null,
     * which every caller treats as "do nothing".
     */
    private static String getTableName(int flag) {
        String table = null;
        switch (flag) {
        case 1:
            table = "bookmarks";
            break;
        case 2:
            table = "search_record";
            break;
        case 3:
            table = "thumbnails";
            break;
        case 4:
            table = "touchicon_info";
            break;
        case 5:
            table = "bookmark_and_touchicon_info";
            break;
        case 6:
            table = "t_h_r";
            break;
        default:
            table = null;
            break;
        }
        return table;
    }

    /**
     * Like the other data methods, this is synchronized, so calls on one provider instance run one
     * at a time. It returns null for an unmatched URI or on any exception.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        Cursor rtnCursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String table = getTableName(uriMatcher.match(uri));
            if (table != null) {
                if (table.equals("bookmark_and_touchicon_info")) {
                    // joined view: the 25 most visited bookmarks with their touch icons
                    rtnCursor = db.rawQuery("select * from bookmarks as a left outer join touchicon_info as b on a.touchicon_url = b.touchicon_url order by a.visite desc limit 25", null);
                } else {
                    // Only this branch passes on the caller's projection, selection, arguments and
                    // sort order. The joined query above ignores all four.
                    rtnCursor = db.query(table, projection, selection,
                            selectionArgs, null, null, sortOrder);
                }
                // Ties the cursor to the requested URI so it observes the changes the write
                // methods notify, including the per-row URIs from insert and bulkInsert.
                rtnCursor.setNotificationUri(context.getContentResolver(), uri);
            }
        } catch (Exception e) {
        }

        return rtnCursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        Uri rtnUri = null;
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
            String table = getTableName(uriMatcher.match(uri));
            if (table != null) {
                db.beginTransaction();
                long id = db.insert(table, null, values);
                // SQLiteDatabase.insert returns -1 on failure. Only a non-negative id marks the
                // transaction successful; otherwise ending it rolls back.
                if (id >= 0) {
                    db.setTransactionSuccessful();
                    // For example, id 7 on the bookmarks URI gives .../bookmarks/7, which is both
                    // returned and notified.
                    rtnUri = ContentUris.withAppendedId(uri, id);
                    context.getContentResolver().notifyChange(rtnUri, null);
                }
            }
        } catch (Exception e) {
        } finally {
            // Runs on every path, even when no transaction was begun. In that case the exception
            // from ending it is absorbed inside the helper.
            endTransaction();
        }
        return rtnUri;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int rowsAffected = 0;
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
            String table = getTableName(uriMatcher.match(uri));
            if (table != null) {
                db.beginTransaction();
                rowsAffected = db.delete(table, selection, selectionArgs);
                // When no row matched, the transaction ends unmarked, nothing is notified, and 0
                // is returned. The same rule applies to update.
                if (rowsAffected > 0) {
                    db.setTransactionSuccessful();
                    context.getContentResolver().notifyChange(uri, null);
                }
            }
        } catch (Exception e) {
        } finally {
            endTransaction();
        }
        return rowsAffected;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        int rtnInt = 0;
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
            String table = getTableName(uriMatcher.match(uri));
            if (table != null) {
                db.beginTransaction();
                rtnInt = db.update(table, values, selection, selectionArgs);
                if (rtnInt > 0) {
                    db.setTransactionSuccessful();
                    context.getContentResolver().notifyChange(uri, null);
                }
            }
        } catch (Exception e) {
        } finally {
            endTransaction();
        }
        return rtnInt;
    }

    @Override
    public synchronized int bulkInsert(Uri uri, ContentValues[] values) {
        String tableName;
        SQLiteDatabase db;
        int count = 0;
        try {
            db = dbHelper.getWritableDatabase();
            tableName = getTableName(uriMatcher.match(uri));
            if (tableName != null) {
                db.beginTransaction();
                // One transaction covers the whole array. A row whose insert returns -1 is skipped
                // and not counted: three values with the second failing return 2, and the other
                // two commit. A null array throws after beginTransaction, so nothing commits and 0
                // is returned.
                for (ContentValues cv : values) {
                    long rowId = db.insert(tableName, null, cv);
                    if (rowId >= 0) {
                        Uri rowUri = ContentUris.withAppendedId(uri, rowId);
                        context.getContentResolver().notifyChange(rowUri, null);
                        count++;
                    }
                }
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
        } finally {
            endTransaction();
        }
        return count;
    }

    /**
     * Ends whichever transaction the calling method began, committing it if marked successful and
     * rolling back otherwise. It is synchronized on the same instance as its callers, which
     * already hold that lock.
     */
    private synchronized void endTransaction() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.endTransaction();
        } catch (Exception e) {
            // do nothing
        }
    }
}
