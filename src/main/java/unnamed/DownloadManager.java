/*
 * Runs downloads itself. enqueue records a task as a provider row, and a pool of three threads
 * then fetches the URL into the request's destination file. The worker updates one DownloadTask
 * object and writes it back through save at each state change. Each change is also sent as a
 * broadcast limited to this app's package. Only a 200 response is accepted. Any other outcome ends
 * the task as failed, with the HTTP code or 491, and deletes the file if this download had opened
 * it.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.selvivo.browser.R;
import com.selvivo.browser.app.SuperBrowserApplication;
import com.selvivo.browser.download_v2.DownloadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's own download engine. enqueue keeps the task as a row of download_item_info
 * (DownloadProvider) and downloads it on a worker thread. Every state change is broadcast for
 * DownloadCallbackReceiver, and the end of a download also as DOWNLOAD_COMPLETE for
 * DownloadController. The end is posted as a notification when the request asks to be shown and
 * the download notification setting is on.
 */
public final class DownloadManager {
	/**
	 * enqueue inserts into this URI and save updates the row whose _id equals the task id.
	 */
	public static final Uri TASKS_URI = Uri
			.parse("content://com.selvivo.abull.browser.provider.download/download_item_info");

	private static DownloadManager instance;

	/**
	 * Copy-on-write, so it can be read on one thread while another adds or removes listeners,
	 * without locking.
	 */
	public final List<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadListener>();
	/**
	 * At most three downloads run at once; later ones queue in the executor while their rows stay
	 * in the waiting state.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(3);

	/**
	 * Created lazily; synchronized so that two threads calling it first can't build two managers.
	 */
	public static synchronized DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	private static Context context() {
		return SuperBrowserApplication.appContext;
	}

	/**
	 * Returns the task id (the row id, -1 when the row could not be written) at once; the download
	 * runs later.
	 */
	public long enqueue(final DownloadRequest request) {
		final DownloadTask task = new DownloadTask();
		task.url = request.uri.toString();
		task.fileName = request.destination.getName();
		task.path = request.destination.getParent();
		task.mimeType = request.mimeType;
		// Only the request's estimate; download replaces it when the server reports a length and
		// again with the real count at the end.
		task.totalBytes = request.totalBytes;
		task.state = DownloadTask.STATE_WAITING;
		ContentValues values = new ContentValues();
		values.put("url", task.url);
		values.put("file_name", task.fileName);
		values.put("path", task.path);
		values.put("mimetype", task.mimeType);
		Uri row = context().getContentResolver().insert(TASKS_URI, values);
		// The row id becomes the task id that save, the broadcasts and the notification all use.
		task.id = row == null ? -1 : ContentUris.parseId(row);
		// The insert wrote only url, name, path and MIME type, so save adds state and size right
		// away.
		save(task);
		broadcast("ace_browser_download_create", task);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				download(request, task);
			}
		});
		return task.id;
	}

	private void download(DownloadRequest request, DownloadTask task) {
		// Starts as 491 so a failure before any response, such as a bad URL or a connect error,
		// still reports a status.
		int status = 491;
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		File file = request.destination;
		try {
			task.state = DownloadTask.STATE_RUNNING;
			save(task);
			broadcast("ace_browser_download_start", task);
			conn = (HttpURLConnection) new URL(task.url).openConnection();
			for (Map.Entry<String, String> header : request.headers.entrySet()) {
				conn.addRequestProperty(header.getKey(), header.getValue());
			}
			status = conn.getResponseCode();
			// Any status but 200, for example 206, 302 or 404, throws into the catch with the
			// status kept.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status);
			}
			// getContentLength is -1 when the length is unknown, in which case the request's
			// estimate stays.
			if (conn.getContentLength() > 0) {
				task.totalBytes = conn.getContentLength();
			}
			file.getParentFile().mkdirs();
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			long lastReport = System.currentTimeMillis();
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				task.downloadedBytes += n;
				// progress at most twice a second
				if (System.currentTimeMillis() - lastReport > 500) {
					lastReport = System.currentTimeMillis();
					broadcast("ace_browser_download_progress_changed", task);
				}
			}
			// Nulling out after a successful close keeps the catch from deleting a finished file
			// and keeps finally from closing it twice; if close itself throws, out is still set
			// and the file is deleted.
			out.close();
			out = null;
			// Stores the bytes actually written, even when Content-Length was missing or
			// different.
			task.totalBytes = task.downloadedBytes;
			task.state = DownloadTask.STATE_COMPLETED;
		} catch (IOException e) {
			// An HTTP error keeps its code; anything else is 491 (unknown error).
			if (status == HttpURLConnection.HTTP_OK || status < 400) {
				// Example: 404 stays 404; a read error after 200 gives 491; 302 also becomes 491
				// because it is below 400.
				status = 491;
			}
			task.state = DownloadTask.STATE_FAILED;
			// Only a file that this download began to write is deleted.
			if (out != null) {
				file.delete();
			}
		} finally {
			CommonUtil.closeQuietly(in);
			CommonUtil.closeQuietly(out);
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Runs after finally on both paths, recording the final state and size.
		save(task);
		// Visibility must be 1 and the preference on; a missing preference counts as on.
		if (request.notificationVisibility == 1 && MultiProcessPrefs.getBoolean(context(), "service_process_sp",
				"sp_key_is_show_download_notification", true)) {
			notifyEnd(task);
		}
		broadcast(task.state == DownloadTask.STATE_COMPLETED ? "ace_browser_download_completed"
				: "ace_browser_download_failed", task);
		Intent done = new Intent("android.intent.action.DOWNLOAD_COMPLETE");
		done.setPackage(context().getPackageName());
		done.putExtra("extra_download_id", task.id);
		// 200 on success; otherwise the kept HTTP error code or 491.
		done.putExtra("extra_download_status", task.state == DownloadTask.STATE_COMPLETED ? 200 : status);
		done.putExtra("extra_download_title", task.fileName);
		context().sendBroadcast(done);
	}

	private void notifyEnd(DownloadTask task) {
		Context context = context();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// On API 26 and later a channel is required; re-creating an existing one with the same
			// values does nothing.
			manager.createNotificationChannel(new NotificationChannel("download",
					context.getString(R.string.menu_download), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, "download");
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(android.R.drawable.stat_sys_download_done)
				.setContentTitle(task.fileName)
				.setContentText(context.getString(task.state == DownloadTask.STATE_COMPLETED
						? R.string.download_completed : R.string.download_failed));
		// Tag "download" plus the id cast to int, so a later notice for the same task replaces
		// this one.
		manager.notify("download", (int) task.id, builder.build());
	}

	/**
	 * Rewrites only state, size and time, never the url, name or path the insert set.
	 */
	private void save(DownloadTask task) {
		ContentValues values = new ContentValues();
		values.put("task_id", task.id);
		values.put("state", task.state);
		values.put("file_size", task.totalBytes);
		values.put("last_modified", System.currentTimeMillis());
		context().getContentResolver().update(TASKS_URI, values, "_id=?", new String[] { String.valueOf(task.id) });
	}

	/**
	 * The package restriction keeps the broadcast to this app's own receivers.
	 */
	private void broadcast(String action, DownloadTask task) {
		Intent intent = new Intent(action);
		intent.setPackage(context().getPackageName());
		intent.putExtra("extra_download_task_wrapper", task);
		context().sendBroadcast(intent);
	}

	/**
	 * One URL to download (http or https only) and where to put it.
	 */
	public static final class DownloadRequest {
		public final Uri uri;
		public String mimeType;
		public String fileName;
		public String host;
		public boolean allowedOverMetered;
		public boolean allowedOverRoaming;
		public int allowedNetworkTypes = -1;
		public boolean forceDownload;
		public long totalBytes;
		public int notificationVisibility;
		File destination;
		/**
		 * Insertion order decides the order in which headers are added; adding the same name again
		 * replaces its value.
		 */
		final Map<String, String> headers = new LinkedHashMap<String, String>();

		public DownloadRequest(Uri uri) {
			String scheme = uri.getScheme();
			// The case-insensitive check accepts "HTTPS", while ftp or file URIs throw before any
			// field is set.
			if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
				throw new IllegalArgumentException("Can only download HTTP/HTTPS URIs: " + uri);
			}
			this.uri = uri;
		}

		public void setDestination(String dir, String name) {
			// enqueue reads destination's name and parent, so this must be called first.
			destination = new File(dir, name);
		}

		public void addRequestHeader(String header, String value) {
			headers.put(header, value);
		}
	}
}
