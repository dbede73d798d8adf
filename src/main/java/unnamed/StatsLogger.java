package unnamed;

import android.util.Log;

/**
 * Analytics hook of the news reader, kept as a plain log call.
 */
public final class StatsLogger {

    public static void log() {
        Log.d("StatsLogger", "news event");
    }
}
