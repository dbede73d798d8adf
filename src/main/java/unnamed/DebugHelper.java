package unnamed;

import android.content.Context;
import android.webkit.WebView;
import android.widget.Toast;

import com.selvivo.browser.app.SuperBrowserApplication;

/**
 * Hidden debug mode (seven taps on "About"): web pages become debuggable and the ids of this
 * install are shown.
 */
public final class DebugHelper {

    public static void enableDebugMode() {
        PrefsUtil.putBoolean(SuperBrowserApplication.appContext, "sp_key_debug_mode", true);
        WebView.setWebContentsDebuggingEnabled(true);
    }

    public static void showDebugInfo() {
        Context context = SuperBrowserApplication.appContext;
        Toast.makeText(context, "Debug mode on\nversion " + PackageUtils.getVersionCode(context)
                + "\nclient " + DeviceInfo.getClientId(context)
                + "\nchannel " + DeviceInfo.getChannel(context), Toast.LENGTH_LONG).show();
    }
}
