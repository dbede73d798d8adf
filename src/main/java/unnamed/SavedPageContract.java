/*
 * Holds the content URI of the saved_page table of the download2 provider.
 */
package unnamed;

import android.net.Uri;

public final class SavedPageContract {
    public static final Uri CONTENT_URI = Uri.parse("content://com.selvivo.abull.browser.provider.download2/saved_page");

}
