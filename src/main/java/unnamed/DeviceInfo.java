package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.util.UUID;

/**
 * Ids the app sends with its requests.
 */
public final class DeviceInfo {

    /** A random id made on first use and kept in preferences. */
    public static synchronized String getClientId(Context context) {
        String id = PrefsUtil.getString(context, "sp_key_client_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            PrefsUtil.putString(context, "sp_key_client_id", id);
        }
        return id;
    }

    /** The distribution channel from the manifest's "channel" meta-data, or "". */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("channel") != null) {
                return String.valueOf(info.metaData.get("channel"));
            }
        } catch (Exception e) {
        }
        return "";
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
