/*
 * Posts or removes one ongoing search notification each time the service is started, choosing by a
 * boolean extra on the start intent, and then stops itself. When the extra is true it builds a
 * low-importance notification, and a tap on it launches SuperBrowserActivity. When the extra is
 * false, or the intent is null, it cancels the notification under the same id. Binding is not
 * offered.
 */
package com.selvivo.browser.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.selvivo.browser.main.SuperBrowserActivity;

/**
 * Shows or hides the search bar notification, as "extra_show_searchbox_notification" of the
 * intent (action com.selvivo.browser.show.searchbox.notification) says. A tap on the bar opens the
 * browser.
 */
public class SearchBarNotificationService extends Service {
    /**
     * Shared by notify and cancel, so a later start with the extra false removes the notification
     * posted earlier.
     */
    static final int NOTIFICATION_ID = 4100;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // A null intent counts as false and takes the cancel branch.
        if (intent != null && intent.getBooleanExtra("extra_show_searchbox_notification", false)) {
            Notification.Builder builder;
            // Channels exist only from API 26. There the builder must name one, and calling
            // createNotificationChannel again on each start leaves an existing channel in place.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel("search_bar", "Search bar",
                        NotificationManager.IMPORTANCE_LOW));
                builder = new Notification.Builder(this, "search_bar");
            } else {
                builder = new Notification.Builder(this);
            }
            // NEW_TASK is needed because the activity is started from a service context, not from
            // an activity.
            Intent open = new Intent(this, SuperBrowserActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Ongoing, so the user cannot swipe it away. The PendingIntent is marked immutable, as
            // Android 12 and later require a mutability flag.
            builder.setSmallIcon(android.R.drawable.ic_menu_search)
                    .setContentTitle("Search the web")
                    .setOngoing(true)
                    .setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE));
            manager.notify(NOTIFICATION_ID, builder.build());
        } else {
            manager.cancel(NOTIFICATION_ID);
        }
        // Stopping with this startId leaves a newer queued start running. START_NOT_STICKY keeps
        // the system from restarting the service after it is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A start-only service that refuses binding by returning null.
        return null;
    }
}
