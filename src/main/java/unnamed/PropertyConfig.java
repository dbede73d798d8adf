package unnamed;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * Settings read once from a .prop file that ships in the app's assets.
 */
public class PropertyConfig {
    private final Properties properties = new Properties();

    protected PropertyConfig(Context context, String fileName) {
        InputStream in = null;
        try {
            in = DataFiles.open(context, fileName);
            properties.load(in);
        } catch (Exception e) {
            // A missing file leaves every setting at its default.
        } finally {
            CommonUtil.closeQuietly(in);
        }
    }

    /** The value, or null when the key is not set. */
    public String getString(String key) {
        String value = properties.getProperty(key);
        return value == null ? null : value.trim();
    }

    public int getInt(String key, int def) {
        try {
            return Integer.parseInt(getString(key));
        } catch (Exception e) {
            return def;
        }
    }
}
