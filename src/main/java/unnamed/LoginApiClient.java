package unnamed;

import android.os.Build;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * What every request to the app's API carries: the device description put into the body as
 * "deviceInfo", and the headers (the signed-in user's token and account). A reply is the envelope
 * {status, msg, data}; status 0 is success.
 */
public class LoginApiClient {
    public final BaseApp app;
    public final IWelcomeView view;

    public LoginApiClient(BaseApp app, IWelcomeView view) {
        this.app = app;
        this.view = view;
    }

    /**
     * The device id is made once and kept in the preferences.
     */
    public JSONObject getDeviceInfo() {
        PrefsCache pc = PrefsCache.getInstance(app);
        String deviceId = pc.getString("PLG_DEVICE_ID", null);
        if (StringUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            pc.putString("PLG_DEVICE_ID", deviceId);
        }
        JSONObject info = new JSONObject();
        info.put("deviceId", deviceId);
        info.put("platform", "android");
        info.put("model", Build.MODEL);
        info.put("osVersion", Build.VERSION.RELEASE);
        info.put("packageName", app.getPackageName());
        info.put("appVersion", AppUtils.getVersionName(app));
        info.put("channelId", app.getChannelId());
        info.put("channel", app.getChannel());
        return info;
    }

    /**
     * A new map on each call, so a caller may drop the token for requests made before sign-in.
     */
    public Map<String, String> buildHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("channelId", "" + app.getChannelId());
        UserProfile up = app.getConsent();
        if (up != null) {
            headers.put("token", up.getToken());
            headers.put("accountId", "" + up.getId());
        }
        return headers;
    }

    public Map<String, String> getHeaders() {
        return buildHeaders();
    }

    public boolean isSuccess(JSONObject json) {
        return json != null && json.getIntValue("status") == 0;
    }
}
