package unnamed;

/**
 * Feed entry holding one NewsData. type is passed to FeedItem unchanged.
 */
public final class NewsItem extends FeedItem {
    public NewsData newsData;
    /** News id (0 when unknown). */
    public long id;
    /** Opened in the reader already. */
    public boolean read;

    /**
     * @param type {@link FeedItem#type}
     */
    public NewsItem(final int type) {
        super(type);
    }
}
