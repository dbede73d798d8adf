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
		JSONObject jSONObject = new JSONObject();
		try {
			AdConfig config = AdConfigManager.getConfig();
			if (config == null) {
				AdConfigManager.load(ctx);
				config = AdConfigManager.getConfig();
			}
			ClientInfo.populate(ctx, jSONObject, gaid, config.info);
			jSONObject.put("app", appName);
			JSONArray jSONArray = new JSONArray();
			for (AdPosition adPosition : positions) {
				if (adPosition != null) {
					JSONObject jSONObject2 = new JSONObject();
					if (!(TextUtils.isEmpty(adPosition.name) || TextUtils.isEmpty(adPosition.value))) {
						jSONObject2.put("name", adPosition.name);
						jSONObject2.put("value", adPosition.value);
					}
					jSONArray.put(jSONObject2);
				}
			}
			jSONObject.put("positions", jSONArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jSONObject.toString();
	}

	@Override
	public final String encrypt() {
		try {
			String toJson = toJson();
			SecretKeySpec secretKeySpec = new SecretKeySpec(PID.getBytes(), PID);
			Cipher instance = Cipher.getInstance("AES/ECB/PKCS5Padding");
			instance.init(1, secretKeySpec);
			return Base64.encodeToString(instance.doFinal(toJson.getBytes()), 2);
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
				long expireTime = JsonUtils.getLong(data, "expireTime", 3600L);
				if ("SUCCESS".equalsIgnoreCase(message) && code == 0) {
					JSONArray jSONArray = JsonUtils.getJSONArray(data, "positions");
					if (!(jSONArray == null || jSONArray.length() <= 0)) {
						ArrayList<AdPosition> arrayList = new ArrayList<>();
						addPositions(expireTime, jSONArray, arrayList, System.currentTimeMillis());
						PositionCache.save(ctx, arrayList);
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private void addPositions(long defaultExpireTime, JSONArray jSONArray, List<AdPosition> list, long timestamp) {
		try {
			if (legacyFormat) {
				// All entries are merged into one position; "name" is "<name>&&<index>"
				AdPosition adPosition = new AdPosition();
				adPosition.timestamp = String.valueOf(timestamp);
				StringBuilder stringBuilder = new StringBuilder();
				String[] strArr = new String[positions.size()];
				for (int i = 0; i < jSONArray.length(); i++) {
					JSONObject item = jSONArray.getJSONObject(i);
					String name = JsonUtils.getString(item, "name", "");
					String value = JsonUtils.getString(item, "value", "");
					long expireTime = JsonUtils.getLong(item, "expireTime", defaultExpireTime);
					String[] split = name.split("&&");
					if (split.length == 2) {
						if (TextUtils.isEmpty(adPosition.name)) {
							adPosition.name = split[0];
							adPosition.expireTime = String.valueOf(expireTime);
						}
						String str = split[1];
						try {
							int parseInt = Integer.parseInt(str);
							if (parseInt < strArr.length) {
								strArr[parseInt] = value;
							}
						} catch (Exception e) {
						}
					}
				}
				for (int i2 = 0; i2 < strArr.length; i2++) {
					if (TextUtils.isEmpty(strArr[i2])) {
						if (stringBuilder.length() > 0) {
							stringBuilder.append("||&&");
						} else {
							stringBuilder.append("&&");
						}
					} else if (stringBuilder.length() > 0) {
						stringBuilder.append("||" + strArr[i2]);
					} else {
						stringBuilder.append(strArr[i2]);
					}
				}
				adPosition.value = stringBuilder.toString();
				list.add(adPosition);
				return;
			}

			for (int i2 = 0; i2 < jSONArray.length(); i2++) {
				JSONObject jSONObject = jSONArray.getJSONObject(i2);
				String string = JsonUtils.getString(jSONObject, "name", "");
				String string2 = JsonUtils.getString(jSONObject, "value", "");
				long j3 = JsonUtils.getLong(jSONObject, "expireTime", defaultExpireTime);
				if (!(TextUtils.isEmpty(string) || TextUtils.isEmpty(string2))) {
					AdPosition adPosition2 = new AdPosition();
					adPosition2.name = string;
					adPosition2.value = string2;
					adPosition2.timestamp = String.valueOf(timestamp);
					adPosition2.expireTime = String.valueOf(j3);
					list.add(adPosition2);
				}
			}
		} catch (Exception e2) {
		}
	}
}
