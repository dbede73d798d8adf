package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Thumbnails of the screen's views.
 */
public final class Thumbnails {
    public enum ThumbnailType {
        HOME_PAGE_VIEW
    }

    /** Draws the view into a bitmap of its size; null before it is laid out. */
    public static Bitmap capture(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
