package unnamed;

import android.content.Context;
import android.os.Environment;

public final class StorageUtils {

    /** The download path as a user knows it: relative to the storage root, as "/sdcard/...". */
    public static String getDisplayDownloadPath(Context context) {
        String path = FileUtils.getDownloadPath(context);
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (path != null && path.startsWith(root)) {
            return "/sdcard" + path.substring(root.length());
        }
        return path;
    }
}
