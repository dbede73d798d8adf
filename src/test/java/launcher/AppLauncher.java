/*
 * Runs under the Robolectric runner with native graphics mode, so drawing the window produces real
 * pixels in the bitmap. The single test asserts nothing; it fails only if one of its steps throws,
 * for example an unreadable data folder or an unwritable screenshot path.
 */
package launcher;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvivo.browser.main.SuperBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import localserver.LocalServer;

/**
 * The host's part of a start (README): starts the local server over -Ddata (default src/test/launch-data),
 * builds the launcher activity from a MAIN intent, or a VIEW intent when -Durl is given, prints the
 * visible texts and saves the window to -Dshot (default target/screen.png). Not a test of the app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        LocalServer.start(new File(System.getProperty("data", "src/test/launch-data")));
        String url = System.getProperty("url", "");
        // An empty url property, which is the default, selects ACTION_MAIN; any other value
        // becomes a VIEW intent for that URI.
        Intent intent = url.isEmpty() ? new Intent(Intent.ACTION_MAIN)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        SuperBrowserActivity activity = Robolectric.buildActivity(SuperBrowserActivity.class, intent).setup().get();
        // Twenty rounds of idling and 100 ms sleeps give background work about two seconds to post
        // its results to the main thread.
        for (int i = 0; i < 20; i++) {
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out by hand at exactly 720 by 1280, matching the
        // bitmap, because nothing else gives it a size here.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        System.out.println("== visible texts ==");
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File shot = new File(System.getProperty("shot", "target/screen.png"));
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + shot.getAbsolutePath());
    }

    /**
     * Walks the tree depth-first and skips any view that is not shown, along with its whole
     * subtree. A TextView prints its text, or its hint in parentheses when the text is empty.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                System.out.println(text);
            } else if (hint != null && hint.length() > 0) {
                System.out.println("(" + hint + ")");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
