/*
 * Relays download-state broadcasts to every listener registered on the DownloadManager singleton.
 * createIntentFilter lists the nine actions this receiver understands, and the receiver should be
 * registered with that filter. onReceive unpacks the DownloadTask carried in the intent and calls
 * the matching listener method on each listener in turn. Intents without an action or without a
 * task are ignored.
 */
package com.selvivo.browser.download_v2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.List;

import unnamed.DownloadListener;
import unnamed.DownloadManager;

public class DownloadCallbackReceiver extends BroadcastReceiver {

    /**
     * Six actions cover progress and end states, and three cover setup; cancel and pending are
     * included but reach no listener method.
     */
    public static IntentFilter createIntentFilter() {

        IntentFilter filter = new IntentFilter();
        filter.addAction("ace_browser_download_completed");
        filter.addAction("ace_browser_download_failed");
        filter.addAction("ace_browser_download_progress_changed");
        filter.addAction("ace_browser_download_waiting");
        filter.addAction("ace_browser_paused_by_user");
        filter.addAction("ace_browser_download_cancel");

        filter.addAction("ace_browser_download_create");
        filter.addAction("ace_browser_download_start");
        filter.addAction("ace_browser_download_pending");

        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action == null || "".equals(action)) {
            return;
        }

        // The task travels under the extra key extra_download_task_wrapper; without it there is
        // nothing to report.
        DownloadTask task = intent.getParcelableExtra("extra_download_task_wrapper");
        if (task == null) {
            return;
        }
        DownloadManager downloadManager = DownloadManager.getInstance();
        List<DownloadListener> listeners = downloadManager.listeners;
        // The action is tested again inside the loop for each listener, so every listener gets the
        // same callback for one broadcast.
        for (DownloadListener listener : listeners) {
            // A null entry ends the loop, so listeners after it receive nothing for this
            // broadcast.
            if (listener == null) {
                break;
            }

            if (action.equals("ace_browser_download_completed")) {
                listener.onCompleted(task);
            } else if (action.equals("ace_browser_download_failed")) {
                listener.onFailed(task);
            } else if (action.equals("ace_browser_download_progress_changed")) {
                listener.onProgressChanged(task);
            } else if (action.equals("ace_browser_download_waiting")) {
                listener.onWaiting(task);
            } else if (action.equals("ace_browser_paused_by_user")) {
                listener.onPaused(task);
            } else if (action.equals("ace_browser_download_cancel")) {
                // no listener callback for this action
            } else if (action.equals("ace_browser_download_create")) {
                listener.onCreated(task);
            } else if (action.equals("ace_browser_download_start")) {
                listener.onStarted(task);
            } else if (action.equals("ace_browser_download_pending")) {
                // no listener callback for this action
            }
        }

    }
}
