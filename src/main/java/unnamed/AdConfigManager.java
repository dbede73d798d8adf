package unnamed;

import android.content.Context;

/**
 * The ad service settings from ad_position.prop: the app's key, method and version sent with
 * each PositionRequest, and the ad-position server URL.
 */
public final class AdConfigManager extends PropertyConfig {
	private static AdConfig config;
	private static String positionUrl;

	private AdConfigManager(Context context) {
		super(context, "ad_position.prop");
	}

	public static AdConfig getConfig() {
		return config;
	}

	public static synchronized void load(Context context) {
		AdConfigManager prop = new AdConfigManager(context.getApplicationContext());
		AdConfig.AppInfo info = new AdConfig.AppInfo();
		info.appKey = prop.getString("ad.app.key");
		info.method = prop.getString("ad.method");
		info.version = prop.getString("ad.version");
		positionUrl = prop.getString("ad.position.url");
		config = new AdConfig(info);
	}

	public static String getPositionUrl(Context context) {
		if (config == null) {
			load(context);
		}
		return positionUrl;
	}
}
