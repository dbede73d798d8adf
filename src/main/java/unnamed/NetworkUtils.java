/*
 * Answers connectivity and free-space questions from Android system services: both network checks
 * read the active network through activeNetwork, and checkDownloadSpace measures the volume that
 * holds a directory.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StatFs;

import java.io.File;

public final class NetworkUtils {

    /**
     * Null when the connectivity service is unavailable or no network is active, and callers treat
     * null as not connected.
     */
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** True when the connection in use is Wi-Fi. */
    public static boolean isWifiOnly(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** True when the directory's volume has room for the bytes (an unknown size always fits). */
    public static boolean checkDownloadSpace(Activity activity, String directory, long totalBytes) {
        if (totalBytes <= 0 || directory == null) {
            return true;
        }
        File dir = new File(directory);
        // StatFs needs an existing path, so this walks up to the nearest existing ancestor. For a
        // folder not yet created, its parent's volume is measured.
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        // No ancestor exists, so space cannot be measured and the download is allowed.
        if (dir == null) {
            return true;
        }
        return new StatFs(dir.getPath()).getAvailableBytes() >= totalBytes;
    }
}
