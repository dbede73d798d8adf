package unnamed;

public final class UserAgentProvider {

    /** The system's HTTP user agent. */
    public static String getUserAgent() {
        return System.getProperty("http.agent", "");
    }
}
