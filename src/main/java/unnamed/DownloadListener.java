/*
 * Callbacks for a download task's lifecycle, one method per state change, each handed the task
 * whose fields describe that state.
 */
package unnamed;

import com.selvivo.browser.download_v2.DownloadTask;

/**
 * Download events, relayed from DownloadManager's broadcasts by DownloadCallbackReceiver.
 */
public interface DownloadListener {
    void onCreated(DownloadTask task);

    void onStarted(DownloadTask task);

    void onWaiting(DownloadTask task);

    void onProgressChanged(DownloadTask task);

    void onPaused(DownloadTask task);

    void onCompleted(DownloadTask task);

    void onFailed(DownloadTask task);
}
