package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class BrowserDatabaseHelper extends SQLiteOpenHelper {
    private static BrowserDatabaseHelper mInstance = null;

    /**
     * One shared instance, created by the first caller's context.
     */
    public static synchronized BrowserDatabaseHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new BrowserDatabaseHelper(context);
        }
        return mInstance;
    }

    private BrowserDatabaseHelper(Context context) {
        // Version 5. Raising it runs onUpgrade with the old number.
        super(context, "browser.db", null,
                5);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // These statements create every current column, including vc, privacy_site and site_sort.
        db.execSQL("CREATE TABLE IF NOT EXISTS bookmarks(_id INTEGER PRIMARY KEY AUTOINCREMENT," + "title TEXT," + "url TEXT," + "created LONG," + "date LONG,"
                + "parent INTEGER," + "bookmark INTEGER," + "folder INTEGER NOT NULL DEFAULT 0,"
                + "visite INTEGER NOT NULL DEFAULT 0," + "favicon BLOB DEFAULT NULL," + "touchicon_url TEXT,"
                + "privacy_site INTEGER NOT NULL DEFAULT 0" + ")");
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS search_record(_id INTEGER PRIMARY KEY AUTOINCREMENT," + "content TEXT," + "domain TEXT," + "type INTEGER," + "last_require_time INTEGER" + ")");
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS thumbnails (" + "_id INTEGER PRIMARY KEY," + "thumbnail_data BLOB NOT NULL" + ");");
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS touchicon_info (" + "touchicon_url TEXT PRIMARY KEY," + "touchicon_data BLOB NOT NULL" + ");");
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS t_h_r(_id INTEGER PRIMARY KEY AUTOINCREMENT,key TEXT,title TEXT,url TEXT,imgUrl TEXT,bgColor INTEGER,deepColor INTEGER,pos INTEGER,colorIndex INTEGER,isDel INTEGER,word TEXT,us INTEGER,vc INTEGER NOT NULL DEFAULT 0,site_sort INTEGER NOT NULL DEFAULT -1);");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // onCreate already includes vc, so oldVersion jumps to 3 and the version-3 step is
        // skipped. The version-4 and version-5 steps still run.
        if (oldVersion < 2) {
            onCreate(db);
            oldVersion = 3;
        }
        if (oldVersion < 3) {
            // Each step runs in the transaction that SQLiteOpenHelper opens around onUpgrade, with
            // no nested transaction of its own: a nested one that failed would roll back the whole
            // upgrade. If a step's ALTER throws (for example, because the column already exists),
            // the error is swallowed. oldVersion is then not advanced, but the later steps are
            // still tried, and the other steps and the new version are kept.
            try {
                db.execSQL("ALTER TABLE t_h_r ADD vc INTEGER  NOT NULL DEFAULT 0;");
                oldVersion = 3;
            } catch (Exception e) {
            }
        }
        if (oldVersion < 4) {
            try {
                db.execSQL("ALTER TABLE bookmarks ADD privacy_site INTEGER NOT NULL DEFAULT 0;");
                oldVersion = 4;
            } catch (Exception e) {
            }
        }
        if (oldVersion < 5) {
            try {
                db.execSQL("ALTER TABLE t_h_r ADD site_sort INTEGER NOT NULL DEFAULT -1;");
            } catch (Exception e) {
            }
        }
    }
}
