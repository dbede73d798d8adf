/*
 * A Handler bound to the looper passed in, so work posted to it runs on that looper's thread; it
 * also keeps the application context for that work.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the feed's background looper.
 */
public final class BackgroundTaskRunner extends Handler {
    public final Context context;

    public BackgroundTaskRunner(Context context, Looper looper) {
        super(looper);
        // Keeping the application context avoids holding an Activity for as long as the handler
        // lives.
        this.context = context.getApplicationContext();
    }
}
