/*
 * Connects login, app launch and sharing to QQ through a tencentApi object that exists only after
 * init receives QQ_APP_ID. Until then, each of those calls reports code 1. Login passes this
 * object as the listener and stores the caller's callback, so onComplete, onError and onCancel
 * report to that callback. onActivityResult also hands results to TencentApi with this object as
 * the listener. Results carry platform id 2 and these codes: 1 unsupported, 2 failure, 3 cancel, 5
 * missing parameter, 7 login unavailable and 100011 bad share parameters.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garrolix.libs.java.listeners.OnLoadDataCallback;

import java.util.HashMap;
import java.util.Map;

public class QqPlatform implements LoginPlatform, ShareListener {
    public static final Logger LOG = Logger.getLogger(QqPlatform.class);
    /**
     * Stays null until init sees QQ_APP_ID. openApp, share and login each check it before use.
     */
    public TencentApi tencentApi = null;
    /**
     * Set only when login goes ahead. A later login replaces it, so only the most recent callback
     * hears the result.
     */
    public LoginCallback loginCallback = null;

    @Override // unnamed.LoginPlugin
    public void openCustomerService(Context context, Map map, CustomerServiceCallback customerServiceCallback) {
        // Always reports code 1; nothing is opened.
        if (customerServiceCallback != null) {
            customerServiceCallback.onError(getPlatformId(), 1, "method is not supported yet");
        }
    }

    @Override // unnamed.LoginPlugin
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only request code 11101 is handled; any other code returns false without touching
        // TencentApi.
        if (requestCode != 11101) {
            return false;
        }
        TencentApi.handleActivityResult(requestCode, resultCode, data, this);
        return true;
    }

    @Override // unnamed.LoginPlugin
    public void queryStatus(Activity activity, OnLoadDataCallback onLoadDataCallback) {
        if (onLoadDataCallback != null) {
            // Always answers false with the value 1, whatever activity is passed.
            onLoadDataCallback.onLoadData(false, 1);
        }
    }

    @Override // unnamed.ShareListener
    public void onCancel() {
        LoginCallback loginCallback = this.loginCallback;
        if (loginCallback != null) {
            loginCallback.onFailed(getPlatformId(), 3, "login cancel");
        }
    }

    @Override // unnamed.ShareListener
    public void onComplete(Object obj) {
        // A null result is reported as failure code 2.
        if (obj == null) {
            LoginCallback loginCallback = this.loginCallback;
            if (loginCallback == null) {
                return;
            }
            loginCallback.onFailed(getPlatformId(), 2, "login faild");
            return;
        }
        // The result is reparsed from its string form with fastjson to read the fields.
        JSONObject json = JSON.parseObject(((org.json.JSONObject) obj).toString());
        String accessToken = json.getString("access_token");
        json.getString("expires_in");
        String openId = json.getString("openid");
        // The token and open id are passed under QQ_LOGIN_CODE and QQ_OPEN_ID; a missing key gives
        // a null value.
        if (this.loginCallback != null) {
            HashMap result = new HashMap();
            result.put("QQ_LOGIN_CODE", accessToken);
            result.put("QQ_OPEN_ID", openId);
            this.loginCallback.onSuccess(getPlatformId(), result);
        }
    }

    @Override // unnamed.ShareListener
    public void onError(ErrorInfo errorInfo) {
        LoginCallback loginCallback = this.loginCallback;
        if (loginCallback == null) {
            return;
        }
        loginCallback.onFailed(getPlatformId(), 2, "login faild");
    }

    @Override // unnamed.ShareListener
    public void onProgress(int code) {
    }

    @Override // unnamed.LoginPlugin
    public void openApp(Context context, Map map, OpenAppCallback openAppCallback) {
        if (this.tencentApi == null) {
            if (openAppCallback == null) {
                return;
            }
            openAppCallback.onError(getPlatformId(), 1, "openApp method is not supported yet");
            return;
        }
        // QQOAT01, QQMAI02 and QQMAP03 give the open type, mini app id and path. The path is not
        // part of the empty check below.
        String openType = (String) map.get("QQOAT01");
        String miniAppId = (String) map.get("QQMAI02");
        String miniAppPath = (String) map.get("QQMAP03");
        if (StringUtils.anyEmpty(openType, miniAppId)) {
            if (openAppCallback != null) {
                openAppCallback.onError(getPlatformId(), 5, "param lost");
                return;
            }
            return;
        }
        // Only the open type OATMA is accepted, in any letter case.
        if (!"OATMA".equalsIgnoreCase(openType)) {
            if (openAppCallback != null) {
                openAppCallback.onError(getPlatformId(), 1, "open app type " + openType + " is not supported yet");
                return;
            }
            return;
        }
        // context must be an Activity for this cast. A result of 0 counts as success; any other
        // value is reported with code 2 and appended to the message.
        int resultCode = this.tencentApi.openQqApp((Activity) context, miniAppId, miniAppPath, "release");
        if (resultCode != 0) {
            if (openAppCallback != null) {
                openAppCallback.onError(getPlatformId(), 2, "launch qq app faild " + resultCode);
                return;
            }
            return;
        }
        if (openAppCallback == null) {
            return;
        }
        openAppCallback.onComplete(getPlatformId(), new HashMap());
    }

    public int getPlatformId() {
        return 2;
    }

    @Override // unnamed.LoginPlugin
    public void init(Context context, Map map) {
        // Without QQ_APP_ID the API stays null. Otherwise API logging is switched on with the
        // device model before the API is created.
        if (map.containsKey("QQ_APP_ID")) {
            String appId = (String) map.get("QQ_APP_ID");
            TencentApi.setLogEnabled(true, Build.MODEL);
            this.tencentApi = TencentApi.create(appId, context.getApplicationContext(), context.getString(AppStrings.AUTHORITY));
        }
    }

    @Override // unnamed.LoginPlugin
    public void share(Activity activity, Map params, ShareCallback shareCallback) {
        if (this.tencentApi == null) {
            if (shareCallback != null) {
                shareCallback.onError(getPlatformId(), 1, "tencent not init");
            }
            return;
        }
        // A null or empty map is rejected with 100011 before any key is read.
        if (params == null || params.size() <= 0) {
            if (shareCallback != null) {
                shareCallback.onError(getPlatformId(), 100011, "params is empty");
            }
            return;
        }
        Bundle bundle = new Bundle();
        String title = (String) params.get("SHARE_TITLE");
        String content = (String) params.get("SHARE_CONTENT");
        // SHARE_TYPE selects the request: 2 shares a local image with req_type 5, 6 a link with
        // req_type 1, and 7 a mini program with req_type 7. Any other value reports 100011.
        int shareType = (Integer) params.get("SHARE_TYPE");
        if (shareType == 2) {
            // An image share needs SHARE_IMAGE_URI, which is sent as imageLocalUrl together with
            // the app name.
            if ((Uri) params.get("SHARE_IMAGE_URI") == null) {
                if (shareCallback != null) {
                    shareCallback.onError(getPlatformId(), 100011, "SHARE_IMAGE_URI is null");
                }
                return;
            }
            bundle.putInt("req_type", 5);
            bundle.putString("imageLocalUrl", ((Uri) params.get("SHARE_IMAGE_URI")).toString());
            bundle.putString("appName", activity.getString(AppStrings.APP_NAME));
            bundle.putInt("cflag", 1);
        } else if (shareType == 6) {
            // A link share requires a title and SHARE_URL. The summary and imageUrl are added only
            // when present.
            if (StringUtils.isEmpty(title)) {
                if (shareCallback != null) {
                    shareCallback.onError(getPlatformId(), 100011, "SHARE_TITLE is null");
                }
                return;
            }
            String url = (String) params.get("SHARE_URL");
            if (StringUtils.isEmpty(url)) {
                if (shareCallback != null) {
                    shareCallback.onError(getPlatformId(), 100011, "SHARE_URL is null");
                }
                return;
            }
            bundle.putInt("req_type", 1);
            bundle.putString("title", title);
            if (StringUtils.isNotEmpty(content)) {
                bundle.putString("summary", content);
            }
            bundle.putString("targetUrl", url);
            Uri imageUri = (Uri) params.get("SHARE_IMAGE_URI");
            if (imageUri != null) {
                bundle.putString("imageUrl", imageUri.toString());
            }
            bundle.putString("appName", activity.getString(AppStrings.APP_NAME));
            bundle.putInt("cflag", 1);
        } else if (shareType == 7) {
            // A mini program share requires, in this order, a title, content,
            // MINI_APP_WEB_PAGE_URL, an image URI, a mini app id and a path. The first one missing
            // is reported, and the partly filled bundle is dropped.
            bundle.putInt("req_type", 7);
            if (StringUtils.isEmpty(title)) {
                if (shareCallback != null) {
                    shareCallback.onError(getPlatformId(), 100011, "SHARE_TITLE is null");
                }
                return;
            }
            bundle.putString("title", title);
            if (StringUtils.isEmpty(content)) {
                if (shareCallback != null) {
                    shareCallback.onError(getPlatformId(), 100011, "SHARE_CONTENT is null");
                }
                return;
            }
            bundle.putString("summary", content);
            String webPageUrl = (String) params.get("MINI_APP_WEB_PAGE_URL");
            if (StringUtils.isEmpty(webPageUrl)) {
                if (shareCallback != null) {
                    shareCallback.onError(getPlatformId(), 100011, "MINI_APP_WEB_PAGE_URL is null");
                }
                return;
            }
            bundle.putString("targetUrl", webPageUrl);
            Uri imageUri = (Uri) params.get("SHARE_IMAGE_URI");
            if (imageUri == null) {
                if (shareCallback != null) {
                    shareCallback.onError(getPlatformId(), 100011, "SHARE_IMAGE_URI is null");
                }
                return;
            }
            bundle.putString("imageUrl", imageUri.toString());
            String miniAppId = (String) params.get("SHARE_MINI_APP_ID");
            if (StringUtils.isEmpty(miniAppId)) {
                if (shareCallback != null) {
                    shareCallback.onError(getPlatformId(), 100011, "SHARE_MINI_APP_ID is null");
                }
                return;
            }
            bundle.putString("mini_program_appid", miniAppId);
            String miniAppPath = (String) params.get("SHARE_MINI_APP_PATH");
            if (StringUtils.isEmpty(miniAppPath)) {
                if (shareCallback != null) {
                    shareCallback.onError(getPlatformId(), 100011, "SHARE_MINI_APP_PATH is null");
                }
                return;
            }
            bundle.putString("mini_program_path", miniAppPath);
            bundle.putInt("mini_program_type", 3);
        } else {
            if (shareCallback != null) {
                shareCallback.onError(getPlatformId(), 100011, "unspoort share type " + shareType);
            }
            return;
        }
        // The share result is not reported back to the caller.
        this.tencentApi.shareToQq(activity, bundle, new ShareListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
            }

            @Override
            public void onProgress(int code) {
            }

            @Override
            public void onComplete(Object obj) {
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override // unnamed.LoginPlugin
    public void login(Activity activity, Map map, LoginCallback loginCallback) {
        if (this.tencentApi == null) {
            if (loginCallback != null) {
                loginCallback.onFailed(getPlatformId(), 1, "Login method is not supported yet");
                return;
            }
            return;
        }
        // allowWithoutQq becomes false only when ENABLE_SQL is not Boolean.TRUE and both
        // AppUtils.isAvailable and AppUtils.isEmulator return false. For example, ENABLE_SQL set
        // to true always allows login.
        boolean allowWithoutQq = true;
        if (!map.containsKey("ENABLE_SQL") || !Boolean.TRUE.equals(map.get("ENABLE_SQL"))) {
            if (!AppUtils.isAvailable(activity) && !AppUtils.isEmulator()) {
                allowWithoutQq = false;
            }
        }
        // Login goes ahead when isQqInstalled returns true or the flag allows it. The callback is
        // stored before login starts so the listener methods can reach it.
        if (this.tencentApi.isQqInstalled(activity) || allowWithoutQq) {
            this.loginCallback = loginCallback;
            this.tencentApi.login(activity, "all", this, allowWithoutQq);
        } else if (loginCallback != null) {
            // Otherwise login fails with code 7 and the LOGIN_NOT_AVAILABLE text.
            loginCallback.onFailed(getPlatformId(), 7, activity.getString(AppStrings.LOGIN_NOT_AVAILABLE));
        }
    }
}
