/*
 * Connects a payment flow to the WeChat open SDK. init builds and registers the IWXAPI handle. pay
 * fills a PayReq from the order fields in params and sends it. The answer comes back when
 * onActivityResult hands the intent to handleIntent, which calls onResp on this object. The
 * callback field links pay to onResp, and it is cleared before any result is reported. init must
 * run before pay or onActivityResult, because api stays null until then.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.garrolix.libs.android.plugins.activity.BaseActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * WeChat in-app payment (WECHAT_APP) through the WeChat open SDK, with the fields the server signed
 * for the order. The result comes back through onActivityResult, like the other WeChat responses.
 */
public class WechatPayProvider implements PayProvider, IWXAPIEventHandler {
    public static final String PAY_METHOD = "WECHAT_APP";

    /**
     * Created in init; pay and onActivityResult use it without a null check, so they need init to
     * have run first.
     */
    public IWXAPI api = null;
    /**
     * Holds the pending callback between pay and onResp; it is set only once the install check
     * passes and is reset to null as soon as a result is reported.
     */
    public PayCallback callback = null;

    @Override
    public String getPayMethod() {
        return PAY_METHOD;
    }

    @Override
    public void init(Context context, Map<String, Object> params) {
        // The same WEIXIN_APP_ID key is read again in pay for req.appId, so both calls must be
        // given the same id.
        String appId = (String) params.get("WEIXIN_APP_ID");
        api = WXAPIFactory.createWXAPI(context, appId, false);
        api.registerApp(appId);
    }

    /**
     * Fails with code 4 when the WeChat app is not installed; otherwise the request is sent and the
     * callback waits for onResp.
     */
    @Override
    public void pay(BaseActivity activity, Map<String, Object> params, PayCallback callback) {
        if (!api.isWXAppInstalled()) {
            if (callback != null) {
                callback.onPayFailed(PAY_METHOD, 4, activity.getString(R.string.xdroid_toast_not_open_wx));
            }
            return;
        }
        // Stored before sendReq so that onResp has something to report to; it is undone below if
        // the send fails.
        this.callback = callback;
        PayReq req = new PayReq();
        req.appId = (String) params.get("WEIXIN_APP_ID");
        req.partnerId = (String) params.get("WEIXIN_MCH_ID");
        req.prepayId = (String) params.get("WEIXIN_PREPAY_ID");
        req.nonceStr = (String) params.get("WEIXIN_NONCE_STR");
        req.timeStamp = (String) params.get("WEIXIN_TIMESTAMP");
        req.packageValue = (String) params.get("WEIXIN_PACKAGE_VALUE");
        req.sign = (String) params.get("WEIXIN_SIGN");
        // A false return means the request never reached WeChat, so failure code 2 is reported at
        // once and the field is cleared, which stops a later onResp from reporting a second
        // result.
        if (!api.sendReq(req)) {
            this.callback = null;
            if (callback != null) {
                callback.onPayFailed(PAY_METHOD, 2, "pay request not sent");
            }
        }
    }

    @Override
    public void restore(PayCallback callback) {
        if (callback != null) {
            callback.onPayFailed(PAY_METHOD, 7, "restore is not supported");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null intent carries no response, so it is skipped.
        if (data != null) {
            api.handleIntent(data, this);
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * Success hands on the prepay id; cancel is code 3, any other error code 2.
     */
    @Override
    public void onResp(BaseResp resp) {
        // Other response types are ignored, and so is a response that arrives with no pending pay,
        // such as a second copy of one already handled.
        if (resp == null || resp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX || callback == null) {
            return;
        }
        // The callback is copied and the field cleared before reporting, so a repeated response
        // finds null and is dropped.
        PayCallback payCallback = callback;
        callback = null;
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            Map<String, Object> result = new HashMap<>();
            // The type check above limits resp to pay responses, which is why the cast to PayResp
            // is made here.
            result.put("WEIXIN_PREPAY_ID", ((PayResp) resp).prepayId);
            payCallback.onPaySuccess(PAY_METHOD, result);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            payCallback.onPayFailed(PAY_METHOD, 3, "pay cancel");
        } else {
            payCallback.onPayFailed(PAY_METHOD, 2, resp.errStr);
        }
    }
}
