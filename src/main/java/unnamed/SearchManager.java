/*
 * Singleton that routes URL safety checks between callers and UrlSafetyChecker. Message 3 on
 * handler carries a PendingSearch; it is answered from queryCache by the keyword's host, or the
 * keyword is sent to the checker's background handler. Results come back through callback, which
 * caches them by keyword and reposts them as message 1 (result) or 2 (error) onto handler, where
 * they reach the stored UrlCheckCallback. Only one caller listener is held at a time, so a newer
 * check takes over the delivery of an older one still running.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class SearchManager {
    private static SearchManager instance = null;
    public UrlSafetyChecker urlChecker;
    public Context context;
    private UrlCheckCallback listener;
    /**
     * The no-arg Handler constructor binds to the looper of the thread that first calls
     * getInstance, so the cache lookups and listener swaps in handleMessage run there.
     */
    public Handler handler = new SearchHandler(this);

    public Map<String, Integer> queryCache = new HashMap<String, Integer>();
    private UrlCheckListener callback = new UrlCheckListener() {
        @Override
        public final void onCheckResult(String keyword, int result) {
            // Only the first result for a keyword is stored; later results for it are still
            // delivered but not cached.
            if (!TextUtils.isEmpty(keyword) && !SearchManager.this.queryCache.containsKey(keyword)) {
                SearchManager.this.queryCache.put(keyword, result);
            }

            if (SearchManager.this.handler != null) {
                // Posting moves the result off the checker's background thread onto handler's
                // thread, with arg1 as the result and obj as the keyword.
                SearchManager.this.handler.sendMessage(SearchManager.this.handler.obtainMessage(1, result, 0, keyword));
            }
        }

        @Override
        public final void onCheckError(String errorInfo) {
            if (SearchManager.this.handler != null) {
                SearchManager.this.handler.sendMessage(SearchManager.this.handler.obtainMessage(2, errorInfo));
            }
        }
    };

    private SearchManager(Context context) {
        // The application context is kept so the singleton holds no shorter-lived context.
        this.context = context.getApplicationContext();
        this.urlChecker = new UrlSafetyChecker(this.context);
    }

    public static SearchManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SearchManager.class) {
                if (instance == null) { instance = new SearchManager(context);
                }
            }
        }
        return instance;
    }

    static final class SearchHandler extends Handler {
        private WeakReference<SearchManager> managerRef;

        public SearchHandler(SearchManager manager) {
            this.managerRef = new WeakReference<>(manager);
        }

        @Override
        public final void handleMessage(Message msg) {
            SearchManager manager = managerRef.get();
            // If the manager has been garbage collected, queued messages are dropped.
            if (manager == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    if (manager.listener != null) {
                        manager.listener.onUrlChecked((String) msg.obj, msg.arg1);
                    }
                    return;
                case 2:
                    if (manager.listener != null) {
                        manager.listener.onUrlCheckFailed();
                    }
                    return;
                case 3:
                    PendingSearch pendingSearch = (PendingSearch) msg.obj;
                    if (pendingSearch != null) {
                        // The cache key is the host from UrlUtils.getHost; a hit answers the
                        // caller directly without touching listener or the checker.
                        if (manager.queryCache != null && manager.queryCache.size() > 0) {
                            String query = UrlUtils.getHost(pendingSearch.keyword);
                            if (manager.queryCache.containsKey(query)) {
                                int result = manager.queryCache.get(query);
                                pendingSearch.callback.onUrlChecked(query, result);
                                return;
                            }
                        }

                        // Both listeners are set before the keyword is sent, so this caller gets
                        // this result, and also any result still pending from an earlier caller.
                        manager.urlChecker.listener = manager.callback;
                        manager.listener = pendingSearch.callback;
                        UrlSafetyChecker checker = manager.urlChecker;

                        if (checker.handler != null) {
                            // Removing queued check messages means a quick run of requests checks
                            // only the newest keyword; work that has already started is not
                            // cancelled.
                            checker.handler.removeMessages(1);
                            checker.handler.sendMessage(checker.handler.obtainMessage(1, pendingSearch.keyword));
                        }
                    }
                    break;
            }
        }
    }

    /**
     * A non-static inner class, so each instance is created through a SearchManager instance.
     */
    public final class PendingSearch {
        public String keyword;
        public UrlCheckCallback callback;

        public PendingSearch(String keyword, UrlCheckCallback callback) {
            this.keyword = keyword;
            this.callback = callback;
        }
    }
}
