package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Asks for a rating; "Rate" opens the app's page in the Play Store (or the address in rateConfig).
 */
public class RateUsDialog extends AlertDialog {

    private RateUsDialog(final Activity activity, final int from, String rateConfig) {
        super(activity);
        final String url = TextUtils.isEmpty(rateConfig)
                ? "market://details?id=" + activity.getPackageName() : rateConfig;
        setTitle("Rate us");
        setMessage("Enjoying the browser? Please give it five stars.");
        setButton(BUTTON_POSITIVE, "Rate", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // setPackage limits the VIEW intent to the Play Store app; where that app is
                // absent, startActivity throws, the empty catch drops the error and the dialog
                // just closes.
                intent.setPackage("com.android.vending");
                try {
                    activity.startActivity(intent);
                } catch (Exception e) {
                }
                DownloadStatReporter.reportClick("rate_us_" + from);
            }
        });
        setButton(BUTTON_NEGATIVE, "Later", (DialogInterface.OnClickListener) null);
    }

    public static RateUsDialog create(Activity activity, int from, String rateConfig) {
        return new RateUsDialog(activity, from, rateConfig);
    }
}
