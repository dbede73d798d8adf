package unnamed;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * Data files that ship in the app's assets.
 */
public final class DataFiles {

    public static InputStream open(Context context, String name) throws IOException {
        return context.getAssets().open(name);
    }
}
