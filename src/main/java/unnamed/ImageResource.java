/*
 * Holds one decoded bitmap, which may be null if decoding failed.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * A decoded image.
 */
public final class ImageResource {
    public final Bitmap bitmap;

    public ImageResource(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
