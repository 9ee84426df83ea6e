package network;

/**
 * Result of an asynchronous request: the parsed response, or the error.
 */
public interface ResponseCallback<T> {
    void onSuccess(T response);

    /**
     * Network failures and unparseable answers alike arrive here.
     */
    void onError(Exception error);
}
