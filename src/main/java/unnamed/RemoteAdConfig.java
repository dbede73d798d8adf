package unnamed;

import android.content.Context;

/**
 * Ad settings from menu_ad.prop: how often the menu ad may be requested and the ad position it
 * fills.
 */
public final class RemoteAdConfig {
    private static RemoteAdConfig instance;

    public final PropertyConfig config;

    private RemoteAdConfig(Context context) {
        config = new PropertyConfig(context, "menu_ad.prop");
    }

    public static synchronized RemoteAdConfig getInstance(Context context) {
        if (instance == null) {
            instance = new RemoteAdConfig(context.getApplicationContext());
        }
        return instance;
    }

    /** The value under key, else under its short alias, else def. */
    public int getInt(PropertyConfig config, String key, String alias, int def) {
        String value = config.getString(key);
        if (value == null) {
            value = config.getString(alias);
        }
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return def;
        }
    }
}
