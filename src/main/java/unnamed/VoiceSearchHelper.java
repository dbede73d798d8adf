package unnamed;

import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;

public final class VoiceSearchHelper {

    /** True when some app on the device takes speech input. */
    public static boolean isAvailable(Context context) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }
}
