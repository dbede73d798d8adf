/*
 * Holds the app key, method and version strings that PositionRequest hands to ClientInfo.populate
 * for each request body.
 */
package unnamed;

public final class AdConfig {

	public AppInfo info;
	public static final class ConfigInfo {
		public String key;
		public String secret;
		public String token;
	}

	public static final class AppInfo {
		public String appKey;
		public String method;
		public String version;
	}

	public AdConfig(AppInfo info) {
		this.info = info;
	}
}
