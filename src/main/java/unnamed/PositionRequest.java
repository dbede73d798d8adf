/*
 * Builds the ad-position request body, encrypts it with AES, and stores the positions returned in
 * a successful reply through PositionCache. toJson loads AdConfig if needed and adds the client
 * details, the app name and one name/value object per requested position. encrypt wraps the toJson
 * output. parseResponse accepts only a message of SUCCESS with code 0 and a non-empty positions
 * array. The constructor taking a byte switches addPositions to a legacy form that merges indexed
 * entries into a single AdPosition.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PositionRequest extends BaseRequest {

	/**
	 * Used as the AES key bytes both to encrypt requests and, through getKey, to decrypt replies
	 * in RequestTask.
	 */
	public static final String PID = "cbLtz2agOi1GkuAG";

	private String appName;
	private String gaid;
	private List<AdPosition> positions;
	private Context ctx;
	private boolean loaded;
	private boolean legacyFormat;

	public PositionRequest(Context context, String app, String advertisingId, List<AdPosition> list) {
		appName = app;
		gaid = advertisingId;
		positions = list;
		ctx = context.getApplicationContext();
	}

	/**
	 * The marker argument only selects legacyFormat; its value is never read.
	 */
	public PositionRequest(Context context, String app, String advertisingId, List<AdPosition> list, byte marker) {
		appName = app;
		gaid = advertisingId;
		positions = list;
		ctx = context.getApplicationContext();
		legacyFormat = true;
	}

	@Override
	public final String getKey() {
		return PID;
	}

	@Override
	public final boolean isReady() {
		return loaded;
	}

	@Override
	public final String toJson() {
		JSONObject json = new JSONObject();
		try {
			// A missing config triggers a load from the context before it is read again.
			AdConfig config = AdConfigManager.getConfig();
			if (config == null) {
				AdConfigManager.load(ctx);
				config = AdConfigManager.getConfig();
			}
			ClientInfo.populate(ctx, json, gaid, config.info);
			json.put("app", appName);
			JSONArray positionArray = new JSONArray();
			for (AdPosition adPosition : positions) {
				if (adPosition != null) {
					JSONObject positionJson = new JSONObject();
					// A position lacking a name or value still adds an empty object, so the array
					// has one entry per non-null position.
					if (!(TextUtils.isEmpty(adPosition.name) || TextUtils.isEmpty(adPosition.value))) {
						positionJson.put("name", adPosition.name);
						positionJson.put("value", adPosition.value);
					}
					positionArray.put(positionJson);
				}
			}
			json.put("positions", positionArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	@Override
	public final String encrypt() {
		try {
			// The ECB/PKCS5 cipher and Base64 NO_WRAP encoding must match RequestTask's reply
			// decryption. Any failure here returns null.
			SecretKeySpec secretKeySpec = new SecretKeySpec(PID.getBytes(), PID);
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
			return Base64.encodeToString(cipher.doFinal(toJson().getBytes()), Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public final boolean parseResponse(JSONObject jsonObject) {
		try {
			String message = JsonUtils.getString(jsonObject, "message", "");
			int code = JsonUtils.getInt(jsonObject, "code");
			JSONObject data = JsonUtils.getJSONObject(jsonObject, "data");
			if (data != null) {
				// The reply-level expireTime defaults to 3600 and becomes the per-item default in
				// addPositions.
				long expireTime = JsonUtils.getLong(data, "expireTime", 3600L);
				// Both checks must pass; a SUCCESS message with a non-zero code is rejected.
				if ("SUCCESS".equalsIgnoreCase(message) && code == 0) {
					JSONArray positionArray = JsonUtils.getJSONArray(data, "positions");
					if (!(positionArray == null || positionArray.length() <= 0)) {
						ArrayList<AdPosition> received = new ArrayList<>();
						addPositions(expireTime, positionArray, received, System.currentTimeMillis());
						// A non-empty array is saved and reported as true even when addPositions
						// skips every entry.
						PositionCache.save(ctx, received);
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private void addPositions(long defaultExpireTime, JSONArray positionArray, List<AdPosition> list, long timestamp) {
		try {
			if (legacyFormat) {
				// All entries are merged into one position; "name" is "<name>&&<index>"
				AdPosition adPosition = new AdPosition();
				adPosition.timestamp = String.valueOf(timestamp);
				StringBuilder stringBuilder = new StringBuilder();
				// values is sized by the number of requested positions, so a reply index at or
				// beyond that count is dropped.
				String[] values = new String[positions.size()];
				for (int i = 0; i < positionArray.length(); i++) {
					JSONObject item = positionArray.getJSONObject(i);
					String name = JsonUtils.getString(item, "name", "");
					String value = JsonUtils.getString(item, "value", "");
					long expireTime = JsonUtils.getLong(item, "expireTime", defaultExpireTime);
					// Only names that split into exactly two parts count. The first such entry
					// fixes the merged name and expireTime.
					String[] split = name.split("&&");
					if (split.length == 2) {
						if (TextUtils.isEmpty(adPosition.name)) {
							adPosition.name = split[0];
							adPosition.expireTime = String.valueOf(expireTime);
						}
						try {
							// A non-numeric index is ignored; that entry contributes no value.
							int index = Integer.parseInt(split[1]);
							if (index < values.length) {
								values[index] = value;
							}
						} catch (Exception e) {
						}
					}
				}
				// Values are joined with "||", and an empty slot is written as "&&". E.g. with
				// three requested positions, replies "p&&0"="x" and "p&&2"="z" give values
				// [x,null,z], which produce "x||&&||z".
				for (int i = 0; i < values.length; i++) {
					if (TextUtils.isEmpty(values[i])) {
						if (stringBuilder.length() > 0) {
							stringBuilder.append("||&&");
						} else {
							stringBuilder.append("&&");
						}
					} else if (stringBuilder.length() > 0) {
						stringBuilder.append("||" + values[i]);
					} else {
						stringBuilder.append(values[i]);
					}
				}
				adPosition.value = stringBuilder.toString();
				list.add(adPosition);
				return;
			}

			// Entries missing a name or value are skipped. Each kept entry gets the shared receipt
			// timestamp.
			for (int i = 0; i < positionArray.length(); i++) {
				JSONObject item = positionArray.getJSONObject(i);
				String name = JsonUtils.getString(item, "name", "");
				String value = JsonUtils.getString(item, "value", "");
				long expireTime = JsonUtils.getLong(item, "expireTime", defaultExpireTime);
				if (!(TextUtils.isEmpty(name) || TextUtils.isEmpty(value))) {
					AdPosition adPosition = new AdPosition();
					adPosition.name = name;
					adPosition.value = value;
					adPosition.timestamp = String.valueOf(timestamp);
					adPosition.expireTime = String.valueOf(expireTime);
					list.add(adPosition);
				}
			}
		} catch (Exception e) {
		}
	}
}
