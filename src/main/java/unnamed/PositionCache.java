package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

import org.json.JSONObject;

/**
 * Ad positions from the ad-position server, kept by name in preferences until their expire
 * time (seconds after their timestamp) has passed.
 */
public final class PositionCache {
	private static final String PREFS = "ad_positions";

	public static void save(Context context, List<AdPosition> positions) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		for (AdPosition position : positions) {
			try {
				JSONObject json = new JSONObject();
				json.put("value", position.value);
				json.put("timestamp", position.timestamp);
				json.put("expireTime", position.expireTime);
				editor.putString(position.name, json.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		editor.apply();
	}

	/** The position saved under name, or null when there is none or it has expired. */
	public static AdPosition get(Context context, String name) {
		String saved = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(name, null);
		if (saved == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(saved);
			AdPosition position = new AdPosition();
			position.name = name;
			position.value = json.optString("value");
			position.timestamp = json.optString("timestamp");
			position.expireTime = json.optString("expireTime");
			long expiresAt = Long.parseLong(position.timestamp) + Long.parseLong(position.expireTime) * 1000L;
			return System.currentTimeMillis() < expiresAt ? position : null;
		} catch (Exception e) {
			return null;
		}
	}
}
