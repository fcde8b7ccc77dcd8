package unnamed;

/**
 * Failure of a share request to a platform (platform id, code, message).
 */
public interface ShareCallback {

    void onError(int platform, int code, String message);
}
