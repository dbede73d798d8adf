package unnamed;

import android.content.Context;

/**
 * One download the user asked for, from the web view's request until DownloadController sees it
 * complete. allowedNetworkTypes -1 means any network.
 */
public final class DownloadInfo {
	public Context context;
	public String url;
	public String mimeType;
	public String userAgent;
	public String contentDisposition;
	public String fileName;
	public long totalBytes;
	public String directory;
	public String referer;
	public long downloadId = -1;
	public int allowedNetworkTypes = -1;
	public boolean forceDownload = false;

	public DownloadInfo(Context context, String url, String mimeType, String userAgent, String contentDisposition,
			String fileName, long totalBytes, String directory, String referer) {
		this.context = context;
		this.url = url;
		this.mimeType = mimeType;
		this.userAgent = userAgent;
		this.contentDisposition = contentDisposition;
		this.fileName = fileName;
		this.totalBytes = totalBytes;
		this.directory = directory;
		this.referer = referer;
	}
}
