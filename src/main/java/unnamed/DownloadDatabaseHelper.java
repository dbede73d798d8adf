/*
 * Keeps one process-wide SQLite helper for download.db, with tables for per-thread download
 * fragments, queued download items and finished files. getInstance creates the helper lazily under
 * the class lock. Every table is created with IF NOT EXISTS, so running onCreate again leaves
 * existing tables and their rows alone.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DownloadDatabaseHelper extends SQLiteOpenHelper {
    private static DownloadDatabaseHelper mInstance = null;

    /**
     * Synchronized so that two threads calling at once cannot build two helpers; the context of
     * the first call is the one kept.
     */
    public static synchronized DownloadDatabaseHelper getInstance(final Context context) {
        if (mInstance == null) {
            mInstance = new DownloadDatabaseHelper(context);
        }

        return mInstance;
    }

    private DownloadDatabaseHelper(Context context) {
        super(context, "download.db", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS dowload_file_fragment_info(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "thread_id INTEGER," + "url TEXT," + "start_pos INTEGER," + "end_pos INTEGER,"
                + "completed_size INTEGER" + ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS download_item_info(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "task_id INTEGER," + "url TEXT," + "file_name TEXT," + "file_size INTEGER," + "mimetype TEXT,"
                + "useragent TEXT," + "path TEXT," + "state INTEGER," + "last_modified INTEGER" + ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS dowloaded_file_info(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "url TEXT," + "path TEXT," + "file_name TEXT," + "last_modified INTEGER," + "file_type INTEGER,"
                + "file_size INTEGER" + ")");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade only adds tables that are missing; tables that already exist keep their
        // columns unchanged.
        onCreate(db);
    }
}
