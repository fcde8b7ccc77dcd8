package unnamed;

import java.util.Map;

/**
 * Outcome of one payment, reported under the pay method name (e.g. WECHAT_APP).
 */
public interface PayCallback {

    void onPayFailed(String payMethod, int code, String message);

    void onPaySuccess(String payMethod, Map<String, Object> result);
}
