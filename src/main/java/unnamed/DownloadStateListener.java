package unnamed;

import android.graphics.Bitmap;

/**
 * The main screen as the tab controller and the download controller see it.
 */
public interface DownloadStateListener {
    /** The settings new tabs start from. */
    AppSettings getSettings();

    /** A tab was switched to; a foreground tab is shown. */
    void onTabSelected(Tab tab, boolean withBackground);

    Bitmap getThumbnail(Thumbnails.ThumbnailType type, boolean isIncognito);

    void onStartDownload();

    void onDownloadAdded();

    /**
     * A download finished. iconType: image 0, document 1, audio 2, video 3, other 4.
     */
    void onDownloadStatus(String fileDir, String fileName, int iconType, int status);
}
