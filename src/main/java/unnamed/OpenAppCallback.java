package unnamed;

import java.util.Map;

/**
 * Result of opening a mini program or app through a platform.
 */
public interface OpenAppCallback {

    void onError(int platform, int code, String message);

    void onComplete(int platform, Map<String, Object> result);
}
