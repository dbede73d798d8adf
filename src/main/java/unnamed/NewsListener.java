/*
 * Receives headline list results and fetch start and end notifications from HeadlinesFetcher.
 */
package unnamed;

import java.util.List;

public interface NewsListener {
    void onListLoaded(List<FeedItem> list, int type);

    /**
     * fetch end
     */
    void onFetchEnded(int type);

    /**
     * fetch start
     */
    void onFetchStarted(int type);
}
