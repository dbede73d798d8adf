package unnamed;

import android.content.Context;

/**
 * Settings of the settings screen that live in no other object.
 */
public final class SettingsHelper {

    public static boolean isQuickSearchEnabled(Context context) {
        return PrefsUtil.getBoolean(context, "sp_key_quick_search", true);
    }

    public static void setQuickSearchEnabled(Context context, boolean enabled) {
        PrefsUtil.putBoolean(context, "sp_key_quick_search", enabled);
    }
}
