package unnamed;

/**
 * Result of a mall order: the code is 0 on success, the server status on rejection (100003
 * limited, 100005 not enough points) or the network error code.
 */
public interface MallOrderCallback {

    void onResult(boolean success, PayOrder order, int code);
}
