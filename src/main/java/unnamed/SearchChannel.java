package unnamed;

/**
 * One entry of the channel list: the channel's index in SearchChannelProvider and whether it is
 * the picked one.
 */
public class SearchChannel {
    public int id;
    public boolean selected;

    public SearchChannel(int id, boolean selected) {
        this.id = id;
        this.selected = selected;
    }
}
