package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.garrolix.libs.java.listeners.OnLoadDataCallback;

import java.util.Map;

/**
 * One third-party platform (WeChat, QQ, Google, Facebook, Huawei, Douyin) as AccountManager creates
 * and drives it. Every callback carries the platform id first.
 */
public interface LoginPlatform {

    void init(Context context, Map<String, Object> configs);

    void login(Activity activity, Map<String, Object> loginConfig, LoginCallback callback);

    void share(Activity activity, Map<String, Object> shareConfig, ShareCallback callback);

    void openApp(Context context, Map<String, Object> properties, OpenAppCallback callback);

    void openCustomerService(Context context, Map<String, Object> properties, CustomerServiceCallback callback);

    /**
     * Returns true when the result belonged to this platform.
     */
    boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void queryStatus(Activity activity, OnLoadDataCallback callback);
}
