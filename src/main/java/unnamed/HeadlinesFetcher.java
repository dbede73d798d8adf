/*
 * Runs headline fetches through a NewsFetcher and reports their progress to a NewsListener. Both
 * fields are assigned from outside after construction, and every path does nothing while the
 * fetcher is null. startFetch sets status to 1, announces onFetchStarted(1), and asks the fetcher
 * for headlines with the inner callback. That callback sets status back to 2 and forwards either
 * the list or the failure. checkToUpdateData posts message 5 to the fetcher's work handler instead
 * of fetching directly.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

import java.util.List;

public final class HeadlinesFetcher implements FetchRequestListener {
    public NewsFetcher fetcher;
    public Context context;
    public NewsListener listener;
    public BackgroundTaskRunner backgroundTaskRunner;
    public int status;
    public FetchCallback callback;

    public HeadlinesFetcher(final Context context, final Looper looper) {
        // Status starts at 2, the same value the callback restores after each fetch.
        this.status = 2;
        this.callback = new FetchCallback() {
            @Override
            public final void onSuccess(final List<FeedItem> list, final int type) {
                HeadlinesFetcher.this.status = 2;
                // Request type 0, which is what startFetch sends, is reported as list type 1. Any
                // other request type is reported as 2.
                if (type == 0) {
                    if (HeadlinesFetcher.this.listener != null) {
                        HeadlinesFetcher.this.listener.onListLoaded(list, 1);
                    }
                } else if (HeadlinesFetcher.this.listener != null) {
                    HeadlinesFetcher.this.listener.onListLoaded(list, 2);
                }
            }

            @Override
            public final void onFailure(final int type) {
                HeadlinesFetcher.this.status = 2;
                if (HeadlinesFetcher.this.listener != null) {
                    HeadlinesFetcher.this.listener.onFetchEnded(type);
                }
            }
        };
        this.context = context.getApplicationContext();
        this.backgroundTaskRunner = new BackgroundTaskRunner(context, looper);
    }

    /**
     * 开始提取数据
     */
    public final void startFetch() {
        if (this.fetcher != null) {
            this.status = 1;
            if (this.listener != null) {
                this.listener.onFetchStarted(1);
            }
            this.fetcher.fetchHeadlines(this.callback, 0, "");
        }
    }

    /**
     * 更新头条数据
     */
    public final void checkToUpdateData() {
        if (this.fetcher == null || !AppSettings.getInstance(this.context).headlinesUpdateEnabled) {
            return;
        }
        if (fetcher.workHandler == null) {
            return;
        }
        // Pending copies are removed first, so repeated calls leave a single update message queued
        // rather than a pile of duplicates.
        fetcher.workHandler.removeMessages(5);
        fetcher.workHandler.sendMessage(fetcher.workHandler.obtainMessage(5));
    }

    @Override
    public final void onFetchRequested() {
        this.startFetch();
    }
}
