package unnamed;

import java.util.List;

/**
 * HeadlinesFetcher's implementation resets its status to 2 on either outcome.
 */
public interface FetchCallback {
    /**
     * Success fetch
     *
     * @param news 拉取返回结果
     * @param type news 类型
     */
    void onSuccess(List<FeedItem> news, int type);

    /**
     * fetch error
     *
     * @param type news 类型
     */
    void onFailure(int type);
}
