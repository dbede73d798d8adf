/*
 * A lazily created singleton over the settings.prop asset that exposes one key; the first caller's
 * application context is used to load it.
 */
package unnamed;

import android.content.Context;

/**
 * Address of the privacy policy page, from settings.prop.
 */
public final class PrivacyPolicyConfig extends PropertyConfig {
    private static PrivacyPolicyConfig instance;

    private PrivacyPolicyConfig(Context context) {
        super(context, "settings.prop");
    }

    public static synchronized PrivacyPolicyConfig getInstance(Context context) {
        if (instance == null) {
            instance = new PrivacyPolicyConfig(context.getApplicationContext());
        }
        return instance;
    }

    public String getPrivacyPolicyUrl() {
        // Null when settings.prop is missing or lacks privacy_policy_url, since PropertyConfig
        // returns null for unset keys.
        return getString("privacy_policy_url");
    }
}
