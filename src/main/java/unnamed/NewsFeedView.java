/*
 * Receiver of feed UI events. NewsFeedManager calls one of these methods per message code on the
 * thread that created the manager.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public interface NewsFeedView {
    void onFetchStarted(int type);

    void onFetchFinished(int arg1, int arg2);

    void onItemsLoaded(ArrayList<FeedItem> items, int cached, int mode, int tweetType);

    void onLoadingChanged(boolean loading);

    void onItemUpdated(int arg2);

    void onItemRangeInserted(int arg1, int arg2);

    void onItemsAppended(List<FeedItem> items, int listType);

    void onRefreshStarted();

    void onRefreshFinished();

    void onEmpty();

    void onErrorShown();
}
