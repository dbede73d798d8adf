/*
 * Opens a promotion entry's link through urlOpener, choosing between the entry's Play Store URL
 * and its APK URL, and then reports the click by reportType. Nothing happens while urlOpener is
 * unset or when the entry is null.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

public final class PromotionClickHandler {
    private Context context;
    public WeatherController urlOpener;

    public PromotionClickHandler(Context context) {
        this.context = context;
    }

    public final void handleClick(PromotionBaseInfo dataInfo, int reportType) {
        if (dataInfo != null && urlOpener != null) {
            // If the Play Store package is not installed, the APK URL is opened even when it is
            // empty.
            boolean hasGp = PackageUtils.isPackageInstalled(context, "com.android.vending");
            if (hasGp) {
                boolean onlyWifi = NetworkUtils.isWifiOnly(context);
                // When isWifiOnly returns true, the Play Store URL is preferred and the APK URL is
                // the fallback. Otherwise the APK URL is preferred and the Play Store URL is the
                // fallback.
                if (onlyWifi) {
                    if (!TextUtils.isEmpty(dataInfo.gpUrl)) {
                        urlOpener.openUrl(dataInfo.gpUrl);
                        reportHumans(reportType);
                    } else {
                        urlOpener.openUrl(dataInfo.apkUrl);
                        reportHumans(reportType);
                    }
                    return;
                }

                if (!TextUtils.isEmpty(dataInfo.apkUrl)) {
                    urlOpener.openUrl(dataInfo.apkUrl);
                    reportHumans(reportType);
                    return;
                }

                urlOpener.openUrl(dataInfo.gpUrl);
                reportHumans(reportType);
                return;
            }

            urlOpener.openUrl(dataInfo.apkUrl);
            reportHumans(reportType);
        }
    }

    /**
     * A reportType of 1 sends "banner_humans" and 2 sends "app_humans". Any other value sends
     * nothing, but the URL has already been opened.
     */
    private static void reportHumans(int stateType) {
        switch (stateType) {
            case 1:
                DownloadStatReporter.report("banner_humans");
                break;
            case 2:
                DownloadStatReporter.report("app_humans");
                break;
            default:
                break;
        }
    }
}
