/*
 * Scans a feed list for the smallest positive resourceId among its TweetBean entries.
 */
package unnamed;

import java.util.List;

/**
 * Tweet工具类
 */
public final class TweetUtils {
    /**
     * 找出推特最小的资源id
     *
     * @param list list of {@link FeedItem}
     * @return 最小的资源id
     */
    public static long findMinResourceId(final List<FeedItem> list) {
        long minResourceId = 0L;
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); ++i) {
                final FeedItem item = list.get(i);
                if (item instanceof TweetBean) {
                    final long resourceId = ((TweetBean) item).resourceId;
                    // Zero doubles as "none found", so non-positive ids are skipped. For example,
                    // ids 0, 7, 3 give 3, and a list with no TweetBean gives 0.
                    if (resourceId > 0L && (minResourceId == 0L || minResourceId > resourceId)) {
                        minResourceId = resourceId;
                    }
                }
            }
        }
        return minResourceId;
    }
}
