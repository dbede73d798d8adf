package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The downloads started in this process that have not been seen to complete yet.
 */
public final class DownloadRepository {
	public final List<DownloadInfo> downloads = new CopyOnWriteArrayList<DownloadInfo>();

	public void addDownload(DownloadInfo info) {
		downloads.add(info);
	}

	public void removeDownload(DownloadInfo info) {
		downloads.remove(info);
	}

	public static final class DownloadRepositoryHolder {
		private static final DownloadRepository INSTANCE = new DownloadRepository();

		public static DownloadRepository getInstance() {
			return INSTANCE;
		}
	}
}
