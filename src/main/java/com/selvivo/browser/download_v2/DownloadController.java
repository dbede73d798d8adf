/*
 * Drives a browser download from the first prompt to the completion notice. startDownload filters
 * repeated taps, works out a file name and shows a confirmation dialog whose download button runs
 * checkWifiAndDownload. That method checks free space and, when off Wi-Fi, asks again before
 * calling beginDownload. beginDownload stores the DownloadInfo in the shared repository, registers
 * this object for the completion broadcast, builds a DownloadRequest and enqueues it on a pool
 * thread. onReceive later matches the broadcast's id to a stored info, removes it, reports it to
 * the DownloadStateListener and unregisters once no downloads remain.
 */
package com.selvivo.browser.download_v2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.selvivo.browser.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpHead;

import unnamed.AppSettings;
import unnamed.CustomDialog;
import unnamed.DensityUtil;
import unnamed.DownloadDialog;
import unnamed.DownloadInfo;
import unnamed.DownloadManager;
import unnamed.DownloadManager.DownloadRequest;
import unnamed.DownloadRepository;
import unnamed.DownloadRequestInfo;
import unnamed.DownloadStatReporter;
import unnamed.DownloadStateListener;
import unnamed.FileSizeFormatter;
import unnamed.FileUtils;
import unnamed.NetworkInfoProvider;
import unnamed.NetworkUtils;
import unnamed.ThreadPool;

public class DownloadController extends BroadcastReceiver {

	/**
	 * Together with lastDownloadId, remembers the previous request so that a quick repeat can be
	 * dropped. lastDownloadId stores the previous request's content length.
	 */
	private long lastClickTime = 0;
	private long lastDownloadId = 0;
	Context context;
	Activity activity = null;
	private boolean nightMode = false;
	private DownloadManager downloadManager;

	public DownloadStateListener callback = null;
	public List<DownloadDialog> dialogs;

	public DownloadController(Context context) {
		this.context = context.getApplicationContext();
		this.dialogs = new ArrayList<DownloadDialog>();
	}

	public final void startDownload(final Activity activity, boolean nightMode, final String url, String fileName,
			final String userAgent, final String contentDisposition, final String mimeType, long contentLength,
			final String referer) {
		this.activity = activity;
		this.nightMode = nightMode;
		final long curTime = System.currentTimeMillis();
		// A request is dropped when its content length equals the previous one and it arrives
		// within 2000 ms. For example, two taps on a 5000-byte file at 1000 ms and 2500 ms are
		// 1500 ms apart, so the second is ignored. The time and length are stored before the
		// return, so each ignored tap restarts the window.
		boolean fastclick = (contentLength == lastDownloadId && (curTime - lastClickTime) < 2000);
		lastDownloadId = contentLength;
		lastClickTime = curTime;
		if (fastclick)
			return;
		// With no name given, the guess from URL, disposition and MIME type is used. If that
		// fails, everything after the last slash is taken, so files/a%20b.zip gives a%20b.zip,
		// which is then percent-decoded to a b.zip.
		if (TextUtils.isEmpty(fileName)) {
			String guessName = FileUtils.guessFileName(url, contentDisposition, mimeType);
			if (guessName == null) {
				int slashIndex = url.lastIndexOf("/");
				guessName = url.substring(slashIndex + 1);
			}
			fileName = Uri.decode(guessName);
		}
		final DownloadInfo downloadInfo = new DownloadInfo(context, url, mimeType, userAgent, contentDisposition,
				fileName, contentLength, FileUtils.getDownloadDir(context), referer);
		final DownloadDialog dialog = new DownloadDialog(this.activity, this.nightMode);
		if (dialogs != null) {
			dialogs.add(dialog);
		}
		boolean audio = FileUtils.isAudioFile(downloadInfo.fileName);
		boolean video = FileUtils.isVideoFile(downloadInfo.fileName);
		final String fileNameText = downloadInfo.fileName;
		String fileSize = "";
		// An unknown or zero size hides the size row instead of showing an empty value.
		if (downloadInfo.totalBytes > 0) {
			fileSize = FileSizeFormatter.format(downloadInfo.totalBytes);
		} else {
			dialog.sizeRow.setVisibility(View.GONE);
		}
		dialog.fileLabelView.setText(context.getString(R.string.download_file_dialog_msg));
		dialog.fileNameView.setText(fileNameText);
		dialog.sizeLabelView.setText(context.getString(R.string.download_size_dialog_msg));
		dialog.sizeView.setText(fileSize);
		final View.OnClickListener positiveListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The folder and the possibly edited name are read from the dialog at click time,
				// not when the dialog was built.
				if (dialog.useDefaultDir) {
					downloadInfo.directory = FileUtils.getDefaultDir();
				} else
					downloadInfo.directory = FileUtils.getDownloadDir(context);
				downloadInfo.fileName = dialog.getFileName();
				checkWifiAndDownload(downloadInfo, true);
				DensityUtil.dismissDialog(dialog);
			}

		};

		dialog.positiveButton.setText(R.string.download_dialog_title);
		dialog.positiveButton.setOnClickListener(positiveListener);
		View.OnClickListener negativeListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DensityUtil.dismissDialog(dialog);
			}

		};
		dialog.negativeButton.setText(R.string.cancel);
		dialog.negativeButton.setOnClickListener(negativeListener);
		// Audio or video names get an extra play button that streams the URL instead of
		// downloading it.
		if (audio || video) {
			dialog.setTitle(R.string.play_or_download);
			dialog.setPlayVisibility(View.VISIBLE);
			View.OnClickListener playListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (DownloadController.this.activity != null) {
						FileUtils.openMedia(DownloadController.this.activity, downloadInfo.url, downloadInfo.mimeType);
					}
					DensityUtil.dismissDialog(dialog);
				}

			};
			dialog.playButton.setText(R.string.common_play);
			dialog.playButton.setOnClickListener(playListener);
		} else {
			dialog.setTitle(R.string.download_dialog_title);
			dialog.setPlayVisibility(View.GONE);
		}
		if (dialog.nightMode) {
			dialog.setFileNameColor(0xff919ea9);
			dialog.setSizeColor(0xff919ea9);
		} else {
			dialog.setFileNameColor(Color.DKGRAY);
			dialog.setSizeColor(Color.DKGRAY);
		}
		int colorPrimary = dialog.contentView.getResources().getColor(R.color.blue);
		dialog.positiveButton.setTextColor(colorPrimary);
		DensityUtil.showDialog(dialog);
	}

	/**
	 * Order matters here. The listener is told a download is starting, the info is stored, and the
	 * receiver is registered before the URL is validated, so onReceive can find the info by id
	 * once it is enqueued.
	 */
	public final void beginDownload(DownloadInfo info, boolean showNotification) {
		if (info == null) {
			return;
		}
		if (callback != null) {
			callback.onStartDownload();
		}
		DownloadRepository.DownloadRepositoryHolder.getInstance().addDownload(info);

		// The flag keeps later downloads from registering this receiver again until onReceive
		// unregisters it.
		if (!receiverRegistered) {
			IntentFilter intentFilter = new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE");
			context.registerReceiver(this, intentFilter);
			receiverRegistered = true;
		}
		String url = info.url;
		// Only URLs starting with http pass, which includes https. A failed prefix check, a
		// malformed URI or no network each end with the same cannot-download toast.
		if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
			DensityUtil.showToast(context, context.getText(R.string.cannot_download), Toast.LENGTH_SHORT);
			return;
		}
		downloadManager = DownloadManager.getInstance();

		Uri uri = Uri.parse(url);
		DownloadRequest request;
		try {
			request = new DownloadRequest(uri);
		} catch (IllegalArgumentException e) {
			DensityUtil.showToast(context, context.getText(R.string.cannot_download), Toast.LENGTH_SHORT);
			return;
		}

		if (!NetworkUtils.isNetworkAvailable(context)) {
			DensityUtil.showToast(context, context.getText(R.string.cannot_download), Toast.LENGTH_SHORT);
			return;
		}
		String cookie = CookieManager.getInstance().getCookie(url);
		final String mimeType = info.mimeType;
		String filename = info.fileName;
		String userAgent = info.userAgent;
		// With a known MIME type, an extension is appended only when the name has none; for
		// example, report with application/pdf becomes report.pdf.
		if (mimeType != null) {
			request.mimeType = mimeType;
			String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
			String fileExt = FileUtils.getFileExtension(filename);
			if (fileExt == null && ext != null) {
				filename = filename + "." + ext;
			}
		}

		// An unwritable chosen folder falls back to the default one, and info.directory is updated
		// so that later reports show where the file really went.
		try {
			if (FileUtils.isWritableDir(info.directory)) {
				request.setDestination(info.directory, filename);
			} else {
				String rootDir = FileUtils.getDefaultDir();
				request.setDestination(rootDir, filename);
				info.directory = rootDir;
			}
			request.fileName = filename;
		} catch (Exception e) {
			DensityUtil.showToast(context, context.getText(R.string.cannot_download), Toast.LENGTH_SHORT);
			return;
		}

		request.allowedOverMetered = true;
		request.host = uri.getHost();

		if (!TextUtils.isEmpty(cookie)) {
			request.addRequestHeader("cookie", cookie);
		}

		if (!TextUtils.isEmpty(info.referer)) {
			request.addRequestHeader("Referer", info.referer);
		}

		// showNotification selects visibility value 1; otherwise the value is 2.
		if (showNotification) {
			request.notificationVisibility = 1;
		} else {
			request.notificationVisibility = 2;
		}
		AppSettings.getInstance(context).setDownloadActive(true);

		if (callback != null) {
			callback.onDownloadAdded();
		}

		request.allowedOverRoaming = true;
		request.allowedNetworkTypes = info.allowedNetworkTypes;
		request.forceDownload = info.forceDownload;
		request.totalBytes = info.totalBytes;
		// Without a MIME type, the request is completed from a HEAD request on a pool thread; with
		// one, it is enqueued directly. Either way, the id is written to info.downloadId on that
		// thread.
		if (mimeType == null) {
			ThreadPool.getInstance().execute(new Runnable() {

				@Override
				public void run() {
					String contentDisposition = null;
					DownloadRequestInfo requestInfo = new DownloadRequestInfo(context, request, url, cookie, userAgent,
							info.directory, info.totalBytes, info.referer);
					if (!NetworkUtils.isNetworkAvailable(requestInfo.context)) {
						DensityUtil.showToast(requestInfo.context,
								requestInfo.context.getText(R.string.cannot_download), Toast.LENGTH_SHORT);
						return;
					}
					// ask the server for the content type and file name before enqueueing
					AndroidHttpClient client = AndroidHttpClient.newInstance(requestInfo.userAgent);
					HttpHead head = new HttpHead(requestInfo.url);
					if (requestInfo.cookie != null && requestInfo.cookie.length() > 0) {
						head.addHeader("Cookie", requestInfo.cookie);
					}
					String contentType = null;
					try {
						HttpResponse response = client.execute(head);
						// Type and disposition are read only from a 200 response. Parameters are
						// cut from the type, so text/html; charset=utf-8 becomes text/html. An
						// error aborts the request and leaves the type null.
						if (response.getStatusLine().getStatusCode() == 200) {
							Header typeHeader = response.getFirstHeader("Content-Type");
							if (typeHeader != null) {
								contentType = typeHeader.getValue();
								int semicolon = contentType.indexOf(';');
								if (semicolon != -1) {
									contentType = contentType.substring(0, semicolon);
								}
							}
							Header dispositionHeader = response.getFirstHeader("Content-Disposition");
							if (dispositionHeader != null) {
								contentDisposition = dispositionHeader.getValue();
							}
						}
					} catch (IllegalArgumentException e) {
						head.abort();
					} catch (IOException e) {
						head.abort();
					} finally {
						client.close();
					}
					// When a type was found, text/plain or octet-stream is replaced by the type
					// the URL's extension implies, if one is known. The destination name is then
					// guessed again from the server's headers.
					if (contentType != null) {
						if (contentType.equalsIgnoreCase("text/plain")
								|| contentType.equalsIgnoreCase("application/octet-stream")) {
							String typeFromExtension = MimeTypeMap.getSingleton()
									.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(requestInfo.url));
							if (typeFromExtension != null) {
								requestInfo.request.mimeType = typeFromExtension;
							}
						}
						String guessedName = URLUtil.guessFileName(requestInfo.url, contentDisposition, contentType);
						if (FileUtils.isWritableDir(requestInfo.directory)) {
							requestInfo.request.setDestination(requestInfo.directory, guessedName);
						} else {
							requestInfo.request.setDestination(FileUtils.getDefaultDir(), guessedName);
						}
					}
					// The request is enqueued even when the HEAD request failed; it then keeps its
					// earlier destination and has no MIME type.
					long downloadId = DownloadManager.getInstance().enqueue(requestInfo.request);
					info.downloadId = downloadId;
					if (TextUtils.isEmpty(contentType)) {
						DownloadStatReporter.report(String.valueOf(downloadId), "", requestInfo.totalBytes,
								requestInfo.directory, requestInfo.url, requestInfo.referer);
					} else {
						DownloadStatReporter.report(String.valueOf(downloadId),
								FileUtils.normalizeMimeType(contentType), requestInfo.totalBytes,
								requestInfo.directory, requestInfo.url, requestInfo.referer);
					}
				}

			});
		} else {
			ThreadPool.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					long downloadId = downloadManager.enqueue(request);
					info.downloadId = downloadId;
					if (TextUtils.isEmpty(mimeType)) {
						DownloadStatReporter.report(String.valueOf(downloadId), "", info.totalBytes, info.directory,
								url, info.referer);
					} else {
						DownloadStatReporter.report(String.valueOf(downloadId), FileUtils.normalizeMimeType(mimeType),
								info.totalBytes, info.directory, url, info.referer);
					}
				}

			});
		}
	}

	/**
	 * Returns when checkDownloadSpace returns false. A known non-Wi-Fi network asks for
	 * confirmation, and continuing sets allowedNetworkTypes to -1 and forceDownload, and always
	 * shows the notification. With no active network, or on Wi-Fi, beginDownload runs at once and
	 * handles the offline case itself.
	 */
	private void checkWifiAndDownload(final DownloadInfo info, boolean show) {
		if (!NetworkUtils.checkDownloadSpace(activity, info.directory, info.totalBytes))
			return;
		final NetworkInfo networkInfo = new NetworkInfoProvider(context).getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
			final CustomDialog dialog = new CustomDialog(activity, AppSettings.getInstance(context).nightMode);
			dialog.setTitle(R.string.menu_download);
			if (AppSettings.getInstance(context).nightMode) {
				dialog.setTitleColor(0xff919ea9);
			} else {
				dialog.setTitleColor(Color.DKGRAY);
			}
			dialog.setMessage(R.string.download_wifi_not_available_msg);
			dialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DensityUtil.dismissDialog(dialog);
				}

			});
			dialog.setPositiveButton(R.string.continue_download, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					info.allowedNetworkTypes = -1;
					info.forceDownload = true;
					beginDownload(info, true);
					DensityUtil.dismissDialog(dialog);
				}

			});
			DensityUtil.showDialog(dialog);
		} else {
			beginDownload(info, show);
		}
	}

	private boolean receiverRegistered = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null)
			return;
		// Missing extras default to id 0 and status 200. The first stored info with the matching
		// id is taken.
		long downloadId = intent.getLongExtra("extra_download_id", 0);
		int status = intent.getIntExtra("extra_download_status", 200);
		String completedName = intent.getStringExtra("extra_download_title");
		List<DownloadInfo> infos = DownloadRepository.DownloadRepositoryHolder.getInstance().downloads;
		DownloadInfo completed = null;
		for (DownloadInfo info : infos) {
			if (info.downloadId == downloadId) {
				completed = info;
				break;
			}
		}
		if (completed != null) {
			DownloadRepository.DownloadRepositoryHolder.getInstance().removeDownload(completed);
			// Reports the directory the file was saved to.
			String completedFileDir = completed.directory;
			// Type codes are 0 image, 1 document, 2 audio, 3 video and 4 other. Checks run in the
			// order image, audio, document, video, so the first match wins.
			int iconType;
			if (FileUtils.isImageFile(completedName)) {
				iconType = 0;
			} else if (FileUtils.isAudioFile(completedName)) {
				iconType = 2;
			} else if (FileUtils.isDocumentFile(completedName)) {
				iconType = 1;
			} else if (FileUtils.isVideoFile(completedName)) {
				iconType = 3;
			} else {
				iconType = 4;
			}
			if (callback != null) {
				callback.onDownloadStatus(completedFileDir, completedName, iconType, status);
			}
			// Unregisters only when this completion leaves the repository empty. An intent with no
			// matching info changes nothing.
			if (infos.isEmpty() && receiverRegistered) {
				this.context.unregisterReceiver(this);
				receiverRegistered = false;
			}
		}
	}
}
