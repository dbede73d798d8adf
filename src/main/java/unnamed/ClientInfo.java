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

	public static JSONObject populate(Context context, JSONObject jSONObject, String gaid, AdConfig.AppInfo info) {
		try {
			ClientInfo clientInfo = new ClientInfo(gaid);
			clientInfo.appKey = info.appKey;
			clientInfo.method = info.method;
			clientInfo.version = info.version;
			clientInfo.versionCode = String.valueOf(PackageUtils.getVersionCode(context));
			clientInfo.osVersion = String.valueOf(Build.VERSION.SDK_INT);
			clientInfo.deviceModel = String.valueOf(Build.MODEL);
			clientInfo.deviceId = DeviceUtils.getSimOperator(context);
			clientInfo.locale = Locale.getDefault().toString();
			String countryCode = CountryResolver.getCountryCode(context);
			clientInfo.country = TextUtils.isEmpty(countryCode) ? Locale.getDefault().getCountry() : countryCode;
			NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
			NetworkTypes.NetworkType networkType;
			if (activeNetworkInfo == null) {
				networkType = NetworkTypes.NetworkType.NO_NET;
			} else if (activeNetworkInfo.getType() == 1) {
				networkType = NetworkTypes.NetworkType.WIFI;
			} else {
				switch (activeNetworkInfo.getSubtype()) {
					case TelephonyManager.NETWORK_TYPE_UNKNOWN /*0*/:
						networkType = NetworkTypes.NetworkType.NO_NET;
						break;
					case TelephonyManager.NETWORK_TYPE_GPRS /*1*/:
					case TelephonyManager.NETWORK_TYPE_EDGE /*2*/:
						networkType = NetworkTypes.NetworkType.G2;
						break;
					case TelephonyManager.NETWORK_TYPE_UMTS /*3*/:
					case TelephonyManager.NETWORK_TYPE_CDMA /*4*/:
					case TelephonyManager.NETWORK_TYPE_EVDO_0 /*5*/:
					case TelephonyManager.NETWORK_TYPE_EVDO_A /*6*/:
					case TelephonyManager.NETWORK_TYPE_1xRTT /*7*/:
					case TelephonyManager.NETWORK_TYPE_HSDPA /*8*/:
					case TelephonyManager.NETWORK_TYPE_HSUPA /*9*/:
					case TelephonyManager.NETWORK_TYPE_HSPA /*10*/:
					case TelephonyManager.NETWORK_TYPE_IDEN /*11*/:
					case TelephonyManager.NETWORK_TYPE_EVDO_B /*12*/:
					case TelephonyManager.NETWORK_TYPE_EHRPD /*14*/:
					case TelephonyManager.NETWORK_TYPE_HSPAP /*15*/:
						networkType = NetworkTypes.NetworkType.G3;
						break;
					case TelephonyManager.NETWORK_TYPE_LTE /*13*/:
						networkType = NetworkTypes.NetworkType.G4;
						break;
					default:
						networkType = NetworkTypes.NetworkType.G4;
						break;
				}
			}
			clientInfo.netType = String.valueOf(networkType.ordinal());
			clientInfo.userAgent = String.valueOf(UserAgentProvider.getUserAgent());
			clientInfo.clientId = String.valueOf(DeviceInfo.getClientId(context));
			clientInfo.channelId = String.valueOf(DeviceInfo.getChannel(context));
			clientInfo.versionName = AppVersion.getAppVersion(context);
			clientInfo.gaid = gaid;
			clientInfo.androidId = String.valueOf(DeviceInfo.getAndroidId(context));
			clientInfo.pid = AppVersion.getAppVersion(context);
			jSONObject.put("appKey", clientInfo.appKey);
			jSONObject.put("method", clientInfo.method);
			jSONObject.put("version", clientInfo.version);
			jSONObject.put("sign", clientInfo.sign);
			jSONObject.put("v", clientInfo.versionCode);
			jSONObject.put("o", clientInfo.osVersion);
			jSONObject.put("m", clientInfo.deviceModel);
			jSONObject.put("c", clientInfo.deviceId);
			jSONObject.put("l", clientInfo.locale);
			jSONObject.put("country", clientInfo.country);
			jSONObject.put("net", clientInfo.netType);
			jSONObject.put("ipAddress", clientInfo.ipAddress);
			jSONObject.put("userAgent", clientInfo.userAgent);
			jSONObject.put("clientId", clientInfo.clientId);
			jSONObject.put("channelId", clientInfo.channelId);
			jSONObject.put("versionName", clientInfo.versionName);
			jSONObject.put("isdefault", clientInfo.isDefault);
			jSONObject.put("gaid", clientInfo.gaid);
			jSONObject.put("androidId", clientInfo.androidId);
			jSONObject.put("pid", clientInfo.pid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jSONObject;
	}
}
