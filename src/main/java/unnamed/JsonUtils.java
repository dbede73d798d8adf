package unnamed;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {

	public static int getInt(JSONObject jSONObject, String key) {
		try {
			return jSONObject.optInt(key, 0);
		} catch (Exception e) {
			return 0;
		}
	}

	public static long getLong(JSONObject jSONObject, String key, long defaultValue) {
		try {
			return jSONObject.optLong(key, defaultValue);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static String getString(JSONObject jSONObject, String key, String defaultValue) {
		try {
			String value = jSONObject.optString(key, defaultValue);
			if (!TextUtils.isEmpty(value)) {
				defaultValue = value;
			}
		} catch (Exception e) {
		}
		return defaultValue;
	}

	public static JSONObject getJSONObject(JSONObject jSONObject, String key) {
		if (jSONObject.has(key) && !jSONObject.isNull(key)) {
			try {
				return jSONObject.getJSONObject(key);
			} catch (JSONException e) {
			}
		}
		return null;
	}

	public static JSONArray getJSONArray(JSONObject jSONObject, String key) {
		if (jSONObject.has(key) && !jSONObject.isNull(key)) {
			try {
				return jSONObject.getJSONArray(key);
			} catch (JSONException e) {
			}
		}
		return null;
	}
}
