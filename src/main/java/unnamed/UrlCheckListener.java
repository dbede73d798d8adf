package unnamed;

/**
 * Hears UrlSafetyChecker on its own thread.
 */
public interface UrlCheckListener {
    /** result 1 is a normal site, 2 and 3 are the risky types the server knows. */
    void onCheckResult(String host, int result);

    void onCheckError(String errorInfo);
}
