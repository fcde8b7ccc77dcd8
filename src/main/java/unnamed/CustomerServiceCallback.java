package unnamed;

import java.util.Map;

/**
 * Result of opening a customer-service chat through a platform.
 */
public interface CustomerServiceCallback {

    void onError(int platform, int code, String message);

    void onResult(int platform, Map<String, Object> result);
}
