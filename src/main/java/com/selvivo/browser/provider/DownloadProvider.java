/*
 * Serves three download tables from one SQLite database through content URIs, one path per table
 * with the same name. Each call looks up its table through the matcher and runs the operation on
 * the helper's database. Writes are wrapped in a transaction that commits only when a row was
 * affected, and then notify the content resolver. Exceptions are swallowed, so callers see null or
 * zero on failure.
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

import unnamed.DownloadDatabaseHelper;

public class DownloadProvider extends ContentProvider {

    private DownloadDatabaseHelper dbHelper;

    /**
     * Each path string equals its table name in getTableName, so renaming one means changing both.
     * URIs with a trailing row id do not match.
     */
    private static final UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.selvivo.abull.browser.provider.download",
                "dowload_file_fragment_info", 1);
        uriMatcher.addURI("com.selvivo.abull.browser.provider.download",
                "download_item_info", 2);
        uriMatcher.addURI("com.selvivo.abull.browser.provider.download",
                "dowloaded_file_info", 3);
    }

    /**
     * Set in onCreate and used only to reach the content resolver for change notifications.
     */
    private Context context;

    @Override
    public boolean onCreate() {
        context = getContext();
        dbHelper = DownloadDatabaseHelper.getInstance(context);
        return true;
    }

    /**
     * Codes 1 to 3 map in addURI order. Any other code returns null, and every caller then skips
     * the database work.
     */
    private static String getTableName(int flag) {
        String table = null;
        switch (flag) {
            case 1:
                table = "dowload_file_fragment_info";
                break;
            case 2:
                table = "download_item_info";
                break;
            case 3:
                table = "dowloaded_file_info";
                break;
            default:
                table = null;
                break;
        }
        return table;
    }

    /**
     * Passes the caller's projection, selection, arguments and sort order straight to SQLite on
     * the readable database. Returns null for an unmatched URI or on error.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
                                     String[] selectionArgs, String sortOrder) {
        Cursor rtnCursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String table = getTableName(uriMatcher.match(uri));
            if (table != null) {
                rtnCursor = db.query(table, projection, selection,
                        selectionArgs, null, null, sortOrder);
                // Lets the returned cursor observe later notifications on this URI and on the row
                // URIs beneath it.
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
                // An id of -1 means the insert failed. The transaction is then not marked
                // successful, and endTransaction rolls it back.
                if (id >= 0) {
                    db.setTransactionSuccessful();
                    // For example, row id 12 on the download_item_info URI yields
                    // .../download_item_info/12.
                    rtnUri = ContentUris.withAppendedId(uri, id);
                    context.getContentResolver().notifyChange(rtnUri, null);
                }
            }
        } catch (Exception e) {
        } finally {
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
                // With no matching rows, the transaction ends unmarked and observers are not told.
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
            // Always called, even for an unmatched URI where no transaction exists; the helper
            // absorbs the resulting exception.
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
                // One transaction covers the whole array. Failed rows are skipped and the others
                // commit together, so two good rows and one failure return 2.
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
     * Ends the caller's transaction, committing if it was marked successful and rolling back
     * otherwise. Any exception from ending is absorbed.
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
