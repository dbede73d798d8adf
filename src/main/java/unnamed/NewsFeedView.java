package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives feed updates from NewsFeedManager's handler, on the thread that created the manager.
 */
public interface NewsFeedView {
    void onItemRemoved(int arg1);

    void onItemRangeChanged(int arg1, int arg2);

    void onItemsLoaded(ArrayList<FeedItem> items, int arg1, int arg2, int tweetType);

    void onLoadingChanged(boolean loading);

    void onItemUpdated(int arg2);

    void onItemRangeInserted(int arg1, int arg2);

    void onItemsAppended(List<FeedItem> items, int arg1);

    void onRefreshStarted();

    void onRefreshFinished();

    void onEmpty();

    void onErrorShown();
}
