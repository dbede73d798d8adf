/*
 * Gathers app, device, network and locale details and writes them into a request's JSON object
 * under fixed keys. The single static populate method fills a private instance field by field from
 * Android APIs and helper classes, then copies each field into the caller's JSON. Adding a field
 * therefore means touching both halves. Country comes from CountryResolver's SIM-operator lookup,
 * with the default locale as fallback. A JSONException is printed, and the partly filled JSON is
 * still returned.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class ClientInfo implements Serializable {
	private String appKey;
	private String method;
	private String version;
	/**
	 * Fixed value sent under the "sign" key; populate never changes it.
	 */
	private String sign = "PublicInfo";
	private String versionCode;
	private String osVersion;
	private String deviceModel;
	private String deviceId;
	private String locale;
	private String country;
	private String netType;
	private String ipAddress;
	private String userAgent;
	private String clientId;
	private String channelId;
	private String versionName;
	private String isDefault;
	private String gaid;
	private String androidId;
	private String pid;

	private ClientInfo(String gaid) {
		this.gaid = gaid;
	}

	public ClientInfo() {
	}

	/**
	 * Mutates and returns the caller's json. info must be non-null, because its fields are read
	 * before anything else.
	 */
	public static JSONObject populate(Context context, JSONObject json, String gaid, AdConfig.AppInfo info) {
		try {
			ClientInfo clientInfo = new ClientInfo(gaid);
			clientInfo.appKey = info.appKey;
			clientInfo.method = info.method;
			clientInfo.version = info.version;
			clientInfo.versionCode = String.valueOf(PackageUtils.getVersionCode(context));
			clientInfo.osVersion = String.valueOf(Build.VERSION.SDK_INT);
			clientInfo.deviceModel = String.valueOf(Build.MODEL);
			// The "c" value is the SIM operator string, the same value CountryResolver uses for
			// its lookup.
			clientInfo.deviceId = DeviceUtils.getSimOperator(context);
			clientInfo.locale = Locale.getDefault().toString();
			String countryCode = CountryResolver.getCountryCode(context);
			// When CountryResolver yields an empty string, the default locale's country is used
			// instead, e.g. "US" for en_US.
			clientInfo.country = TextUtils.isEmpty(countryCode) ? Locale.getDefault().getCountry() : countryCode;
			NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			NetworkTypes.NetworkType networkType;
			// A null active network means no connection, so it maps to NO_NET.
			if (activeNetworkInfo == null) {
				networkType = NetworkTypes.NetworkType.NO_NET;
			} else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				networkType = NetworkTypes.NetworkType.WIFI;
			} else {
				// Non-Wi-Fi links are graded by telephony subtype. Any subtype not listed here,
				// including newer codes, is counted as G4.
				switch (activeNetworkInfo.getSubtype()) {
					case TelephonyManager.NETWORK_TYPE_UNKNOWN:
						networkType = NetworkTypes.NetworkType.NO_NET;
						break;
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_EDGE:
						networkType = NetworkTypes.NetworkType.G2;
						break;
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_1xRTT:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_HSPA:
					case TelephonyManager.NETWORK_TYPE_IDEN:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
					case TelephonyManager.NETWORK_TYPE_EHRPD:
					case TelephonyManager.NETWORK_TYPE_HSPAP:
						networkType = NetworkTypes.NetworkType.G3;
						break;
					case TelephonyManager.NETWORK_TYPE_LTE:
						networkType = NetworkTypes.NetworkType.G4;
						break;
					default:
						networkType = NetworkTypes.NetworkType.G4;
						break;
				}
			}
			// The ordinal is what gets sent, so reordering NetworkType changes the wire values:
			// NO_NET is "0", G3 is "2", WIFI is "4".
			clientInfo.netType = String.valueOf(networkType.ordinal());
			clientInfo.userAgent = String.valueOf(UserAgentProvider.getUserAgent());
			clientInfo.clientId = String.valueOf(DeviceInfo.getClientId(context));
			clientInfo.channelId = String.valueOf(DeviceInfo.getChannel(context));
			clientInfo.versionName = AppVersion.getAppVersion(context);
			clientInfo.gaid = gaid;
			clientInfo.androidId = String.valueOf(DeviceInfo.getAndroidId(context));
			// pid carries the same versionName string as versionName.
			clientInfo.pid = AppVersion.getAppVersion(context);
			json.put("appKey", clientInfo.appKey);
			json.put("method", clientInfo.method);
			json.put("version", clientInfo.version);
			json.put("sign", clientInfo.sign);
			json.put("v", clientInfo.versionCode);
			json.put("o", clientInfo.osVersion);
			json.put("m", clientInfo.deviceModel);
			json.put("c", clientInfo.deviceId);
			json.put("l", clientInfo.locale);
			json.put("country", clientInfo.country);
			json.put("net", clientInfo.netType);
			// ipAddress and isDefault are never assigned, so these puts pass null. org.json
			// removes a key whose value is null, so neither key appears in the output.
			json.put("ipAddress", clientInfo.ipAddress);
			json.put("userAgent", clientInfo.userAgent);
			json.put("clientId", clientInfo.clientId);
			json.put("channelId", clientInfo.channelId);
			json.put("versionName", clientInfo.versionName);
			json.put("isdefault", clientInfo.isDefault);
			json.put("gaid", clientInfo.gaid);
			json.put("androidId", clientInfo.androidId);
			json.put("pid", clientInfo.pid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
