/*
 * Base feed entry carrying a single integer type tag given at construction.
 */
package unnamed;

public class FeedItem {
    public int type;

    public FeedItem(int type) {
        this.type = type;
    }
}
