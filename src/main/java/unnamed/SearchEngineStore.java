/*
 * Process-wide store of key-value pairs read once from a data file when getInstance is first
 * called. entries maps key to value, while keys keeps lines in file order. A repeated key appears
 * in keys twice, and the map keeps its last value. Any read or parse failure is swallowed, leaving
 * the collections empty or partly filled.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchEngineStore {

    private static SearchEngineStore instance = null;
    public HashMap<String, String> entries = new HashMap<String, String>();
    public List<String> keys = new ArrayList<String>();
    private Context context;

    private SearchEngineStore(Context context) {
        this.context = context;
        try {
            // Loading runs inside the constructor, so it happens once and on the first caller's
            // thread.
            loadEntries(FileUtils.readLines(DataFiles.open(context, "s_e_k.dat")));
        } catch (Exception e) {
        }
    }

    public static SearchEngineStore getInstance(Context context) {
        // Only the first caller's context is used; later contexts are ignored.
        if (instance == null) {
            synchronized (SearchEngineStore.class) {
                if (instance == null) { instance = new SearchEngineStore(context);
                }
            }
        }
        return instance;
    }

    // each line is "key|value"
    private void loadEntries(List<String> names) {
        if (names != null) {
            for (String name : names) {
                if (!TextUtils.isEmpty(name)) {
                    // split drops trailing empty parts, so "a|" gives one part and is skipped, as
                    // is "a|b|c" with three.
                    String[] nameParts = name.split("\\|");
                    if (nameParts.length == 2) {
                        entries.put(nameParts[0], nameParts[1]);
                        keys.add(nameParts[0]);
                    }
                }
            }
        }
    }
}
