/*
 * Compact tweet entry holding hashtags and links as single strings, media size, and reply, retweet
 * and favourite counts. The constructor starts viewType at 2 with selection off.
 */
package unnamed;

public final class TweetSummary extends FeedItem {
    public long tweetId;
    public long timestamp;
    public String name;
    public String screenName;
    public long userId;
    public String text;
    public String hashTags;
    public String urls;
    public String[] imageUrls;
    public String profileImageUrl;
    public String mediaUrl;
    public int mediaWidth;
    public int mediaHeight;
    public int replyCount;
    public int reTweetCount;
    public int favouriteCount;
    public boolean selected;
    public int viewType;
    public long resourceId;

    public TweetSummary(final int type) {
        super(type);
        this.viewType = 2;
        this.selected = false;
    }
}
