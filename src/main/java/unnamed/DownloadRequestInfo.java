package unnamed;

import android.content.Context;

/**
 * What the HEAD request for a download without a MIME type needs, carried to the thread pool.
 */
public final class DownloadRequestInfo {
	public final Context context;
	public final DownloadManager.DownloadRequest request;
	public final String url;
	public final String cookie;
	public final String userAgent;
	public final String directory;
	public final long totalBytes;
	public final String referer;

	public DownloadRequestInfo(Context context, DownloadManager.DownloadRequest request, String url, String cookie,
			String userAgent, String directory, long totalBytes, String referer) {
		this.context = context;
		this.request = request;
		this.url = url;
		this.cookie = cookie;
		this.userAgent = userAgent;
		this.directory = directory;
		this.totalBytes = totalBytes;
		this.referer = referer;
	}
}
