/*
 * Lenient readers for org.json objects that fall back to defaults instead of throwing;
 * PositionRequest parses replies with them.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {

	/**
	 * A missing key or a non-numeric value yields 0.
	 */
	public static int getInt(JSONObject json, String key) {
		try {
			return json.optInt(key, 0);
		} catch (Exception e) {
			return 0;
		}
	}

	public static long getLong(JSONObject json, String key, long defaultValue) {
		try {
			return json.optLong(key, defaultValue);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * An empty stored string also yields defaultValue, because only a non-empty result replaces
	 * it; e.g. {"name":""} with default "x" returns "x".
	 */
	public static String getString(JSONObject json, String key, String defaultValue) {
		try {
			String value = json.optString(key, defaultValue);
			if (!TextUtils.isEmpty(value)) {
				defaultValue = value;
			}
		} catch (Exception e) {
		}
		return defaultValue;
	}

	/**
	 * A missing key, a JSON null, or a value of another type gives null, so callers must check the
	 * result before use.
	 */
	public static JSONObject getJSONObject(JSONObject json, String key) {
		if (json.has(key) && !json.isNull(key)) {
			try {
				return json.getJSONObject(key);
			} catch (JSONException e) {
			}
		}
		return null;
	}

	public static JSONArray getJSONArray(JSONObject json, String key) {
		if (json.has(key) && !json.isNull(key)) {
			try {
				return json.getJSONArray(key);
			} catch (JSONException e) {
			}
		}
		return null;
	}
}
