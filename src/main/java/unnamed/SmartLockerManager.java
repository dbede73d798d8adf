package unnamed;

import android.content.Context;

/**
 * The smart locker's on/off switch, kept in the app's preferences.
 */
public final class SmartLockerManager {
    static final String KEY = "sp_key_smart_locker_enabled";

    public static void setEnabled(Context context, boolean enabled) {
        PrefsUtil.putBoolean(context, KEY, enabled);
    }

    public static boolean isEnabled(Context context) {
        return PrefsUtil.getBoolean(context, KEY, false);
    }
}
