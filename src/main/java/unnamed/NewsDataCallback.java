/*
 * Callbacks that a data source uses to report tweets, headlines, range changes, loading state,
 * counts and fetch completion to its consumer.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public interface NewsDataCallback {
    void onFetchFinished(int type);

    void onRangeChanged(int arg1, int arg2);

    void onTweetsReceived(ArrayList<FeedItem> list, int arg1, int arg2, int tweetType);

    void onHeadlinesReceived(List<FeedItem> list);

    void onLoadingChanged(boolean loading);

    void onRefreshStarted();

    void onCountChanged(int count);

    void onRangeRemoved(int arg1, int arg2);

    void onFetchDone();
}
