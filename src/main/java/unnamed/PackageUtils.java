/*
 * Asks the PackageManager whether a given package is installed and what this app's version code
 * is, falling back to false or 0 when the lookup throws.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return false;
        }
    }

    public static int getVersionCode(Context context) {
        try {
            // Flags 0 asks for no extra package details; versionCode is the only field read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
