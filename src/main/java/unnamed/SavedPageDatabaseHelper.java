/*
 * Keeps one process-wide helper for download2.db, with tables for saved pages, per-host marked ad
 * rules and per-site ad counts; getInstance creates it lazily under the class lock.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class SavedPageDatabaseHelper extends SQLiteOpenHelper {
    private static SavedPageDatabaseHelper mInstance = null;

    public static synchronized SavedPageDatabaseHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SavedPageDatabaseHelper(context);
        }
        return mInstance;
    }

    private SavedPageDatabaseHelper(Context context) {
        // Schema version 3; raising this number makes onUpgrade run on existing databases.
        super(context, "download2.db", null, 3);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS saved_page(_id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT,path TEXT,name TEXT," + "icon BLOB,url TEXT,saved_time INTEGER,size INTEGER)");
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS marked_ad_info(_id INTEGER PRIMARY KEY AUTOINCREMENT,page_url_host TEXT,page_url_host_hash INTEGER,rule_item TEXT,block_ad_count INTEGER)");
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS website_ads_info(_id INTEGER PRIMARY KEY AUTOINCREMENT,website_url_host TEXT,url_host_hash TEXT,ads_count INTEGER)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every upgrade only reruns onCreate, which with IF NOT EXISTS adds missing tables;
        // existing tables keep their columns and rows.
        onCreate(db);
    }
}
