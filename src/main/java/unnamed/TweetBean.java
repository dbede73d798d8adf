/*
 * Tweet feed entry holding author details, text, creation time, favourite and retweet counters and
 * flags, and arrays of hashtags, links, image URLs and video URLs. Package code fills its fields
 * directly, and toString renders them into one diagnostic string.
 */
package unnamed;

import java.util.Arrays;

public final class TweetBean extends FeedItem {
    long resourceId; // 资源id
    long userId;
    String profileImageUrlHttps; // 用户头像链接https
    private boolean userFavourite;
    private boolean userRetweet;
    private String mediaUrl;
    public long tweetId; // 推特id
    public String profileImageUrl; // 用户头像链接
    public String name; // 用户名
    public String screenName; // 用户名缩写
    public long createdTime; // 推特创作时间
    public String text; // 推特文本
    int favouriteCount; // 点赞计数
    int reTweetCount; // 转发计数
    boolean favourited; // 是否在收录夹中
    boolean reTweeted; // 是否被转发
    public String[] hashTags; // 话题标签
    public String[] urls; // 链接
    public String[] imageUrls; // 图片链接
    public String[] videoUrls; // 视频链接

    /**
     * Tweet
     */
    public TweetBean() {
        // Every TweetBean carries type tag 6, and both user flags start false.
        super(6);
        this.userFavourite = false;
        this.userRetweet = false;
    }

    @Override
    public final String toString() {
        // Array fields go through Arrays.toString, which prints null for a null array instead of
        // throwing.
        return "TweetBean{resourceId=" + this.resourceId + ", tweetId=" + this.tweetId + ", userId=" + this.userId + ", profile_image_url='" + this.profileImageUrl + "', profile_image_url_https='" + this.profileImageUrlHttps + "', name='" + this.name + "', screen_name='" + this.screenName + "', ctime=" + this.createdTime + ", text='" + this.text + "', favouriteCount=" + this.favouriteCount + ", reTweetCount=" + this.reTweetCount + ", favourited=" + this.favourited + ", reTweeted=" + this.reTweeted + ", hashTahsArray=" + Arrays.toString(this.hashTags) + ", urlsArray=" + Arrays.toString(this.urls) + ", imageUrlsArray=" + Arrays.toString(this.imageUrls) + ", mediaUrl='" + this.mediaUrl + "', userFavourite=" + this.userFavourite + ", userRetweet=" + this.userRetweet + '}';
    }
}
