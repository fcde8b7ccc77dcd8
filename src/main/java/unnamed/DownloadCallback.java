package unnamed;

/**
 * Progress and result of a download to a file, on the download's background thread. onProgress
 * is only called while the total size is known. A failure goes to onFailure, which hands on to
 * onFailed and then onError, so a caller overrides whichever name it uses.
 */
public interface DownloadCallback<T> {

    default void onStart(long totalSize) {
    }

    default void onProgress(long downloadedSize, long totalSize) {
    }

    void onSuccess(T file);

    default void onFailure(int code, String msg, T file) {
        onFailed(code, msg, file);
    }

    default void onFailed(int code, String msg, T file) {
        onError(code, msg, file);
    }

    default void onError(int code, String msg, T file) {
    }
}
