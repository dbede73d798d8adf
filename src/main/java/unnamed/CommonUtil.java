/*
 * Closes a Closeable, ignoring null and any exception thrown while closing.
 */
package unnamed;

import java.io.Closeable;

public final class CommonUtil {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
            }
        }
    }
}
