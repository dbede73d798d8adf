/*
 * Exposes three tables of the database held by SavedPageDatabaseHelper through content URIs whose
 * paths equal the table names. Queries go straight to the readable database. Inserts, updates,
 * deletes and bulk inserts each run in a transaction on the writable database, commit only when
 * something was written, and then notify the content resolver. Write methods end a transaction
 * only when a table was resolved, and all exceptions are swallowed, returning null or zero.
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

import unnamed.SavedPageDatabaseHelper;

public class DownloadProvider2 extends ContentProvider {
	private SavedPageDatabaseHelper dbHelper;
	
	/**
	 * A URI with an appended id does not match. Its code of -1 leads getTableName to return null.
	 */
	private static final UriMatcher uriMatcher;
	
	static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.selvivo.abull.browser.provider.download2",
                "saved_page", 1);
        uriMatcher.addURI("com.selvivo.abull.browser.provider.download2",
                "marked_ad_info", 2);
        uriMatcher.addURI("com.selvivo.abull.browser.provider.download2",
                "website_ads_info", 3);
    }

    private Context context;
    
    @Override
    public boolean onCreate() {
        context = getContext();
        dbHelper = SavedPageDatabaseHelper.getInstance(context);
        return true;
    }

    /**
     * Turns matcher codes 1 to 3 into table names in addURI order; any other code returns null.
     */
    private static String getTableName(int flag) {
        String table = null;
        switch (flag) {
            case 1:
                table = "saved_page";
                break;
            case 2:
                table = "marked_ad_info";
                break;
            case 3:
                table = "website_ads_info";
                break;
            default:
                table = null;
                break;
        }
        return table;
    }

    /**
     * Returns null when the URI matches no table or the query throws. Otherwise the cursor is tied
     * to the request URI for change notifications.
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
        SQLiteDatabase db = null;
        // Declared before the try so the finally block can tell whether a table was resolved and a
        // transaction started.
        String table = null;
        try {
            db = dbHelper.getWritableDatabase();
            table = getTableName(uriMatcher.match(uri));
            if (table != null) {
                db.beginTransaction();
                long id = db.insert(table, null, values);
                // A negative id means the insert failed. The transaction then ends unmarked and
                // rolls back.
                if (id >= 0) {
                    db.setTransactionSuccessful();
                    rtnUri = ContentUris.withAppendedId(uri, id);
                    context.getContentResolver().notifyChange(rtnUri, null);
                }
            }
        } catch (Exception e) {
        } finally {
            // Skips ending when the URI matched nothing or the writable database could not be
            // opened, since no transaction was started in either case.
            if(table != null){
                endTransaction();
            }
        }
        return rtnUri;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int rowsAffected = 0;
        SQLiteDatabase db = null;
        String table = null;
        try {
            db = dbHelper.getWritableDatabase();
            table = getTableName(uriMatcher.match(uri));
            if (table != null) {
                db.beginTransaction();
                rowsAffected = db.delete(table, selection, selectionArgs);
                // Zero deleted rows leave the transaction unmarked, so nothing is committed or
                // notified and 0 is returned. Update follows the same rule.
                if (rowsAffected > 0) {
                    db.setTransactionSuccessful();
                    context.getContentResolver().notifyChange(uri, null);
                }
            }
        } catch (Exception e) {
        } finally {
            if(table != null){
                endTransaction();
            }
        }
        return rowsAffected;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection,
                                   String[] selectionArgs) {
        int rtnInt = 0;
        SQLiteDatabase db = null;
        String table = null;
        try {
            db = dbHelper.getWritableDatabase();
            table = getTableName(uriMatcher.match(uri));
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
            if(table != null){
                endTransaction();
            }
        }
        return rtnInt;
    }

    @Override
    public synchronized int bulkInsert(Uri uri, ContentValues[] values) {
        String tableName = null;
        SQLiteDatabase db = null;
        int count = 0;
        try {
            db = dbHelper.getWritableDatabase();
            tableName = getTableName(uriMatcher.match(uri));
            if (tableName != null) {
                db.beginTransaction();
                for (ContentValues cv : values) {
                    long rowId = db.insert(tableName, null, cv);
                    // Here a row id must be above zero to be counted and notified. For example,
                    // ids 4, -1 and 5 give a count of 2.
                    if (rowId > 0) {
                        Uri rowUri = ContentUris.withAppendedId(uri, rowId);
                        context.getContentResolver().notifyChange(rowUri, null);
                        count++;
                    }
                }
                // Marked successful after the loop whatever the per-row results, so every row that
                // was inserted commits together.
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
        } finally {
            if(tableName != null){
                // Ends the transaction directly on the local database. tableName is non-null only
                // after db was assigned, so db is set here.
                db.endTransaction();
            }
        }
        return count;
    }

    /**
     * Ends the caller's transaction, committing when it was marked successful and otherwise
     * rolling back. Any exception from ending is absorbed.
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
