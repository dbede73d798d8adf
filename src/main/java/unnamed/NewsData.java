package unnamed;

/**
 * One news or ad item as shown in a list or in the menu's ad view. For an ad, nativeAd is the
 * ad service's object that handles the click.
 */
public class NewsData {
    public String title;
    public String url;
    public String imageUrl;
    public String summary;
    public String callToAction;
    /** News category, for the reader's recommendations. */
    public int category;
    public nativead.NativeAd nativeAd;
}
