/*
 * Holds the app's sign-in state on the instance from getInstance: login platform plugins, config
 * flags and a ping timer. applyConfig must run before the platform calls, because until it creates
 * a plugin every login, share or openApp for that platform fails. Account calls post device info
 * with LoginApiClient headers to paths under app.resolveBaseUrl() and answer through the caller's
 * callback. Most of them need a profile on the app and answer at once without one. saveAccount
 * sets the profile, the encrypted token and the account id together, and fetchAccountInfo starts
 * the 30-second ping.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garrolix.libs.android.plugins.login.FacebookLogin;
import com.garrolix.libs.android.plugins.login.GoogleLogin;
import com.garrolix.libs.android.plugins.login.HuaweiLogin;
import com.garrolix.libs.android.plugins.login.activity.UnifyLoginActivity;
import com.garrolix.libs.java.listeners.OnLoadDataCallback;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

public class AccountManager {

    public static final Logger LOG = Logger.get(AccountManager.class);

    /**
     * Shared instance; fetchAccountInfo also reaches it through getInstance() for the push token
     * sync, so callers share the plugins, flags and ping timer.
     */
    public static AccountManager instance = null;

    /**
     * Creates the instance on the first call and returns the same one afterwards; there is no
     * locking around the null check.
     */
    public static AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    /**
     * Each plugin stays null until applyConfig creates it, and applyConfig never replaces one once
     * set. A null field makes hasPlugin false and makes login, share and openApp calls for that
     * platform report failure instead of running.
     */
    public LoginPlatform wechatPlugin = null;
    public LoginPlatform qqPlugin = null;
    public LoginPlatform douyinPlugin = null;
    public LoginPlatform huaweiPlugin = null;
    public LoginPlatform googlePlugin = null;
    public LoginPlatform facebookPlugin = null;

    /**
     * Non-null only between startPing and cancelPing; startPing cancels the old timer before
     * making a new one, so this instance keeps at most one ping timer.
     */
    public Timer pingTimer = null;

    /**
     * Set from the config on every applyConfig call; hasPlugin reads canPwdLogin for type 6 and
     * canAnnmLogin for type 9, and canRegister reads the two register flags.
     */
    public boolean canPwdLogin = false;
    public boolean canEmailRegister = false;
    public boolean canPhoneRegister = false;
    public boolean canAnnmLogin = false;

    /**
     * URL template from the config; showCaptcha fills in {channelId} and {action}, and it opens
     * nothing while this is null or empty.
     */
    public String captchaBridgeUrl = null;

    /**
     * Despite the name, the result is the profile's isVip value: false when the application is not
     * a BaseApp, false without a profile, and false for a profile that is not VIP.
     */
    public static boolean isSignedIn(Application app) {
        if (!(app instanceof BaseApp)) return false;
        BaseApp bapp = (BaseApp) app;
        if (bapp.getConsent() == null) return false;
        UserProfile up = bapp.getConsent();
        if (up == null) return false;
        return up.isVip();
    }

    /**
     * Gives exactly the isSignedIn result, so ad-free status follows the profile's VIP flag.
     */
    public static boolean isAdFree(Application app) { return isSignedIn(app); }

    // Login types: 1 WeChat, 2 QQ, 4 Google, 5 Facebook, 7 Douyin, 10 Huawei
    public static LoginPlatform createPlugin(int loginType) {
        // Maps a login type to a new plugin object. Any Throwable thrown during construction,
        // errors included, is logged and yields null, as does any type not listed, such as 3, 6 or
        // 9; the callers leave the field null in that case.
        try {
            if (loginType == 1) {
                return new WeChatHelper();
            } else if (loginType == 2) {
                return new QqPlatform();
            } else if (loginType == 4) {
                return new GoogleLogin();
            } else if (loginType == 5) {
                return new FacebookLogin();
            } else if (loginType == 10) {
                return new HuaweiLogin();
            } else if (loginType == 7) {
                return new DouyinLogin();
            }
        } catch (Throwable e) {
            LOG.e(e);
            return null;
        }
        return null;
    }

    /**
     * Works locally only: it clears the profile, removes the stored token, writes account id 0 and
     * stops the ping timer; no request goes to the server.
     */
    public void logout(BaseApp app) {
        saveAccount(app, null);
        cancelPing();
    }

    /**
     * Offers the result to each created plugin in a fixed order and stops at the first one that
     * claims it. False means no plugin handled the request code, so the caller can handle it
     * itself.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (wechatPlugin != null && wechatPlugin.onActivityResult(activity, requestCode, resultCode, data)) return true;
        if (qqPlugin != null && qqPlugin.onActivityResult(activity, requestCode, resultCode, data)) return true;
        if (douyinPlugin != null && douyinPlugin.onActivityResult(activity, requestCode, resultCode, data)) return true;
        if (huaweiPlugin != null && huaweiPlugin.onActivityResult(activity, requestCode, resultCode, data)) return true;
        if (googlePlugin != null && googlePlugin.onActivityResult(activity, requestCode, resultCode, data)) return true;
        if (facebookPlugin != null && facebookPlugin.onActivityResult(activity, requestCode, resultCode, data)) return true;
        return false;
    }

    /**
     * Reports error (2, 1, "not init") when no plugin exists. Otherwise the app id and access
     * token go to the plugin's openApp in a map with plugin-specific keys, and the outcome arrives
     * through listener.
     */
    public void loginWithQq(Activity activity, String appid, String accessToken, OpenAppCallback listener) {
        if (qqPlugin == null) {
            if (listener != null) {
                listener.onError(2, 1, "not init");
            }
            return;
        }

        Map<String, Object> body = new HashMap<>();
        body.put("QQOAT01", "OATMA");
        body.put("QQMAI02", appid);
        body.put("QQMAP03", accessToken);
        qqPlugin.openApp(activity, body, listener);
    }

    /**
     * Checks the plugin before the input. A missing plugin gives (1, 1, "not init"), and an empty
     * appid or inputUrl gives (1, 2) with the localized invalid_input text, without calling the
     * plugin.
     */
    public void loginWithWechat(Context context, String appid, String inputUrl, CustomerServiceCallback callback) {
        if (wechatPlugin == null) {
            if (callback != null) {
                callback.onError(1, 1, "not init");
            }
            return;
        }
        if (StringUtils.isAnyEmpty(appid, inputUrl)) {
            if (callback != null) {
                callback.onError(1, 2, context.getString(R2.invalid_input));
            }
            return;
        }

        Map<String, Object> body = new HashMap<>();
        body.put("WXCCCID", appid);
        body.put("WXCCCURL", inputUrl);
        wechatPlugin.openCustomerService(context, body, callback);
    }

    /**
     * Same shape as loginWithQq, but it goes through wechatPlugin and uses error type 1. An empty
     * appid or accessToken is not checked here and reaches the plugin as given.
     */
    public void authorizeWechat(Context context, String appid, String accessToken, OpenAppCallback callback) {
        if (wechatPlugin == null) {
            if (callback != null) {
                callback.onError(1, 1, "not init");
            }
            return;
        }

        Map<String, Object> body = new HashMap<>();
        body.put("WXOAT01", "OATMA");
        body.put("WXMAOI02", appid);
        body.put("WXMAP03", accessToken);
        wechatPlugin.openApp(context, body, callback);
    }

    /**
     * Posts the device info and the decimal flag. The callback's second value depends on the
     * outcome: the id string on success, null when the server reports failure, and the transport
     * message when the request itself fails. Callers must check the boolean before reading it.
     */
    public void fetchRandomSfid(BaseApp app, boolean decimal, OnLoadDataCallback callback) {
        LoginApiClient api = new LoginApiClient(app, null);
        Map<String, Object> maps = new HashMap<>();
        maps.put("deviceInfo", api.getDeviceInfo());
        maps.put("decimal", decimal);
        String url = app.resolveBaseUrl() + "/api/infra/sfid/random";
        Map<String, String> headers = api.buildHeaders();
        Downloader.post(url, headers, maps, new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                String sfid = null;
                if (api.isSuccess(data)) {
                    sfid = data.getString("data");
                }
                if (callback != null) {
                    callback.onLoadData(api.isSuccess(data), sfid);
                }
            }

            @Override
            public void onFailure(int status_code, String msg, JSONObject data) {
                if (callback != null) {
                    callback.onLoadData(false, msg);
                }
            }
        });
    }

    /**
     * Without a profile the callback gets (false, null, 100008) and no request is sent. Otherwise
     * the server's status is passed through both on failure and on success, where a RedeemResult
     * is built from the data object.
     */
    public void redeemCode(BaseApp app, String code, RedeemCallback callback) {
        UserProfile up = app.getConsent();
        if (up == null) {
            if (callback != null) {
                callback.onResult(false, null, 100008);
            }
            return;
        }

        LoginApiClient api = new LoginApiClient(app, null);
        Map<String, Object> maps = new HashMap<>();
        maps.put("deviceInfo", api.getDeviceInfo());
        maps.put("accountId", up.getId());
        maps.put("code", code);
        String url = app.resolveBaseUrl() + "/api/app/account/redeem";
        Map<String, String> headers = api.buildHeaders();
        Downloader.post(url, headers, maps, new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // Read before the success check so that a rejected code also reaches the callback
                // with the server's status.
                int status_code = data.getIntValue("status");
                if (api.isSuccess(data)) {
                    RedeemResult result = new RedeemResult(data.getJSONObject("data"));
                    if (callback != null) {
                        callback.onResult(true, result, status_code);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(false, null, status_code);
                    }
                }
            }

            @Override
            public void onFailure(int status_code, String msg, JSONObject data) {
                if (callback != null) {
                    callback.onResult(false, null, status_code);
                }
            }
        });
    }

    /**
     * Non-null data becomes a UserProfile, whose token and id are stored before the profile is set
     * on the app. Null clears the profile, removes the token key (saveUserToken treats null as
     * removal) and writes id 0, which getSavedAccountId also returns when nothing was stored.
     */
    public void saveAccount(BaseApp app, JSONObject data) {
        if (data != null) {
            UserProfile up = new UserProfile(data);
            saveUserToken(app, up.getToken());
            saveAccountId(app, up.getId());
            app.setConsent(up);
        } else {
            app.setConsent(null);
            saveUserToken(app, null);
            saveAccountId(app, 0);
        }
    }

    /**
     * Refreshes the profile of the account already held; with no profile it answers (false, null)
     * at once. On success the response replaces the stored account through saveAccount, the ping
     * timer restarts, and the callback receives the new profile from app.getConsent().
     */
    public void fetchAccountInfo(BaseApp app, OnLoadDataCallback<UserProfile> callback) {
        UserProfile up = app.getConsent();
        if (up == null) {
            if (callback != null) {
                callback.onLoadData(false, null);
            }
            return;
        }

        LoginApiClient api = new LoginApiClient(app, null);
        Map<String, Object> maps = new HashMap<>();
        maps.put("deviceInfo", api.getDeviceInfo());
        maps.put("accountId", up.getId());
        String url = app.resolveBaseUrl() + "/api/app/account/info";
        Map<String, String> headers = api.buildHeaders();
        Downloader.post(url, headers, maps, new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject fdata) {
                if (api.isSuccess(fdata)) {
                    // Set after any successful info fetch, whatever login type produced the
                    // account.
                    PrefsCache.get(app).putBoolean("has_annm_login", true);
                    JSONObject data = fdata.getJSONObject("data");
                    saveAccount(app, data);
                    startPing(app);
                    if (callback != null) {
                        callback.onLoadData(true, app.getConsent());
                    }
                    // Sync the push token when it differs from the one known for the account
                    String deviceToken = BaseApp.getInstance().getSessionIdRaw();
                    // up is the profile captured before saveAccount replaced it, so the device
                    // token is compared with the previous profile's FCM token. A sync is sent only
                    // when the session id is non-empty and differs from it.
                    if (StringUtils.isNotEmpty(deviceToken) && !deviceToken.equals(up.getFcmDeviceToken())) {
                        // The empty callback ignores the sync result.
                        getInstance().syncPushToken(BaseApp.getInstance(), deviceToken, (success, data1, status_code1) -> {
                        });
                    }
                } else {
                    if (callback != null) {
                        callback.onLoadData(false, null);
                    }
                }
            }

            @Override
            public void onFailure(int status_code, String msg, JSONObject data) {
                if (callback != null) {
                    callback.onLoadData(false, null);
                }
            }
        });
    }

    /**
     * Needs a profile, else it answers (false, null, 100008) without a request. The token is sent
     * with type FCM. On success the callback's second value is Boolean true, on any failure it is
     * null, and the third value is the server or transport status.
     */
    public void syncPushToken(BaseApp app, String deviceToken, RedeemCallback callback) {
        UserProfile up = app.getConsent();
        if (up == null) {
            if (callback != null) {
                callback.onResult(false, null, 100008);
            }
            return;
        }
        LoginApiClient api = new LoginApiClient(app, null);
        Map<String, Object> maps = new HashMap<>();
        maps.put("deviceInfo", api.getDeviceInfo());
        maps.put("pushTokenType", "FCM");
        maps.put("deviceToken", deviceToken);
        String url = app.resolveBaseUrl() + "/api/app/account/sync/push/token";
        Map<String, String> headers = api.buildHeaders();
        Downloader.post(url, headers, maps, new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject fdata) {
                int status_code = fdata.getIntValue("status");
                if (api.isSuccess(fdata)) {
                    if (callback != null) {
                        callback.onResult(true, true, status_code);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(false, null, status_code);
                    }
                }
            }

            @Override
            public void onFailure(int status_code, String msg, JSONObject data) {
                if (callback != null) {
                    callback.onResult(false, null, status_code);
                }
            }
        });
    }

    /**
     * Stored as given under a fixed key; saveUsername works the same way and getSavedUsername
     * reads that value back.
     */
    public void savePassword(Context ctx, String value) {
        PrefsCache.get(ctx).putString("PLG_CACHE_PASSWORD", value);
    }

    public void saveUsername(Context ctx, String value) {
        PrefsCache.get(ctx).putString("PLG_CACHE_USERNAME", value);
    }

    /**
     * Logout and unregister write 0 here through saveAccount.
     */
    public void saveAccountId(Context ctx, long value) {
        PrefsCache.get(ctx).putLong("PLG_CACHE_ACCOUNT_ID", value);
    }

    /**
     * A null or empty token removes the key. Otherwise ErrorFormatter.encrypt encrypts the token's
     * bytes with a key made of the last eight characters of the app secret, and the resulting
     * string is stored. getSavedUserToken derives the same key to decrypt, so changing the
     * derivation in one place without the other leaves stored tokens unreadable.
     */
    public void saveUserToken(Context ctx, String value) {
        PrefsCache pc = PrefsCache.get(ctx);
        if (StringUtils.isAnyEmpty(value)) {
            pc.remove("PLG_CACHE_USER_TOKEN");
            return;
        }
        String secret = AppUtils.getAppSecret(ctx);
        // For a 32-character secret this keeps characters 24 to 31. A secret shorter than eight
        // characters makes substring throw StringIndexOutOfBoundsException.
        secret = secret.substring(secret.length() - 8);
        String crypted_value = ErrorFormatter.encrypt(StringUtils.toBytes(value), secret);
        pc.putString("PLG_CACHE_USER_TOKEN", crypted_value);
    }

    /**
     * All three inputs must be non-empty, else invalid_input is reported without a request. Status
     * 0 yields (true, send_duration_s), an Integer that is null when the field is absent. Any
     * other status yields the send_captcha_failed text, with a reason in parentheses for the four
     * known codes. For example, status 100035 gives the failure text followed by the retry-later
     * text in parentheses, while an unknown code gives the bare failure text.
     */
    public void sendCaptcha(BaseApp app, String item, String sendCaptchaType, String captchaData, OnLoadDataCallback callback) {
        if (StringUtils.isAnyEmpty(item, sendCaptchaType, captchaData)) {
            if (callback != null) {
                callback.onLoadData(false, app.getString(R2.invalid_input));
            }
            return;
        }

        String url = app.resolveBaseUrl() + "/api/infra/captcha/send";
        LoginApiClient api = new LoginApiClient(app, null);
        Map<String, Object> maps = new HashMap<>();
        maps.put("deviceInfo", api.getDeviceInfo());
        maps.put("item", item);
        maps.put("sendCaptchaType", sendCaptchaType);
        maps.put("captchaData", captchaData);
        Downloader.post(url, api.buildHeaders(), maps, new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                int status_code = data.getIntValue("status");
                // Success here means status 0 read directly, not api.isSuccess as in most other
                // calls.
                if (status_code == 0) {
                    if (callback != null) {
                        Integer send_duration_s = data.getInteger("send_duration_s");
                        callback.onLoadData(true, send_duration_s);
                    }
                } else {
                    if (callback != null) {
                        String msg = app.getString(R2.send_captcha_failed);
                        if (status_code == 100034) {
                            msg += "(" + app.getString(R2.captcha_limited) + ")";
                        } else if (status_code == 100035) {
                            msg += "(" + app.getString(R2.captcha_retry_later) + ")";
                        } else if (status_code == 100029) {
                            msg += "(" + app.getString(R2.captcha_verify_timeout) + ")";
                        } else if (status_code == 100027) {
                            msg += "(" + app.getString(R2.captcha_verify_required) + ")";
                        }
                        callback.onLoadData(false, msg);
                    }
                }
            }

            @Override
            public void onFailure(int status_code, String msg, JSONObject data) {
                // The response body is only logged; the callback gets the transport message.
                LOG.w(data);
                if (callback != null) {
                    callback.onLoadData(false, msg);
                }
            }
        });
    }

    /**
     * Shares through qqPlugin as SHARE_TYPE 7 with a Uri image and a content text; a missing
     * plugin gives (1, 1, "not init").
     */
    public void shareMiniProgram(Activity a,
                                 String appId,
                                 String miniProgramId,
                                 String webPageUrl,
                                 String title,
                                 String content,
                                 Uri icon,
                                 ShareCallback callback) {
        if (qqPlugin == null) {
            if (callback != null) {
                callback.onError(1, 1, "not init");
            }
            return;
        }

        Map<String, Object> body = new HashMap<>();
        body.put("SHARE_TYPE", 7);
        body.put("SHARE_MINI_APP_ID", appId);
        body.put("SHARE_MINI_APP_PATH", miniProgramId);
        body.put("MINI_APP_WEB_PAGE_URL", webPageUrl);
        body.put("SHARE_TITLE", title);
        body.put("SHARE_CONTENT", content);
        body.put("SHARE_IMAGE_URI", icon);
        qqPlugin.share(a, body, callback);
    }

    /**
     * This thumbnail variant goes through wechatPlugin instead, takes a Bitmap and has no content
     * text; the other map keys match shareMiniProgram.
     */
    public void shareMiniProgramWithThumb(Activity a,
                                          String appId,
                                          String miniProgramId,
                                          String webPageUrl,
                                          String title,
                                          Bitmap icon,
                                          ShareCallback callback) {
        if (wechatPlugin == null) {
            if (callback != null) {
                callback.onError(1, 1, "not init");
            }
            return;
        }

        Map<String, Object> body = new HashMap<>();
        body.put("SHARE_TYPE", 7);
        body.put("SHARE_MINI_APP_ID", appId);
        body.put("SHARE_MINI_APP_PATH", miniProgramId);
        body.put("MINI_APP_WEB_PAGE_URL", webPageUrl);
        body.put("SHARE_TITLE", title);
        body.put("SHARE_THUMB_BITMAP", icon);
        wechatPlugin.share(a, body, callback);
    }

    /**
     * Needs a profile, else it answers (false, null). One SignInResult is made before the request.
     * Every server response sets its status, so the caller can read the code even on failure,
     * while a transport failure leaves the status unset. On success the info comes from
     * data.expiringScoreBatch, or is null when that object is absent.
     */
    public void signIn(BaseApp app, OnLoadDataCallback callback) {
        UserProfile up = app.getConsent();
        if (up == null) {
            if (callback != null) {
                callback.onLoadData(false, null);
            }
            return;
        }

        LoginApiClient api = new LoginApiClient(app, null);
        Map<String, Object> maps = new HashMap<>();
        maps.put("deviceInfo", api.getDeviceInfo());
        maps.put("accountId", up.getId());
        String url = app.resolveBaseUrl() + "/api/app/account/signin";
        Map<String, String> headers = api.buildHeaders();
        SignInResult result = new SignInResult();
        Downloader.post(url, headers, maps, new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject fdata) {
                int status_code = fdata.getIntValue("status");
                result.setStatus(status_code);
                if (api.isSuccess(fdata)) {
                    JSONObject data = fdata.getJSONObject("data");
                    JSONObject jinfo = data.getJSONObject("expiringScoreBatch");
                    SignInInfo info = jinfo != null ? new SignInInfo(jinfo) : null;
                    result.setInfo(info);
                    if (callback != null) {
                        callback.onLoadData(true, result);
                    }
                } else {
                    // Status 100004 and every other failure reach the callback the same way, as
                    // (false, result).
                    if (100004 == status_code) {
                        if (callback != null) {
                            callback.onLoadData(false, result);
                        }
                    } else {
                        if (callback != null) {
                            callback.onLoadData(false, result);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int status_code, String msg, JSONObject data) {
                if (callback != null) {
                    callback.onLoadData(false, result);
                }
            }
        });
    }

    /**
     * Cancels any earlier timer first, then does nothing more if there is no profile. The Timer
     * runs pingServer on its own background thread, first after 30 seconds (30 * 1000 ms) and then
     * every 30 seconds, until cancelPing.
     */
    public void startPing(BaseApp app) {
        cancelPing();
        if (app.getConsent() == null) return;
        pingTimer = new Timer();
        pingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                pingServer(app);
            }
        }, 30 * 1000, 30 * 1000);
    }

    /**
     * Can be called when no timer runs; either way pingTimer ends up null.
     */
    public void cancelPing() {
        if (pingTimer != null) {
            pingTimer.cancel();
        }
        pingTimer = null;
    }

    /**
     * Types backed by a plugin return true once that plugin exists; 6 and 9 follow the config
     * flags; 3 and any other type give false.
     */
    public boolean hasPlugin(int loginType) {
        if (loginType == 2) {
            return qqPlugin != null;
        } else if (loginType == 1) {
            return wechatPlugin != null;
        } else if (loginType == 4) {
            return googlePlugin != null;
        } else if (loginType == 5) {
            return facebookPlugin != null;
        } else if (loginType == 10) {
            return huaweiPlugin != null;
        } else if (loginType == 7) {
            return douyinPlugin != null;
        } else if (loginType == 6) {
            return canPwdLogin;
        } else if (loginType == 9) {
            return canAnnmLogin;
        }
        return false;
    }

    /**
     * 1 reads canEmailRegister, 2 reads canPhoneRegister, and anything else gives false.
     */
    public boolean canRegister(int registerType) {
        if (registerType == 1) {
            return canEmailRegister;
        } else if (registerType == 2) {
            return canPhoneRegister;
        }
        return false;
    }

    /**
     * The counter starts at 1 and is stored incremented on every call, so the eighth call reads 8,
     * and only every eighth call can prompt. A prompt also needs app.isRemoteEnabled() and no
     * review recorded under this month's key; otherwise the callback gets (false, 100028). When
     * isFirstOfDecade holds, the extras flag does not disable it, and googlePlugin exists, the
     * plugin's in-app review replaces the dialog.
     */
    public void requestAppReview(BaseActivity ctx, OnLoadDataCallback callback) {

        BaseApp app = BaseApp.getInstance();
        PrefsCache pc = PrefsCache.get(ctx);
        int try_app_review_count = pc.getInt("PLG_TRY_APP_REVIEW_COUNT", 1);
        pc.putInt("PLG_TRY_APP_REVIEW_COUNT", try_app_review_count + 1);

        // The key carries the current year and month, so a recorded review stops prompts only
        // until the month changes.
        String key = "PLG_HAS_APP_REVIEWD_" + StringUtils.formatDate(new Date(), "yyyyMM");
        boolean has_review = pc.getBoolean(key, false);
        if (try_app_review_count % 8 == 0 && !has_review && app.isRemoteEnabled()) {
            boolean disabledInAppReview = app.getExtras().getBooleanValue("disabled_inapp_review");
            if (app.isFirstOfDecade() && !disabledInAppReview) {
                if (this.googlePlugin != null) {
                    this.googlePlugin.queryStatus(ctx, (success, info) -> {
                        if (!success) {
                            // A failed in-app review resets the counter, so the next chance comes
                            // eight calls later.
                            pc.putInt("PLG_TRY_APP_REVIEW_COUNT", 1);
                        }
                        if (callback != null) {
                            callback.onLoadData(success, info);
                        }
                    });
                    // Returning here skips the dialog, and this route never writes the month key.
                    return;
                }
            }
            ctx.alert(
                    R2.review_title,
                    R2.review_message,
                    R2.review_ok, (dialog, which) -> {
                        // The month key is written only when isFirstOfDecade holds at click time;
                        // otherwise the dialog can show again on the next eighth call in the same
                        // month.
                        if (app.isFirstOfDecade()) {
                            pc.putBoolean(key, true);
                        }
                        AppUtils.openAppStorePage(ctx);
                        Analytics.getInstance().logEvent(ctx, "plg_alt_evl");
                        if (callback != null) {
                            callback.onLoadData(true, 0);
                        }
                    }, R2.review_later, (dialog, which) -> {
                        Analytics.getInstance().logEvent(ctx, "plg_alt_nevl");
                        // Resets the counter to 1: the following calls read 1, 2 and so on, and
                        // the eighth call after this one reads 8 and may prompt again.
                        pc.putInt("PLG_TRY_APP_REVIEW_COUNT", 1);
                        if (callback != null) {
                            // This method's callback codes are 0 after OK, 3 after later, and
                            // 100028 when no prompt was allowed; the in-app route passes on the
                            // plugin's own result.
                            callback.onLoadData(false, 3);
                        }
                    }
            );
        } else {
            if (callback != null) {
                callback.onLoadData(false, 100028);
            }
        }
    }

    /**
     * Needs a profile and sends the account id and token. Only a successful response clears the
     * stored account and stops the ping, as logout does; a rejection or transport failure keeps
     * both.
     */
    public void unregister(BaseApp app, OnLoadDataCallback callback) {
        UserProfile up = app.getConsent();
        if (up == null) {
            if (callback != null) {
                callback.onLoadData(false, null);
            }
            return;
        }

        LoginApiClient api = new LoginApiClient(app, null);
        Map<String, Object> maps = new HashMap<>();
        maps.put("deviceInfo", api.getDeviceInfo());
        maps.put("accountId", up.getId());
        maps.put("token", up.getToken());
        String url = app.resolveBaseUrl() + "/api/app/account/unregister";
        Map<String, String> headers = api.buildHeaders();
        Downloader.post(url, headers, maps, new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject fdata) {
                if (api.isSuccess(fdata)) {
                    saveAccount(app, null);
                    cancelPing();
                    if (callback != null) {
                        callback.onLoadData(true, null);
                    }
                } else {
                    if (callback != null) {
                        callback.onLoadData(false, null);
                    }
                }
            }

            @Override
            public void onFailure(int status_code, String msg, JSONObject data) {
                if (callback != null) {
                    callback.onLoadData(false, null);
                }
            }
        });
    }

    /**
     * Needs captchaBridgeUrl, else it reports "no captcha service". The channel id and data
     * replace {channelId} and {action}. A ts parameter with the current milliseconds is then
     * added, after "&" if the URL already has a query and after "?" if not, so each load has a
     * distinct URL. Results reach listener through the dialog.
     */
    public void showCaptcha(BaseApp app, Activity activity, String data, CaptchaListener listener) {
        if (StringUtils.isEmpty(captchaBridgeUrl)) {
            if (listener != null) {
                listener.onResult(false, "no captcha service");
            }
            return;
        }
        String url = captchaBridgeUrl.replace("{channelId}", "" + app.getChannelId()).replace("{action}", data);
        if (url.contains("?")) {
            url = url + "&";
        } else {
            url = url + "?";
        }
        url = url + "ts=" + System.currentTimeMillis();

        CaptchaDialog dialog = new CaptchaDialog(activity);
        dialog.setListener(listener);
        dialog.load(url);
    }

    public void deductScore(BaseApp app, int score, String info, OnLoadDataCallback callback) {
        // Uses isConsentMissing, while a later line reads getConsent().getId() directly, so the
        // two must agree on whether a profile exists.
        if (app.isConsentMissing()) {
            if (callback != null) {
                callback.onLoadData(false, 100008);
            }
            return;
        }

        String url = app.resolveBaseUrl() + "/api/app/score/deduct";
        LoginApiClient api = new LoginApiClient(app, null);
        Map<String, Object> maps = new HashMap<>();
        maps.put("deviceInfo", api.getDeviceInfo());
        maps.put("accountId", app.getConsent().getId());
        maps.put("score", score);
        maps.put("info", info);
        Downloader.post(url, api.buildHeaders(), maps, new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                LOG.d("deductScore:" + data.toJSONString());
                int status_code = data.getIntValue("status");
                // On status 0 the profile is refreshed without a callback so that local values
                // catch up with the deduction; failures pass on the server or transport status
                // code.
                if (status_code == 0) {
                    fetchAccountInfo(app, null);
                    if (callback != null) {
                        callback.onLoadData(true, status_code);
                    }
                } else {
                    if (callback != null) {
                        callback.onLoadData(false, status_code);
                    }
                }
            }

            @Override
            public void onFailure(int status_code, String msg, JSONObject data) {
                LOG.w("deductScore failed:" + msg);
                if (callback != null) {
                    callback.onLoadData(false, status_code);
                }
            }
        });
    }

    /**
     * Does nothing without a profile. The outcome is only logged and a failure is dropped, so the
     * timer keeps running whatever the server answers.
     */
    public final void pingServer(BaseApp app) {
        UserProfile up = app.getConsent();
        if (up == null) return;

        LoginApiClient api = new LoginApiClient(app, null);
        Map<String, Object> maps = new HashMap<>();
        maps.put("deviceInfo", api.getDeviceInfo());
        String url = app.resolveBaseUrl() + "/api/app/account/ping2";
        Map<String, String> headers = api.buildHeaders();
        Downloader.post(url, headers, maps, new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                LOG.i("pingServer success:" + api.isSuccess(data));
            }

            @Override
            public void onFailure(int status_code, String msg, JSONObject data) {
            }
        });
    }

    /**
     * Returns 0 when no account id was ever stored, and after logout.
     */
    public Long getSavedAccountId(Context ctx) {
        return PrefsCache.get(ctx).getLong("PLG_CACHE_ACCOUNT_ID", 0L);
    }

    /**
     * Returns "" when nothing is stored, which login type 3 treats as no token. The decrypted text
     * replaces the stored value only when decryption yields at least one byte; if decryption
     * throws or returns nothing, the stored encrypted string itself is returned.
     */
    public String getSavedUserToken(Context ctx) {
        String userToken = PrefsCache.get(ctx).getString("PLG_CACHE_USER_TOKEN", "");
        if (StringUtils.isAllNotEmpty(userToken)) {
            String secret = AppUtils.getAppSecret(ctx);
            secret = secret.substring(secret.length() - 8);
            try {
                byte[] bytes = ErrorFormatter.decrypt(userToken, secret);
                if (bytes != null && bytes.length > 0) {
                    userToken = StringUtils.toString(bytes);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return userToken;
    }

    public String getSavedUsername(Context ctx) {
        return PrefsCache.get(ctx).getString("PLG_CACHE_USERNAME", null);
    }

    /**
     * Overwrites the URL and flags on every call. A plugin is created only when its flag is true
     * and its field is still null, so a later config cannot remove or replace one. The wechat, qq
     * and douyin plugins also need a non-empty app id from resources. huaweiPlugin and
     * facebookPlugin get empty options, and googlePlugin gets google_web_client_id without an
     * emptiness check. If createPlugin returns null, the field stays null and a later call tries
     * again.
     */
    public void applyConfig(Context ctx, JSONObject config) {

        // A missing key gives null, which showCaptcha reports as no captcha service.
        captchaBridgeUrl = config.getString("captcha_bridge_url");

        // getBooleanValue gives false for a missing key, so an absent flag leaves that feature
        // off.
        canPwdLogin = config.getBooleanValue("can_pwd_login");
        canEmailRegister = config.getBooleanValue("can_email_register");
        canPhoneRegister = config.getBooleanValue("can_phone_register");
        canAnnmLogin = config.getBooleanValue("can_annm_login");

        boolean canWxLogin = config.getBooleanValue("can_wx_login");
        boolean canQQLogin = config.getBooleanValue("can_qq_login");
        boolean canDYLogin = config.getBooleanValue("can_dy_login");
        boolean canHwLogin = config.getBooleanValue("can_hw_login");
        boolean canGoogleLogin = config.getBooleanValue("can_google_login");
        boolean canFacebookLogin = config.getBooleanValue("can_facebook_login");

        String wx_app_id = ctx.getString(R2.wx_app_id);
        String qq_app_id = ctx.getString(R2.qq_app_id);
        String dy_app_id = ctx.getString(R2.dy_app_id);
        String google_web_client_id = ctx.getString(R2.google_web_client_id);

        if (canWxLogin && StringUtils.isAllNotEmpty(wx_app_id) && wechatPlugin == null) {
            LoginPlatform plugin = AccountManager.createPlugin(1);
            if (plugin != null) {
                Map<String, Object> options = new HashMap<>();
                options.put("WEIXIN_APP_ID", wx_app_id);
                plugin.init(ctx, options);
                wechatPlugin = plugin;
            }
        }

        if (canQQLogin && StringUtils.isAllNotEmpty(qq_app_id) && qqPlugin == null) {
            LoginPlatform plugin = AccountManager.createPlugin(2);
            if (plugin != null) {
                Map<String, Object> options = new HashMap<>();
                options.put("QQ_APP_ID", qq_app_id);
                plugin.init(ctx, options);
                qqPlugin = plugin;
            }
        }

        if (canDYLogin && StringUtils.isAllNotEmpty(dy_app_id) && douyinPlugin == null) {
            LoginPlatform plugin = AccountManager.createPlugin(7);
            if (plugin != null) {
                Map<String, Object> options = new HashMap<>();
                options.put("DOUYIN_APP_ID", dy_app_id);
                plugin.init(ctx, options);
                douyinPlugin = plugin;
            }
        }

        if (canHwLogin && huaweiPlugin == null) {
            LoginPlatform plugin = AccountManager.createPlugin(10);
            if (plugin != null) {
                plugin.init(ctx, new HashMap<>());
                huaweiPlugin = plugin;
            }
        }
        if (canGoogleLogin && googlePlugin == null) {
            LoginPlatform plugin = AccountManager.createPlugin(4);
            if (plugin != null) {
                Map<String, Object> options = new HashMap<>();
                options.put("GA01", google_web_client_id);
                plugin.init(ctx, options);
                googlePlugin = plugin;
            }
        }
        if (canFacebookLogin && facebookPlugin == null) {
            LoginPlatform plugin = AccountManager.createPlugin(5);
            if (plugin != null) {
                plugin.init(ctx, new HashMap<>());
                facebookPlugin = plugin;
            }
        }
    }

    /**
     * Needs a profile, else it answers (false, null). Status 0 builds one page: number and
     * totalPages come from the data object, and after the list is cleared each element of content
     * becomes an ExpiringScoreBatch. Any other status or a transport failure yields (false, null),
     * with no status passed on.
     */
    public void fetchScoreBatch(BaseApp app, int page, OnLoadDataCallback<PageResult<ExpiringScoreBatch>> callback) {
        UserProfile up = app.getConsent();
        if (up == null) {
            if (callback != null) {
                callback.onLoadData(false, null);
            }
            return;
        }

        String url = app.resolveBaseUrl() + "/api/app/account/score/batch";
        LoginApiClient api = new LoginApiClient(app, null);
        Map<String, Object> maps = new HashMap<>();
        maps.put("deviceInfo", api.getDeviceInfo());
        maps.put("accountId", up.getId());
        maps.put("page", page);
        Downloader.post(url, api.buildHeaders(), maps, new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject fdata) {
                LOG.d("fetch_score_batch:" + fdata.toJSONString());
                int status_code = fdata.getIntValue("status");
                fdata.getString("msg");
                if (status_code == 0) {
                    JSONObject data = fdata.getJSONObject("data");
                    PageResult result = new PageResult();
                    result.setNumber(data.getIntValue("number"));
                    result.setTotalPages(data.getIntValue("totalPages"));
                    result.getContent().clear();
                    JSONArray ja = data.getJSONArray("content");
                    for (int i = 0; i < ja.size(); i++) {
                        JSONObject jo = ja.getJSONObject(i);
                        result.getContent().add(new ExpiringScoreBatch(jo));
                    }
                    if (callback != null) {
                        callback.onLoadData(true, result);
                    }
                } else {
                    if (callback != null) {
                        callback.onLoadData(false, null);
                    }
                }
            }

            @Override
            public void onFailure(int status_code, String msg, JSONObject data) {
                LOG.e("fetch_score_batch failed:" + msg);
                if (callback != null) {
                    callback.onLoadData(false, null);
                }
            }
        });
    }

    /**
     * Same flow as fetchScoreBatch, against the score list path, with each element built as a
     * ScoreRecord.
     */
    public void fetchScoreList(BaseApp app, int page, OnLoadDataCallback<PageResult<ScoreRecord>> callback) {
        UserProfile up = app.getConsent();
        if (up == null) {
            if (callback != null) {
                callback.onLoadData(false, null);
            }
            return;
        }

        String url = app.resolveBaseUrl() + "/api/app/account/score/list";
        LoginApiClient api = new LoginApiClient(app, null);
        Map<String, Object> maps = new HashMap<>();
        maps.put("deviceInfo", api.getDeviceInfo());
        maps.put("accountId", up.getId());
        maps.put("page", page);
        Downloader.post(url, api.buildHeaders(), maps, new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject fdata) {
                LOG.d("fetch_score_list:" + fdata.toJSONString());
                int status_code = fdata.getIntValue("status");
                fdata.getString("msg");
                if (status_code == 0) {
                    JSONObject data = fdata.getJSONObject("data");
                    PageResult result = new PageResult();
                    result.setNumber(data.getIntValue("number"));
                    result.setTotalPages(data.getIntValue("totalPages"));
                    result.getContent().clear();
                    JSONArray ja = data.getJSONArray("content");
                    for (int i = 0; i < ja.size(); i++) {
                        JSONObject jo = ja.getJSONObject(i);
                        result.getContent().add(new ScoreRecord(jo));
                    }
                    if (callback != null) {
                        callback.onLoadData(true, result);
                    }
                } else {
                    if (callback != null) {
                        callback.onLoadData(false, null);
                    }
                }
            }

            @Override
            public void onFailure(int status_code, String msg, JSONObject data) {
                LOG.e("fetch_score_list failed:" + msg);
                if (callback != null) {
                    callback.onLoadData(false, null);
                }
            }
        });
    }

    /**
     * Turns fetchTicket into a blocking call. The one-element array lets the lambda hand back the
     * ticket, and the latch holds the calling thread until the callback runs. If that callback
     * were delivered on the calling thread, await would never return. An interrupt ends the wait
     * early and returns what the array holds, which is null unless the callback already ran.
     */
    public String getTicket(BaseApp app) {
        if (app.isConsentMissing()) return null;
        final String[] ticket = new String[]{null};
        CountDownLatch countDownLatch = new CountDownLatch(1);
        fetchTicket(app, _ticket -> {
            ticket[0] = _ticket;
            countDownLatch.countDown();
        });
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return ticket[0];
    }

    /**
     * Answers null at once without a profile, and null on any rejection or transport failure, so
     * null is the only failure signal.
     */
    public void fetchTicket(BaseApp app, TicketCallback callback) {
        if (app.isConsentMissing()) {
            if (callback != null) {
                callback.onTicket(null);
            }
            return;
        }

        LoginApiClient api = new LoginApiClient(app, null);
        Map<String, Object> maps = new HashMap<>();
        maps.put("deviceInfo", api.getDeviceInfo());
        String url = app.resolveBaseUrl() + "/api/app/account/ticket";
        Map<String, String> headers = api.buildHeaders();
        // The token header is dropped here, as it is in loginAnonymous and loginWithToken.
        headers.remove("token");
        Downloader.post(url, headers, maps, new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                String ticket = null;
                if (api.isSuccess(data)) {
                    ticket = data.getString("data");
                }
                if (callback != null) {
                    callback.onTicket(ticket);
                }
            }

            @Override
            public void onFailure(int status_code, String msg, JSONObject data) {
                if (callback != null) {
                    callback.onTicket(null);
                }
            }
        });
    }

    /**
     * Returns the cached id when one is present. Otherwise it fetches a decimal id with
     * fetchRandomSfid, caches it under KEFU_CHAT_ID and returns it. A failed fetch is not cached,
     * so the next call tries again.
     */
    public void getKefuChatId(BaseApp app, OnLoadDataCallback callback) {
        String chatId = PrefsCache.get(app).getString("KEFU_CHAT_ID", null);
        if (StringUtils.isNotEmpty(chatId)) {
            if (callback != null) {
                callback.onLoadData(true, chatId);
            }
        } else {
            fetchRandomSfid(app, true, (success, data) -> {
                if (!success) {
                    if (callback != null) {
                        callback.onLoadData(false, null);
                    }
                    return;
                }
                // On success the value is the id string, which can be null if the response had no
                // data field.
                String myChatId = (String) data;
                PrefsCache.get(app).putString("KEFU_CHAT_ID", myChatId, false);
                if (callback != null) {
                    callback.onLoadData(true, myChatId);
                }
            });
        }
    }

    /**
     * Tells the user that the screen that asked may not be used from this context.
     */
    public void notifyRestricted(Activity activity) {
        Toaster.show(activity.getString(R2.feature_restricted));
    }

    public void openLoginActivity(Activity activity) {
        Intent intent = new Intent(activity, UnifyLoginActivity.class);
        // 添加FLAG_ACTIVITY_CLEAR_TOP标志：当要启动的Activity已存在于Task中，则将该Activity之上的所有其他Activity全部干掉，该Activity会重走onNewIntent；如果task中没有待启动的Activity，则全部走正常逻辑
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Dispatches on the login type. Plugin types fail with code 1 and login_not_supported when
     * their plugin is missing. Type 6 sends nothing: it checks that username, password and captcha
     * data are present in options and hands the same map back as success. Type 3 signs in with the
     * saved token, type 9 signs in anonymously, and any other type fails as unsupported.
     */
    public void login(Activity activity, int loginType, Map<String, Object> options, LoginCallback callback) {
        switch (loginType) {
            case 1:
                if (wechatPlugin == null) {
                    if (callback != null) {
                        callback.onFailed(loginType, 1, activity.getString(R2.login_not_supported));
                    }
                    return;
                }
                wechatPlugin.login(activity, options, callback);
                break;
            case 2:
                if (qqPlugin == null) {
                    if (callback != null) {
                        callback.onFailed(loginType, 1, activity.getString(R2.login_not_supported));
                    }
                    return;
                }
                qqPlugin.login(activity, options, callback);
                break;
            case 7:
                if (douyinPlugin == null) {
                    if (callback != null) {
                        callback.onFailed(loginType, 1, activity.getString(R2.login_not_supported));
                    }
                    return;
                }
                douyinPlugin.login(activity, options, callback);
                break;
            case 10:
                if (huaweiPlugin == null) {
                    if (callback != null) {
                        callback.onFailed(loginType, 1, activity.getString(R2.login_not_supported));
                    }
                    return;
                }
                huaweiPlugin.login(activity, options, callback);
                break;
            case 4:
                if (googlePlugin == null) {
                    if (callback != null) {
                        callback.onFailed(loginType, 1, activity.getString(R2.login_not_supported));
                    }
                    return;
                }
                googlePlugin.login(activity, options, callback);
                break;
            case 5:
                if (facebookPlugin == null) {
                    if (callback != null) {
                        callback.onFailed(loginType, 1, activity.getString(R2.login_not_supported));
                    }
                    return;
                }
                facebookPlugin.login(activity, options, callback);
                break;
            case 6:
                // options must be non-null here and these values must be Strings, since they are
                // cast directly.
                String password = (String) options.get("KPD1");
                String username = (String) options.get("KAI1");
                String captchaData = (String) options.get("KCPC1");
                if (StringUtils.isAnyEmpty(username, password, captchaData)) {
                    if (callback != null) {
                        callback.onFailed(loginType, 5, activity.getString(R2.invalid_input));
                    }
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(loginType, options);
                }
                break;
            case 3: {
                String userToken = getSavedUserToken(activity);
                Long accountId = getSavedAccountId(activity);
                // The saved token is "" when none was stored, which gives failure code 2 without a
                // request; a stored account id of 0 is passed on as is.
                if (StringUtils.isAnyEmpty(userToken)) {
                    if (callback != null) {
                        callback.onFailed(loginType, 2, "Login faild");
                    }
                } else {
                    // Assumes the application is a BaseApp; the cast fails otherwise.
                    loginWithToken((BaseApp) activity.getApplication(), accountId, userToken, callback);
                }
                return;
            }
            case 9:
                loginAnonymous((BaseApp) activity.getApplication(), callback);
                return;
            default:
                if (callback != null) {
                    callback.onFailed(loginType, 1, activity.getString(R2.login_not_supported));
                }
                break;
        }
    }

    /**
     * Needs no stored account and sends no token header. Success stores the returned account
     * through saveAccount and reports type 9 with an empty options map. It does not start the
     * ping, which only fetchAccountInfo does. Both failure paths report (9, 2).
     */
    public final void loginAnonymous(BaseApp app, LoginCallback callback) {

        LoginApiClient api = new LoginApiClient(app, null);
        Map<String, Object> maps = new HashMap<>();
        maps.put("deviceInfo", api.getDeviceInfo());
        String url = app.resolveBaseUrl() + "/api/app/account/login/anonymous";
        Map<String, String> headers = api.buildHeaders();
        headers.remove("token");
        Downloader.post(url, headers, maps, new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject fdata) {
                if (api.isSuccess(fdata)) {
                    JSONObject data = fdata.getJSONObject("data");
                    saveAccount(app, data);
                    if (callback != null) {
                        Map<String, Object> options = new HashMap<>();
                        callback.onSuccess(9, options);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(9, 2, "login faild");
                    }
                }
            }

            @Override
            public void onFailure(int status_code, String msg, JSONObject data) {
                if (callback != null) {
                    callback.onFailed(9, 2, "login faild");
                }
            }
        });
    }

    /**
     * Same flow as loginAnonymous, with the account id and token in the body; success stores the
     * account and reports type 3, and failures report (3, 2).
     */
    public final void loginWithToken(BaseApp app, long accountId, String token, LoginCallback callback) {

        LoginApiClient api = new LoginApiClient(app, null);
        Map<String, Object> maps = new HashMap<>();
        maps.put("deviceInfo", api.getDeviceInfo());
        maps.put("accountId", accountId);
        maps.put("token", token);
        String url = app.resolveBaseUrl() + "/api/app/account/login/token";
        Map<String, String> headers = api.buildHeaders();
        headers.remove("token");
        Downloader.post(url, headers, maps, new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject fdata) {
                if (api.isSuccess(fdata)) {
                    JSONObject data = fdata.getJSONObject("data");
                    saveAccount(app, data);
                    if (callback != null) {
                        Map<String, Object> options = new HashMap<>();
                        callback.onSuccess(3, options);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(3, 2, "login faild");
                    }
                }
            }

            @Override
            public void onFailure(int status_code, String msg, JSONObject data) {
                if (callback != null) {
                    callback.onFailed(3, 2, "login faild");
                }
            }
        });
    }

}
