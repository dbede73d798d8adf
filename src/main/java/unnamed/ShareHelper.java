/*
 * Opens the system share chooser with a plain-text message from the app's resources;
 * menu_tell_friends serves as both the subject and the chooser title. A null activity is ignored.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.selvivo.browser.R;

/**
 * Shares the app's download link as plain text through the system chooser.
 */
public final class ShareHelper {

    public static void shareApp(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.menu_tell_friends));
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_app_text));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.menu_tell_friends)));
    }
}
