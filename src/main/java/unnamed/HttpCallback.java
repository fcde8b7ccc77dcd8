package unnamed;

/**
 * Result of a request. onSuccess gets the body of a 2xx answer; a failure gets the HTTP code (or
 * -1 when no answer came), a message and the parsed error body or null. The failure is reported
 * through onFailure, which hands on to onFailed, so a caller overrides whichever name it uses.
 * Both run on the request's background thread.
 */
public interface HttpCallback<T> {

    void onSuccess(T data);

    default void onFailure(int code, String msg, T data) {
        onFailed(code, msg, data);
    }

    default void onFailed(int code, String msg, T data) {
    }
}
