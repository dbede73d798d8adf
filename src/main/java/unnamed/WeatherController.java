package unnamed;

/**
 * The main screen as the weather card, its promotions and the option menu see it.
 */
public interface WeatherController {
    boolean isPaused();

    /** The home card's colour, given on to the screen's bars. */
    void setThemeColor(int color, boolean animate);

    /** Opens a page (or text to search for) in a new tab through a VIEW intent. */
    void openPage(String page);

    /** Opens a URL in the current tab. */
    void openUrl(String url);

    void onMenuAdShown();

    void hideOptionMenu();
}
