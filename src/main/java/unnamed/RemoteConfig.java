package unnamed;

import android.content.Context;

/**
 * Server settings and switches from remote.prop: the promotion server URL, whether the home
 * promotion shows and its intervals.
 */
public final class RemoteConfig extends PropertyConfig {
    private static RemoteConfig instance;

    private RemoteConfig(Context context) {
        super(context, "remote.prop");
    }

    public static synchronized RemoteConfig getInstance(Context context) {
        if (instance == null) {
            instance = new RemoteConfig(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isPromotionEnabled() {
        return getInt("home_page_top_promotion_enable", 1) == 1;
    }
}
