package unnamed;

/**
 * Result of an account request that reports the API status code beside its data.
 */
public interface RedeemCallback {
    void onResult(boolean success, Object data, int statusCode);
}
