package unnamed;

/**
 * Told when the completed-download notice is tapped.
 */
public interface DownloadNotifyCallback {
    void onNotifyClick();
}
