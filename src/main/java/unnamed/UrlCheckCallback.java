package unnamed;

/**
 * Hears SearchManager on the thread that owns its handler.
 */
public interface UrlCheckCallback {
    void onUrlChecked(String host, int result);

    void onUrlCheckFailed();
}
