package unnamed;

import android.content.Context;

public final class AppVersion extends PackageUtils {

	public static String getAppVersion(Context context) {
		String str = "";
		try {
			return readVersionName(context, context.getPackageName());
		} catch (Exception e) {
			return str;
		}
	}

	private static String readVersionName(Context context, String packageName) {
		String str2 = "";
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (Exception e) {
			return str2;
		}
	}
}
