/*
 * Reads this app's own versionName from the package manager. A failed lookup returns an empty
 * string instead of throwing.
 */
package unnamed;

import android.content.Context;

public final class AppVersion extends PackageUtils {

	public static String getAppVersion(Context context) {
		try {
			return readVersionName(context, context.getPackageName());
		} catch (Exception e) {
			return "";
		}
	}

	private static String readVersionName(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}
}
