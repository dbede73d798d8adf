package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

/**
 * Hands the recommended news that NewsDataManager delivers to fetchCallback (on its thread) to
 * listener on the main thread. A failed request leaves the shown list as it is.
 */
public final class RecommendNewsHelper {
    public final Context context;
    public NewsFetcher.Listener listener;
    public final NewsFetcher.Callback fetchCallback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RecommendNewsHelper(Context context) {
        this.context = context.getApplicationContext();
        this.fetchCallback = new NewsFetcher.Callback() {
            @Override
            public void onSuccess(final List<NewsItem> newsList) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onNewsLoaded(newsList);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int code) {
                Log.w("RecommendNewsHelper", "recommended news failed: " + code);
            }
        };
    }
}
