package unnamed;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.garrolix.libs.java.listeners.OnLoadDataCallback;

/**
 * A statistics backend driven by Analytics: configured from the channel config, then fed the
 * screens, events and error reports.
 */
public interface StatisticsPlugin {
    void configure(Context context, JSONObject config);

    void init(Context context);

    void onActivityCreated(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivityDestroyed(Activity activity);

    void trackActivity(Activity activity);

    void trackEvent(Context context, String eventName);

    void reportError(Context context, String title, String error);

    void reportException(Context context, String title, Throwable e);

    void postErrorReport(Context context, String title, String error, boolean isDebugable, OnLoadDataCallback callback);
}
