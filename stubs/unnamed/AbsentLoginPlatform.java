// Common part of the stand-ins for the Google, Facebook, Huawei and Douyin sign-in SDKs, none of
// which can run here: the platform reports itself absent, every request fails with code 1.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.garrolix.libs.java.listeners.OnLoadDataCallback;

import java.util.Map;

/**
 * Each request is answered at once through its callback, when one is given, as a failure with code
 * 1 and a message naming the platform; init does nothing.
 */
public abstract class AbsentLoginPlatform implements LoginPlatform {

    public abstract int getPlatformId();

    public abstract String getPlatformName();

    public String notAvailable() {
        return getPlatformName() + " is not available on this device";
    }

    @Override
    public void init(Context context, Map<String, Object> configs) {
    }

    @Override
    public void login(Activity activity, Map<String, Object> loginConfig, LoginCallback callback) {
        if (callback != null) {
            callback.onFailed(getPlatformId(), 1, notAvailable());
        }
    }

    @Override
    public void share(Activity activity, Map<String, Object> shareConfig, ShareCallback callback) {
        if (callback != null) {
            callback.onError(getPlatformId(), 1, notAvailable());
        }
    }

    @Override
    public void openApp(Context context, Map<String, Object> properties, OpenAppCallback callback) {
        if (callback != null) {
            callback.onError(getPlatformId(), 1, notAvailable());
        }
    }

    @Override
    public void openCustomerService(Context context, Map<String, Object> properties, CustomerServiceCallback callback) {
        if (callback != null) {
            callback.onError(getPlatformId(), 1, notAvailable());
        }
    }

    @Override
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void queryStatus(Activity activity, OnLoadDataCallback callback) {
        if (callback != null) {
            callback.onLoadData(false, 1);
        }
    }
}
