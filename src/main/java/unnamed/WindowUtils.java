package unnamed;

import android.view.Window;
import android.view.WindowManager;

public final class WindowUtils {

    /**
     * Hardware acceleration for the page and its videos, and system bar backgrounds drawn by the
     * window so SystemBarTinter can colour them.
     */
    public static void applyWindowFlags(Window window) {
        window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }
}
