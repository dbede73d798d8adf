package unnamed;

/**
 * HTTP status, the server's error code (0 is fine) and the parsed body, null unless 200.
 */
public final class ServerResponse<T> {
    public final int httpCode;
    public final int errorCode;
    public final T body;

    public ServerResponse(int httpCode, int errorCode, T body) {
        this.httpCode = httpCode;
        this.errorCode = errorCode;
        this.body = body;
    }
}
