/*
 * Adapts the WeChat Open SDK to the app's LoginPlatform contract. init registers the app id and
 * registers it again whenever the SDK's refresh action is broadcast. login, share, openApp and
 * openCustomerService each check that api exists, validate their map inputs and then send an SDK
 * request. Results come back through api.handleIntent, which calls onResp; onResp routes by
 * response type to handlers that report through the callback field stored when the request was
 * sent, so only the latest login, mini-program or customer-service request receives a result. QR
 * login takes its own path: startSdkLogin fetches a signature from the backend, then startQrLogin
 * runs the SDK's QR authorization through OAuthCallback, which reports to its callback directly.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.garrolix.libs.java.listeners.OnLoadDataCallback;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class WeChatHelper implements LoginPlatform, IWXAPIEventHandler {

    public static final Logger LOG = Logger.getLogger(WeChatHelper.class);

    /**
     * Stays null until init finds WEIXIN_APP_ID; login, share, openApp and openCustomerService
     * test it first and report through their callback instead of calling the SDK.
     */
    public IWXAPI api = null;
    public String appId = null;
    /**
     * Set by startAppLogin to "ts_" followed by the current milliseconds; handleLoginResp rejects
     * a successful response whose state differs, unless this is blank.
     */
    public String authState = null;

    /**
     * Each callback is held until its response arrives in onResp; customerServiceCallback is
     * cleared after a success, while loginCallback and openAppCallback keep their last value.
     */
    public LoginCallback loginCallback = null;
    public OpenAppCallback openAppCallback = null;
    public CustomerServiceCallback customerServiceCallback = null;

    @Override
    public void init(Context context, Map configs) {
        // Without this key nothing is created and api stays null, so later calls end in the "not
        // supported" or "not init" errors.
        if (configs.containsKey("WEIXIN_APP_ID")) {
            appId = (String) configs.get("WEIXIN_APP_ID");
            boolean debug = true;
            api = WXAPIFactory.createWXAPI(context, appId, debug);
            // Registration is done once here and again in the receiver below, which reads the api
            // and appId fields at the moment the broadcast arrives.
            api.registerApp(appId);
            IntentFilter istFilter = new IntentFilter();
            istFilter.addAction(ConstantsAPI.ACTION_REFRESH_WXAPP);
            ReceiverUtils.registerReceiver(context, new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    api.registerApp(appId);
                }
            }, istFilter, 2);
        }
    }

    @Override
    public void openCustomerService(Context context, Map properties, CustomerServiceCallback callback) {
        // Both values are required; if either is null or empty the caller gets error code 2 with
        // the localized unsupported-params message and no request is sent.
        String wxCCCId = (String) properties.get("WXCCCID");
        String wxCCCUrl = (String) properties.get("WXCCCURL");

        if (StringUtils.isAnyEmpty(wxCCCId, wxCCCUrl)) {
            if (callback != null) {
                callback.onError(getPlatformId(), 2, context.getString(R.string.xdroid_toast_unsupported_params));
            }
            return;
        } else if (api == null) {
            if (callback != null) {
                callback.onError(getPlatformId(), 1, "open customer service method is not supported yet");
            }
            return;
        } else {
            // The installed app's supported API level must reach this threshold; below it the
            // caller gets error code 4 and nothing is sent.
            if (api.getWXAppSupportAPI() >= 671090490) {
                // Stored only when the request is really sent, so a rejected call leaves any
                // earlier stored callback in place.
                this.customerServiceCallback = callback;

                WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                req.corpId = wxCCCId;
                req.url = wxCCCUrl;
                api.sendReq(req);
                return;
            } else {
                if (callback != null) {
                    callback.onError(getPlatformId(), 4, "wx version is not supported, need upgrade");
                }
                return;
            }
        }
    }

    @Override
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // handleIntent parses the SDK response in data and calls onResp on this object; the method
        // returns false whatever it finds.
        if (api != null && data != null) {
            api.handleIntent(data, this);
        }
        return false;
    }

    @Override
    public void login(Activity activity, Map loginConfig, LoginCallback callback) {
        if (api == null) {
            if (callback != null) {
                callback.onFailed(getPlatformId(), 1, "Login method is not supported yet");
            }
            return;
        }

        // Since && binds tighter than ||, this reads (ENABLE_SQL present and equal to
        // Boolean.TRUE) or QR preferred or QR forced; a String "true" does not match Boolean.TRUE.
        // The QR path does not need the app installed.
        if (loginConfig.containsKey("ENABLE_SQL") && Boolean.TRUE.equals(loginConfig.get("ENABLE_SQL")) || AppUtils.isQrLoginPreferred(activity) || AppUtils.isQrLoginForced()) {
            startSdkLogin(activity, loginConfig, callback);
        } else {
            // App login needs the installed app; startAppLogin repeats the same check before
            // sending.
            if (api.isWXAppInstalled()) {
                startAppLogin(activity, loginConfig, callback);
            } else {
                if (callback != null) {
                    callback.onFailed(getPlatformId(), 7, activity.getString(R.string.xdroid_toast_not_open_wx));
                }
            }
        }
    }

    @Override
    public void share(Activity activity, Map shareConfig, ShareCallback callback) {
        if (api == null) {
            if (callback != null) {
                callback.onError(getPlatformId(), 1, "not init");
            }
            return;
        }

        // A null or empty map fails with code 100011 before any message is built.
        if (shareConfig == null || shareConfig.size() <= 0) {
            if (callback != null) {
                callback.onError(getPlatformId(), 100011, "params is not");
            }
            return;
        }

        // Title, description and thumbnail are set for every share type; only mediaObject depends
        // on SHARE_TYPE below.
        WXMediaMessage msg = new WXMediaMessage();

        String title = (String) shareConfig.get("SHARE_TITLE");
        String shareContent = (String) shareConfig.get("SHARE_CONTENT");

        Bitmap shareThumbBitmap = (Bitmap) shareConfig.get("SHARE_THUMB_BITMAP");

        if (StringUtils.isNotEmpty(title)) {
            msg.title = title;
        }

        if (StringUtils.isNotEmpty(shareContent)) {
            msg.description = shareContent;
        }

        if (shareThumbBitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // JPEG at quality 100 with no resizing here, so the size of thumbData follows the
            // bitmap given by the caller.
            shareThumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            msg.thumbData = baos.toByteArray();
            IoUtils.closeQuietly(baos);
        }

        // Handled types are 1 text, 2 image, 5 file, 6 webpage and 7 mini program; any other
        // value, 3 and 4 included, hits default and fails with 100011. Each case needs its own
        // keys and returns before sending if one is empty.
        int shareType = (int) shareConfig.get("SHARE_TYPE");
        switch (shareType) {
            case 1: {
                // Text sharing reuses SHARE_CONTENT, which has already been copied into the
                // description above.
                if (StringUtils.isEmpty(shareContent)) {
                    if (callback != null) {
                        callback.onError(getPlatformId(), 100011, "SHARE_CONTENT is empty");
                    }
                    return;
                }

                WXTextObject textObj = new WXTextObject();
                textObj.text = shareContent;

                msg.mediaObject = textObj;
                break;
            }
            case 2: {
                Uri shareImageUri = (Uri) shareConfig.get("SHARE_IMAGE_URI");

                if (shareImageUri == null) {
                    if (callback != null) {
                        callback.onError(getPlatformId(), 100011, "SHARE_IMAGE_URI is null");
                    }
                    return;
                }

                WXImageObject imageObject = new WXImageObject();
                // The path is the Uri's string form as given, not a resolved file system path; the
                // file case below does the same.
                imageObject.imagePath = shareImageUri.toString();

                msg.mediaObject = imageObject;
                break;
            }
            case 5: {
                Uri shareFileUri = (Uri) shareConfig.get("SHARE_FILE_URI");

                if (shareFileUri == null) {
                    if (callback != null) {
                        callback.onError(getPlatformId(), 100011, "SHARE_FILE_URI is null");
                    }
                    return;
                }

                WXFileObject fileObj = new WXFileObject();
                fileObj.filePath = shareFileUri.toString();

                msg.mediaObject = fileObj;
                break;
            }
            case 6: {
                String shareUrl = (String) shareConfig.get("SHARE_URL");

                if (StringUtils.isEmpty(shareUrl)) {
                    if (callback != null) {
                        callback.onError(getPlatformId(), 100011, "SHARE_URL is null");
                    }
                    return;
                }

                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = shareUrl;

                msg.mediaObject = webpage;
                break;
            }
            case 7: {
                String shareMiniAppId = (String) shareConfig.get("SHARE_MINI_APP_ID");

                if (StringUtils.isEmpty(shareMiniAppId)) {
                    if (callback != null) {
                        callback.onError(getPlatformId(), 100011, "SHARE_MINI_APP_ID is null");
                    }
                    return;
                }

                String shareMiniAppPath = (String) shareConfig.get("SHARE_MINI_APP_PATH");

                if (StringUtils.isEmpty(shareMiniAppPath)) {
                    if (callback != null) {
                        callback.onError(getPlatformId(), 100011, "SHARE_MINI_APP_PATH is null");
                    }
                    return;
                }

                String miniAppWebPageUrl = (String) shareConfig.get("MINI_APP_WEB_PAGE_URL");

                if (StringUtils.isEmpty(miniAppWebPageUrl)) {
                    if (callback != null) {
                        callback.onError(getPlatformId(), 100011, "MINI_APP_WEB_PAGE_URL is null");
                    }
                    return;
                }

                WXMiniProgramObject miniProgram = new WXMiniProgramObject();
                // Always shares the release build of the mini program, with a share ticket
                // requested.
                miniProgram.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
                miniProgram.userName = shareMiniAppId;
                miniProgram.path = shareMiniAppPath;
                miniProgram.webpageUrl = miniAppWebPageUrl;
                miniProgram.withShareTicket = true;

                msg.mediaObject = miniProgram;
                break;
            }
            default:
                if (callback != null) {
                    callback.onError(getPlatformId(), 100011, "unspoort share type " + shareType);
                }
                return;
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is the current milliseconds as text, and the target scene is a chat
        // session.
        req.transaction = System.currentTimeMillis() + "";
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // No callback is stored and onResp has no branch for this response type, so the callback
        // only hears about the validation errors above.
        api.sendReq(req);
    }

    @Override
    public void queryStatus(Activity activity, OnLoadDataCallback callback) {
        // Reports false with code 1 without asking the SDK anything.
        if (callback != null) {
            callback.onLoadData(false, 1);
        }
    }

    @Override
    public void openApp(Context context, Map properties, OpenAppCallback callback) {
        // appType and miniAppId are required, while miniPath is optional and only set on the
        // request when non-empty.
        String appType = (String) properties.get("WXOAT01");
        String miniAppId = (String) properties.get("WXMAOI02");
        String miniPath = (String) properties.get("WXMAP03");

        if (StringUtils.isAnyEmpty(appType, miniAppId)) {
            if (callback != null) {
                callback.onError(getPlatformId(), 2, context.getString(R.string.xdroid_toast_unsupported_params));
            }
            return;
        } else if (!"OATMA".equalsIgnoreCase(appType)) {
            if (callback != null) {
                callback.onError(getPlatformId(), 1, "open app type " + appType + " is not supported yet");
            }
            return;
        } else if (api == null) {
            if (callback != null) {
                callback.onError(getPlatformId(), 2, "openApp method is not supported yet");
            }
            return;
        } else {
            // Stored before sendReq so handleMiniProgramResp can find it when the launch result
            // arrives.
            this.openAppCallback = callback;
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = miniAppId;
            if (StringUtils.isNotEmpty(miniPath)) {
                req.path = miniPath;
            }

            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
            api.sendReq(req);
            return;
        }
    }

    /**
     * Identifies this platform in every callback it issues; startSdkLogin passes the literal 1
     * instead of calling this.
     */
    public int getPlatformId() {
        return 1;
    }

    /**
     * Creates the dialog but does not show it; onAuthGotQrcode shows it once the QR image arrives.
     * Callers reach this on the UI thread, as startSdkLogin does through runOnUiThread.
     */
    public final void startQrLogin(Activity activity, String nonceStr, String timestamp, String signature, LoginCallback callback) {
        QrCodeDialog qrCodeDialog = new QrCodeDialog(activity);
        IDiffDevOAuth diffDevOAuth = DiffDevOAuthFactory.getDiffDevOAuth();
        // Clears listeners left on the returned OAuth object by an earlier attempt, so only the
        // new OAuthCallback receives events.
        diffDevOAuth.removeAllListeners();

        diffDevOAuth.auth(this.appId, "snsapi_userinfo", nonceStr, timestamp, signature, new OAuthCallback(this, activity, qrCodeDialog, callback, diffDevOAuth));
    }

    public final void startAppLogin(Activity activity, Map loginConfig, LoginCallback callback) {
        if (!api.isWXAppInstalled()) {
            if (callback != null) {
                callback.onFailed(getPlatformId(), 7, activity.getString(R.string.xdroid_toast_not_open_wx));
            }
            return;
        }

        this.loginCallback = callback;
        // Example: a login started at millisecond 1000 gets state "ts_1000", and only a response
        // carrying that state passes the check in handleLoginResp.
        this.authState = "ts_" + System.currentTimeMillis();

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = authState;
        api.sendReq(req);
        // Runs handleIntent on the activity's launching intent right after sending; if that intent
        // carries an SDK response, onResp handles it now.
        api.handleIntent(activity.getIntent(), this);
    }

    public final void startSdkLogin(Activity activity, Map loginConfig, LoginCallback callback) {
        this.loginCallback = callback;
        // The login callback is stored here as well, though results on this path arrive through
        // OAuthCallback rather than onResp.
        BaseApp app = BaseApp.getInstance();

        LoginApiClient loginApi = new LoginApiClient(app, null);

        Map dataMap = new HashMap();
        dataMap.put("deviceInfo", loginApi.getDeviceInfo());

        String url = app.resolveBaseUrl() + "/api/app/account/login/wx/sdksign";

        Map headerMap = loginApi.getHeaders();
        // The token header is removed, so the signature request is sent without it.
        headerMap.remove("token");

        // Both the failure branch and a response that isSuccess rejects report platform 1, code 2,
        // "login faild".
        Downloader.post(url, headerMap, dataMap, new JsonCallback() {
            @Override
            public void onFailure(int responseCode, String responseMessage, Object rawData) {
                if (callback != null) {
                    callback.onFailed(1, 2, "login faild");
                }
            }

            @Override
            public void onSuccess(Object resultObject) {
                JSONObject jsonObject = (JSONObject) resultObject;

                if (loginApi.isSuccess(jsonObject)) {
                    // The signature, timestamp and nonceStr under "data" are handed unchanged to
                    // the SDK's QR authorization.
                    JSONObject signData = jsonObject.getJSONObject("data");
                    String signature = signData.getString("signature");
                    String timestamp = signData.getString("timestamp");
                    String nonceStr = signData.getString("nonceStr");
                    // startQrLogin builds a dialog, so it is posted to the UI thread rather than
                    // run on the thread that delivers this callback.
                    activity.runOnUiThread(() -> {
                        startQrLogin(activity, nonceStr, timestamp, signature, callback);
                    });
                } else {
                    if (callback != null) {
                        callback.onFailed(1, 2, "login faild");
                    }
                }
            }
        });
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // A null response is ignored; otherwise its type picks the handler, and types with no
        // branch, such as a share result, are dropped.
        if (resp == null) {
            return;
        }

        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            handleLoginResp(resp);
        } else if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            handleMiniProgramResp(resp);
        } else if (resp.getType() == 37) {
            handleCustomerServiceResp(resp);
        }
    }

    public void handleLoginResp(BaseResp resp) {
        // Each handler repeats its type check, so calling it directly with another type does
        // nothing.
        if (resp.getType() != ConstantsAPI.COMMAND_SENDAUTH) {
            return;
        }

        // Errors map to code 3 when the user cancelled and code 2 for anything else; no callback
        // means the error is dropped.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            if (loginCallback != null) {
                if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    loginCallback.onFailed(getPlatformId(), 3, "login cancel");
                } else {
                    loginCallback.onFailed(getPlatformId(), 2, "login faild");
                }
            }
            return;
        }

        SendAuth.Resp authResp = (SendAuth.Resp) resp;
        // Example: with authState "ts_1000", a response carrying "ts_2000" fails with code 2; if
        // authState is blank the check is skipped and any state passes.
        if (StringUtils.isNotBlank(authState) && !authState.equals(authResp.state)) {
            if (loginCallback != null) {
                loginCallback.onFailed(getPlatformId(), 2, "login faild");
            }
            return;
        }

        String code = authResp.code;

        Map resultMap = new HashMap();
        // The key WEIXIN_LOGIN_CODE is the same one OAuthCallback uses, so callers read the code
        // the same way on both login paths.
        resultMap.put("WEIXIN_LOGIN_CODE", code);

        if (loginCallback != null) {
            loginCallback.onSuccess(getPlatformId(), resultMap);
        }
    }

    public void handleMiniProgramResp(BaseResp resp) {
        if (resp.getType() != ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            return;
        }

        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            if (openAppCallback != null) {
                if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    openAppCallback.onError(getPlatformId(), 3, "open app cancel");
                } else {
                    openAppCallback.onError(getPlatformId(), 2, "open app faild");
                }
            }
            return;
        }

        // extMsg is passed on as received and may be null.
        WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) resp;
        String extMsg = launchMiniProResp.extMsg;

        Map resultMap = new HashMap();
        resultMap.put("extMsg", extMsg);

        if (openAppCallback != null) {
            openAppCallback.onComplete(getPlatformId(), resultMap);
        }
    }

    public void handleCustomerServiceResp(BaseResp resp) {
        if (resp.getType() != 37) {
            return;
        }

        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            if (customerServiceCallback != null) {
                if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    customerServiceCallback.onError(getPlatformId(), 3, "open customer chat cancel");
                } else {
                    customerServiceCallback.onError(getPlatformId(), 2, "open customer chat faild");
                }
            }
            return;
        }

        // A successful chat launch reports an empty map, then the stored callback is cleared so a
        // later response cannot reuse it.
        Map resultMap = new HashMap();

        if (customerServiceCallback != null) {
            customerServiceCallback.onResult(getPlatformId(), resultMap);
            this.customerServiceCallback = null;
        }
    }

    /**
     * Listens for one QR authorization; outer is used only for getPlatformId, and callback is
     * called directly instead of going through the helper's loginCallback field.
     */
    public static class OAuthCallback implements OAuthListener {

        public final Activity activity;
        public final QrCodeDialog qrCodeDialog;

        public final LoginCallback callback;
        public final IDiffDevOAuth diffDevOAuth;

        public final WeChatHelper outer;

        public OAuthCallback(WeChatHelper outer, Activity activity, QrCodeDialog qrCodeDialog, LoginCallback callback, IDiffDevOAuth diffDevOAuth) {
            this.activity = activity;
            this.qrCodeDialog = qrCodeDialog;
            this.callback = callback;
            this.diffDevOAuth = diffDevOAuth;
            this.outer = outer;
        }

        @Override
        public void onAuthFinish(OAuthErrCode errCode, String authCode) {
            // Listeners are removed first so no further events reach this object; the dialog work
            // is posted to the UI thread, while the callback runs on whichever thread delivers
            // this event.
            diffDevOAuth.removeAllListeners();
            activity.runOnUiThread(() -> {
                qrCodeDialog.setQrCode(null);
                qrCodeDialog.dismiss();
            });

            // OK yields WEIXIN_LOGIN_CODE, Cancel gives code 3 and any other error gives code 2.
            if (errCode == OAuthErrCode.WechatAuth_Err_OK) {
                Map map = new HashMap();
                map.put("WEIXIN_LOGIN_CODE", authCode);

                if (callback != null) {
                    callback.onSuccess(outer.getPlatformId(), map);
                }
            } else {
                if (errCode == OAuthErrCode.WechatAuth_Err_Cancel) {
                    if (callback != null) {
                        callback.onFailed(outer.getPlatformId(), 3, "login cancel");
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(outer.getPlatformId(), 2, "login faild");
                    }
                }
            }
        }

        @Override
        public void onAuthGotQrcode(String s, byte[] bytes) {
            // The image is decoded before posting to the UI thread, and decodeByteArray yields
            // null if the bytes are not a valid image.
            final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, new BitmapFactory.Options());
            activity.runOnUiThread(() -> {
                // Cancelling the dialog clears the image, reports code 3 and stops the pending
                // authorization.
                qrCodeDialog.setOnCancelListener(dialog -> {
                    qrCodeDialog.setQrCode(null);
                    if (callback != null) {
                        callback.onFailed(outer.getPlatformId(), 3, "login cancel");
                    }
                    diffDevOAuth.stopAuth();
                });

                qrCodeDialog.setTitle(activity.getString(R.string.qlm_qrcode_login_tips, activity.getString(R.string.xdroid_toast_wx)));

                qrCodeDialog.setQrCode(bitmap);

                // The title and image are set first, but the dialog is shown only while the
                // activity is not finishing or destroyed, so it is never attached to a closing
                // window.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                qrCodeDialog.show();
            });
        }

        /**
         * Scanning changes nothing; the dialog stays open until onAuthFinish or a cancel closes
         * it.
         */
        @Override
        public void onQrcodeScanned() {

        }
    }
}
