/*
 * Reads and writes single booleans in named preference files, looking the file up on every call.
 */
package unnamed;

import android.content.Context;

/**
 * Named preference files shared with the app's service process.
 */
public final class MultiProcessPrefs {

    public static boolean getBoolean(Context context, String file, String key, boolean def) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        // commit writes synchronously and blocks the caller until the value is stored.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }
}
