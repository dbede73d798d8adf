package unnamed;

/**
 * Receives the answer of a RequestExecutor on the thread that ran it.
 */
public interface RequestCallback<T> {
    void onResponse(ServerResponse<T> response);

    /** The request could not be sent or read. */
    void onFailure(Exception e);
}
