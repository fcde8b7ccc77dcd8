// Stands in for the Alipay SDK payment channel (ALIPAY_APP); the SDK is not served by any
// registry. Alipay is unavailable here: every payment fails with code 1 and nothing is paid.
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.garrolix.libs.android.plugins.activity.BaseActivity;

import java.util.Map;

public class AlipayProvider implements PayProvider {
    public static final String PAY_METHOD = "ALIPAY_APP";
    public static final String NOT_AVAILABLE = "Alipay is not available on this device";

    @Override
    public String getPayMethod() {
        return PAY_METHOD;
    }

    @Override
    public void init(Context context, Map<String, Object> params) {
    }

    @Override
    public void pay(BaseActivity activity, Map<String, Object> params, PayCallback callback) {
        if (callback != null) {
            callback.onPayFailed(PAY_METHOD, 1, NOT_AVAILABLE);
        }
    }

    @Override
    public void restore(PayCallback callback) {
        if (callback != null) {
            callback.onPayFailed(PAY_METHOD, 1, NOT_AVAILABLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
