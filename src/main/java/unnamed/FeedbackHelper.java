package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.selvivo.browser.R;

public final class FeedbackHelper {

    /** Opens a mail to the feedback address, with the app version and device in the subject. */
    public static void startFeedback(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback (" + PackageUtils.getVersionCode(context) + ", " + Build.MODEL + ")");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "No mail app", Toast.LENGTH_SHORT).show();
        }
    }
}
