/*
 * Turns the system's close-system-dialogs broadcast into listener calls for the Home key and the
 * recent-apps key. The constructor builds a receiver tied to this watcher and a filter for that
 * single action; registering them with the context and setting listener are left to the caller.
 * The receiver reads listener on each broadcast, so it can be set or cleared at any time.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class HomeKeyWatcher {
    public HomeKeyListener listener;
    public IntentFilter filter;
    public Context context;
    public SystemDialogReceiver receiver;

    public HomeKeyWatcher(Context context) {
        this.context = context;
        receiver = new SystemDialogReceiver(this);
        filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public interface HomeKeyListener {
        public void onHomeKey();

        public void onRecentApps();
    }

    /**
     * 广播接收者
     */
    public static final class SystemDialogReceiver extends BroadcastReceiver {
        private HomeKeyWatcher homeKeyWatcher;

        private SystemDialogReceiver(HomeKeyWatcher watcher) {
            this.homeKeyWatcher = watcher;
        }

        @Override

        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                // Broadcasts with any other reason or no reason are ignored, and so is every
                // broadcast that arrives while no listener is set.
                if (reason != null && homeKeyWatcher.listener != null) {
                    if (reason.equals("homekey")) {
                        homeKeyWatcher.listener.onHomeKey();
                    } else if (reason.equals("recentapps")) {
                        homeKeyWatcher.listener.onRecentApps();
                    }
                }
            }
        }
    }
}
