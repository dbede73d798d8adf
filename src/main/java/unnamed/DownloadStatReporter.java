/*
 * Writes each analytics call as one debug log line under a single tag; nothing is sent or stored.
 * Some pairs, such as logClick and reportClick or logEvent and reportEvent, produce identical
 * lines.
 */
package unnamed;

import android.os.Bundle;
import android.util.Log;

/**
 * Analytics of the app, kept as plain log calls.
 */
public final class DownloadStatReporter {
    private static final String TAG = "Stats";

    public static void logClick(String name) {
        Log.d(TAG, "click " + name);
    }

    public static void logMenuClick(String name) {
        Log.d(TAG, "menu " + name);
    }

    public static void reportClick(String name) {
        Log.d(TAG, "click " + name);
    }

    public static void report(String name) {
        Log.d(TAG, "event " + name);
    }

    public static void logEvent(int id, Bundle bundle) {
        Log.d(TAG, "event " + id + " " + bundle);
    }

    public static void reportEvent(int id, Bundle bundle) {
        Log.d(TAG, "event " + id + " " + bundle);
    }

    public static void logSettingChange(String name, boolean from, boolean to) {
        Log.d(TAG, "setting " + name + " " + from + " -> " + to);
    }

    public static void reportSwitchChange(String name, boolean from, boolean to) {
        Log.d(TAG, "switch " + name + " " + from + " -> " + to);
    }

    public static void reportValueChange(String name, String from, String to) {
        Log.d(TAG, "value " + name + " " + from + " -> " + to);
    }

    /**
     * Puts all download fields on one line separated by spaces, so a null shows as "null".
     */
    public static void report(String id, String mimeType, long totalBytes, String directory, String url, String referer) {
        Log.d(TAG, "download " + id + " " + mimeType + " " + totalBytes + " " + directory + " " + url + " " + referer);
    }
}
