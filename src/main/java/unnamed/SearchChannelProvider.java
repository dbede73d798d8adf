/*
 * Supplies channel names and types by index, and takes channel selection.
 */
package unnamed;

public interface SearchChannelProvider {
    int getChannelCount();

    String getChannelName(int index);

    String getChannelType(int index);

    void selectChannel(int index);
}
