/*
 * Keeps one process-wide instance that reads the news bar colour resource once, through the
 * application context, and paints a window's status and navigation bars. applyTint paints with the
 * colour its caller passes, not the stored one.
 */
package unnamed;

import android.content.Context;
import android.view.Window;

import com.selvivo.browser.R;

/**
 * Colours the status and navigation bars of the news screens.
 */
public final class SystemBarTinter {
    private static SystemBarTinter instance;
    private final int tintColor;

    private SystemBarTinter(Context context) {
        tintColor = context.getResources().getColor(R.color.news_bar_color);
    }

    public static synchronized SystemBarTinter getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the lasting instance holds no activity.
            instance = new SystemBarTinter(context.getApplicationContext());
        }
        return instance;
    }

    public int getTintColor() {
        return tintColor;
    }

    public void applyTint(Window window, int color) {
        window.setStatusBarColor(color);
        window.setNavigationBarColor(color);
    }
}
