package unnamed;

/**
 * Feed entry holding one NewsData. type is passed to FeedItem unchanged.
 */
public final class NewsItem extends FeedItem {
    public NewsData newsData;

    /**
     * @param type {@link FeedItem#type}
     */
    public NewsItem(final int type) {
        super(type);
    }
}
