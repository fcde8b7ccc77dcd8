/*
 * Keeps a registry of payment providers, sends orders to them, and wraps the backend order and
 * goods HTTP endpoints. initProviders fills the providers list from feature flags, skipping any
 * method already registered; pay, payAlipay, payWechat, payGooglePlay and restorePurchases then
 * find a provider by method name and hand it a parameter map. WeChat native and Alipay PC/WAP
 * orders instead render a QR code, show it in a dialog, and poll the order detail endpoint until
 * it reports PAYED, runs out of retries or the dialog is cancelled. Each network helper posts
 * deviceInfo plus ids as form data and reports success only when the response status is 0. Null
 * callbacks are skipped.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garrolix.libs.android.plugins.activity.BaseActivity;
import com.garrolix.libs.android.plugins.pay.GooglePay;
import com.garrolix.libs.java.listeners.OnLoadDataCallback;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 支付管理器。
 * 使用前需初始化，调用 {@link #initProviders(Context, JSONObject)} 完成初始化。
 * 最终支持哪些支付方式取决于 initProviders() 系列接口。
 * onActivityResult() 中需要调用 dispatchActivityResult()，以便转给各支付方式处理。
 */
public class PayManager {
    public static final Logger logger = Logger.getLogger(PayManager.class);
    /**
     * Registry filled by the init methods. Lookups walk it in order and take the first entry whose
     * method matches case-insensitively, so the first registration for a method wins.
     */
    public List<PayProvider> providers = new ArrayList<>();

    /**
     * Maps a method name to a new provider instance, or null for any other name. Catching
     * Throwable also turns any error raised while building a provider, including a linkage error
     * from a class that cannot load, into null, so the init methods simply skip that method.
     */
    public static PayProvider createProvider(String method) {
        try {
            switch (method) {
                case "ALIPAY_APP": return new AlipayProvider();
                case "WECHAT_APP": return new WechatPayProvider();
                case "GOOGLE_PLAY": return new GooglePay();
                default: return null;
            }
        } catch (Throwable t) {
            return null;
        }
    }

    public static Logger getLogger() {
        return logger;
    }

    /**
     * Reads the currency symbol from the app's extras. A null extras object, an absent key or an
     * empty value all fall back to the default ￥ mark.
     */
    public static String getCurrencyMark(BaseApp app) {
        JSONObject extras = app.getExtras();
        if (extras != null && extras.containsKey("currency_mark")) {
            String currencyMark = extras.getString("currency_mark");
            if (!StringUtils.isEmpty(currencyMark)) {
                return currencyMark;
            }
        }
        return "￥";
    }

    public static PayManager INSTANCE = null;

    /**
     * Creates the shared instance on the first call and returns that same object afterward.
     * pollPayResult goes through it, so its providers list is the one the init methods should
     * fill.
     */
    public static PayManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PayManager();
        }
        return INSTANCE;
    }

    /**
     * Only Google Play supplies formatted store prices. With a non-empty id list, a callback and a
     * registered GOOGLE_PLAY provider, the request goes to that provider, cast to GooglePay as
     * initGooglePay creates it. Otherwise a non-null callback gets false with an empty map; for
     * example, an empty productIds list yields (false, {}).
     */
    public void loadFormattedPrices(List<String> productIds, OnLoadDataCallback callback) {
        PayProvider provider = findProvider("GOOGLE_PLAY");
        if (productIds != null && productIds.size() > 0 && callback != null && provider != null) {
            GooglePay googlePay = (GooglePay) provider;
            googlePay.loadStoreInAppFormattedPrice(productIds, callback);
        } else if (callback != null) {
            callback.onLoadData(false, new HashMap<>());
        }
    }

    /**
     * Case-insensitive scan of the registry that is true when no entry reports this method. The
     * init methods use it to avoid registering a method twice.
     */
    public final boolean isProviderMissing(String method) {
        for (PayProvider provider : providers) {
            if (method.equalsIgnoreCase(provider.getPayMethod())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Forwards every activity result to each non-null provider, so each provider must ignore
     * request codes it does not own. Returns false whatever the providers did.
     */
    public boolean dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        for (PayProvider provider : providers) {
            if (provider != null) {
                provider.onActivityResult(requestCode, resultCode, data);
            }
        }
        return false;
    }

    /**
     * Sends an order to a handler by its pay method string, which the switch matches
     * case-sensitively. App methods go to the matching provider, and QR methods render a code in a
     * dialog and poll. Google Play is rejected with code 1 because it needs payGooglePlay's SKU
     * arguments, and any other method fails with code 1 as unsupported.
     */
    public void pay(BaseActivity baseActivity, PayOrder payOrder, PayCallback callback) {
        String payMethod = payOrder.getPayMethod();
        switch (payMethod) {
            case "WECHAT_NATIVE": {
                // For WeChat native, the package value is the content encoded into the QR code.
                payByQrCode(baseActivity, payOrder, payOrder.getPackageValue(), callback);
            }
            break;
            case "GOOGLE_PLAY": {
                if (callback != null) {
                    String error = "请直接调用payGooglePlay接口";
                    callback.onPayFailed(payOrder.getPayMethod(), 1, error);
                }
            }
            break;
            case "WECHAT_APP": {
                payWechat(baseActivity, payOrder, callback);
            }
            break;
            case "ALIPAY_PC": {
                String basePath = baseActivity.getApp().resolveBaseUrl();
                // The QR code encodes a backend launch URL for this trade; for example, trade
                // number T1 gives the base URL followed by /infra/trade/alipay/launch/T1. The
                // ALIPAY_WAP case builds the same URL.
                String payUrl = basePath + "/infra/trade/alipay/launch/" + payOrder.getTradeNo();
                payByQrCode(baseActivity, payOrder, payUrl, callback);
            }
            break;
            case "ALIPAY_APP": {
                payAlipay(baseActivity, payOrder, callback);
            }
            break;
            case "ALIPAY_WAP": {
                String basePath = baseActivity.getApp().resolveBaseUrl();
                String payUrl = basePath + "/infra/trade/alipay/launch/" + payOrder.getTradeNo();
                payByQrCode(baseActivity, payOrder, payUrl, callback);
            }
            break;
            default: {
                if (callback != null) {
                    String error = "不支持的支付方式";
                    callback.onPayFailed(payOrder.getPayMethod(), 1, error);
                }
            }
            break;
        }
    }

    /**
     * Puts the order's Alipay payment string under ALIPAY_PAYMENT_PARAMS for the registered Alipay
     * provider. Without such a provider it fails with code 1 and never reads the order.
     */
    public final void payAlipay(BaseActivity baseActivity, PayOrder payOrder, PayCallback callback) {
        PayProvider provider = findProvider("ALIPAY_APP");
        if (provider == null) {
            if (callback != null) {
                String error = "不支持支付宝支付";
                callback.onPayFailed("ALIPAY_APP", 1, error);
            }
        } else {
            Map<String, Object> payParams = new HashMap<>();
            String orderString = payOrder.getAlipayPaymentParams();
            payParams.put("ALIPAY_PAYMENT_PARAMS", orderString);
            provider.pay(baseActivity, payParams, callback);
        }
    }

    /**
     * Google Play purchases bypass PayOrder: the SKU, its type and the account id go straight into
     * the provider's parameter map. Without a registered GOOGLE_PLAY provider it fails with code
     * 1.
     */
    public void payGooglePlay(BaseActivity baseActivity, String sku, String skuType, Long accountId, PayCallback callback) {
        PayProvider provider = findProvider("GOOGLE_PLAY");
        if (provider == null) {
            if (callback != null) {
                String error = "不支持谷歌支付";
                callback.onPayFailed("GOOGLE_PLAY", 1, error);
            }
        } else {
            Map<String, Object> payParams = new HashMap<>();
            payParams.put("GOOGLE_SKU", sku);
            payParams.put("GOOGLE_SKU_TYPE", skuType);
            payParams.put("ACCOUNT_ID", accountId);
            provider.pay(baseActivity, payParams, callback);
        }
    }

    /**
     * Turns qrCodeContent into a 300x300 black-and-white bitmap and shows it in the polling
     * dialog. Empty content or an encoding failure both end in onPayFailed with code 2. The
     * encoding runs on the caller's thread, while the dialog is built on the UI thread.
     */
    public final void payByQrCode(BaseActivity baseActivity, PayOrder payOrder, String qrCodeContent, PayCallback callback) {
        if (StringUtils.isEmpty(qrCodeContent)) {
            if (callback != null) {
                String error = "Create qrcode error";
                callback.onPayFailed(payOrder.getPayMethod(), 2, error);
            }
        } else {
            QRCodeWriter qrCodeWriter = new QRCodeWriter();
            Map<EncodeHintType, Object> hints = new HashMap<>();
            // UTF-8 lets non-ASCII content encode correctly, and a one-module quiet zone leaves
            // more of the 300 pixels for the code itself.
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            //margin
            hints.put(EncodeHintType.MARGIN, 1);
            String qrCodeTitle = null;
            // The dialog title names the payment brand. Any Alipay variant uses R.string.ALIPAY,
            // any WeChat variant uses R.string.WECHAT, and other methods use the literal APP.
            if ("ALIPAY_APP".equalsIgnoreCase(payOrder.getPayMethod()) ||
                    "ALIPAY_PC".equalsIgnoreCase(payOrder.getPayMethod()) ||
                    "ALIPAY_WAP".equalsIgnoreCase(payOrder.getPayMethod())) {
                qrCodeTitle = baseActivity.getString(R.string.ALIPAY);
            } else if ("WECHAT_APP".equalsIgnoreCase(payOrder.getPayMethod()) ||
                    "WECHAT_NATIVE".equalsIgnoreCase(payOrder.getPayMethod())) {
                qrCodeTitle = baseActivity.getString(R.string.WECHAT);
            } else {
                qrCodeTitle = "APP";
            }
            //生成二维码
            Bitmap bitmap = null;
            try {
                // encode throws WriterException, for instance when the content is too long for a
                // QR code; the catch below then leaves bitmap null, so the failure path runs.
                BitMatrix bitMatrix = qrCodeWriter.encode(qrCodeContent, BarcodeFormat.QR_CODE, 300, 300, hints);
                // Row-major ARGB buffer in which module (x, y) lands at index y * 300 + x; for
                // example, x = 5, y = 2 gives 605. Set modules become opaque black and the rest
                // opaque white.
                int[] pixels = new int[300 * 300];
                for (int y = 0; y < 300; y++) {
                    for (int x = 0; x < 300; x++) {
                        if (bitMatrix.get(x, y)) {
                            pixels[y * 300 + x] = 0xff000000;
                        } else {
                            pixels[y * 300 + x] = 0xffffffff;
                        }
                    }
                }
                // RGB_565 has no alpha channel, but it stores pure black and white exactly, using
                // half the memory of ARGB_8888.
                bitmap = Bitmap.createBitmap(300, 300,
                        Bitmap.Config.RGB_565);
                bitmap.setPixels(pixels, 0, 300, 0, 0, 300, 300);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bitmap != null) {
                // The message is R.string.JFSMZF formatted with the brand title chosen above.
                String message = baseActivity.getString(R.string.JFSMZF, qrCodeTitle);
                // bitmap is reassigned above, so it is not effectively final; this copy lets the
                // lambda capture it.
                Bitmap finalBitmap = bitmap;
                // Dialog work goes to the UI thread through runOnSafeUiThread.
                baseActivity.runOnSafeUiThread(() -> {
                    showQrDialog(baseActivity, finalBitmap, message, payOrder, callback);
                });
            } else if (callback != null) {
                String error = "Create qrcode error";
                callback.onPayFailed(payOrder.getPayMethod(), 2, error);
            }
        }
    }

    /**
     * Copies seven WeChat order fields into the provider's map under WEIXIN_* keys. Without a
     * registered WECHAT_APP provider it fails with code 1 instead.
     */
    public final void payWechat(BaseActivity baseActivity, PayOrder payOrder, PayCallback callback) {
        PayProvider provider = findProvider("WECHAT_APP");
        if (provider == null) {
            if (callback != null) {
                String error = "不支持微信支付";
                callback.onPayFailed("WECHAT_APP", 1, error);
            }
        } else {
            Map<String, Object> payParams = new HashMap<>();
            String partnerId = payOrder.getWeixinMchId();
            final String prepayId = payOrder.getWeixinPrepayId();
            payParams.put("WEIXIN_MCH_ID", partnerId);
            payParams.put("WEIXIN_PREPAY_ID", prepayId);
            payParams.put("WEIXIN_APP_ID", payOrder.getWeixinAppId());
            payParams.put("WEIXIN_NONCE_STR", payOrder.getWeixinNonceStr());
            payParams.put("WEIXIN_PACKAGE_VALUE", payOrder.getPackageValue());
            payParams.put("WEIXIN_TIMESTAMP", payOrder.getWeixinTimestamp());
            payParams.put("WEIXIN_SIGN", payOrder.getWeixinSign());
            provider.pay(baseActivity, payParams, callback);
        }
    }

    /**
     * Only Google Play supports restoring, and its provider's restore gets the callback. If that
     * provider is not registered the result is code 1 with R.string.PLZKTGGZF; every other method
     * gets code 7 with R.string.GNYBSYT.
     */
    public void restorePurchases(Context context, String payMethod, PayCallback callback) {
        if ("GOOGLE_PLAY".equalsIgnoreCase(payMethod)) {
            PayProvider provider = findProvider("GOOGLE_PLAY");
            if (provider != null) {
                provider.restore(callback);
            } else {
                if (callback != null) {
                    callback.onPayFailed(payMethod, 1, context.getString(R.string.PLZKTGGZF));
                }
            }
        } else {
            if (callback != null) {
                callback.onPayFailed(payMethod, 7, context.getString(R.string.GNYBSYT));
            }
        }
    }

    /**
     * 判断是否开启某种支付方式
     */
    public boolean hasProvider(String method) {
        // Uses the same case-insensitive match as findProvider and skips null entries; for
        // example, asking for alipay_app finds a provider reporting ALIPAY_APP.
        for (PayProvider provider : providers) {
            if (provider != null && method.equalsIgnoreCase(provider.getPayMethod())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the backend to cancel an order. The callback learns only success (status 0) or failure,
     * always with null data, and a network failure counts as failure.
     */
    public void cancelOrder(BaseApp app, Long orderId,
                            Long accountId,
                            OnLoadDataCallback callback) {
        String url = app.resolveBaseUrl() + "/api/app/order/cancel";
        LoginApiClient requestParams = new LoginApiClient(app, null);
        Map<String, Object> formData = new HashMap<>();
        formData.put("deviceInfo", requestParams.getDeviceInfo());
        formData.put("orderId", orderId);
        formData.put("accountId", accountId);
        HttpClient.post(url, requestParams.getHeaders(), formData, new JsonCallback() {
            @Override
            public void onFailure(int code, String msg, Object data) {
                if (callback != null) {
                    callback.onLoadData(false, null);
                }
            }

            @Override
            public void onSuccess(Object data) {
                JSONObject response = (JSONObject) data;
                int status = response.getIntValue("status");
                String msg = response.getString("msg");
                if (status == 0) {
                    if (callback != null) {
                        callback.onLoadData(true, null);
                    }
                } else {
                    if (callback != null) {
                        callback.onLoadData(false, null);
                    }
                }
            }
        });
    }

    /**
     * Returns the first registered provider whose method matches case-insensitively, or null.
     * Every pay and restore path depends on this lookup.
     */
    public PayProvider findProvider(String method) {
        for (PayProvider provider : providers) {
            if (provider != null && method.equalsIgnoreCase(provider.getPayMethod())) {
                return provider;
            }
        }
        return null;
    }

    /**
     * Removes duplicate method names through a HashSet, so the returned list has no repeats and no
     * defined order.
     */
    public List<String> getProviderNames() {
        Set<String> methods = new HashSet<>();
        for (PayProvider provider : providers) {
            if (provider != null) {
                methods.add(provider.getPayMethod());
            }
        }
        return new ArrayList<>(methods);
    }

    public List<String> getProducts() {
        return getProviderNames();
    }

    /**
     * Each init step reads its own flag from params and skips methods already registered, so
     * calling this again only adds newly enabled methods. params must be non-null.
     */
    public void initProviders(Context context, JSONObject params) {
        initAlipay(context, params);
        initWechatPay(context, params);
        initGooglePay(context, params);
    }

    public void initAlipay(Context context, JSONObject params) {
        // getBooleanValue treats an absent key as false, so Alipay stays off unless can_ali_pay is
        // present and true.
        boolean payEnable = params.getBooleanValue("can_ali_pay");
        String alipayAppId = context.getString(R.string.ALIPAY_APP_ID);
        if (payEnable && isProviderMissing("ALIPAY_APP")) {
            PayProvider provider = createProvider("ALIPAY_APP");
            if (provider != null) {
                Map<String, Object> initParams = new HashMap<>();
                initParams.put("ALIPAY_APP_ID", alipayAppId);
                // The provider is registered only after init returns. If createProvider returned
                // null, nothing is added.
                provider.init(context, initParams);
                providers.add(provider);
            }
        }
    }

    public void initGooglePay(Context context, JSONObject params) {
        boolean payEnable = params.getBooleanValue("can_google_pay");
        // Google Play gets an empty init map; its enabling flag is can_google_pay.
        if (payEnable && isProviderMissing("GOOGLE_PLAY")) {
            PayProvider provider = createProvider("GOOGLE_PLAY");
            if (provider != null) {
                Map<String, Object> initParams = new HashMap<>();
                provider.init(context, initParams);
                providers.add(provider);
            }
        }
    }

    public void initWechatPay(Context context, JSONObject params) {
        boolean payEnable = params.getBooleanValue("can_wx_pay");
        String wechatAppId = context.getString(R.string.WECHAT_APP_ID);
        // Unlike Alipay, WeChat also requires a non-empty R.string.WECHAT_APP_ID. An empty value
        // keeps the method unregistered even when can_wx_pay is true.
        if (payEnable && StringUtils.isNotEmpty(wechatAppId)) {
            if (isProviderMissing("WECHAT_APP")) {
                PayProvider provider = createProvider("WECHAT_APP");
                if (provider != null) {
                    Map<String, Object> initParams = new HashMap<>();
                    initParams.put("WEIXIN_APP_ID", wechatAppId);

                    provider.init(context, initParams);

                    providers.add(provider);
                }
            }
        }
    }

    /**
     * 轮询支付结果，已支付时回调 callback.onPaySuccess()，重试次数用完后回调 callback.onPayFailed()。
     */
    public final void pollPayResult(BaseApp app,
                                    PayOrder payOrder,
                                    int retryCount,
                                    long retryIntervals,
                                    AtomicBoolean cancel,
                                    PayCallback callback) {
        // Each round makes one order-detail request. With retryCount 90 and 2000 ms from
        // showQrDialog, that is up to 91 requests spread over at least 180 s of delays. A failed
        // request is treated like an unpaid order and retried. The calls go through getInstance(),
        // so they use the shared manager.
        getInstance().loadOrderDetail(app, payOrder.getId(), payOrder.getAccountId(), (success, data) -> {
            PayOrder newPayOrder = (PayOrder) data;
            // success is checked first because data is null on failure, so the cast result is only
            // read when the request succeeded.
            if (success && "PAYED".equalsIgnoreCase(newPayOrder.getStatus())) {
                if (callback != null) {
                    Map<String, Object> result = new HashMap<>();
                    // The platform trade number goes under an Alipay or WeChat key depending on
                    // the refreshed order's method, and TRADE_NO is always added.
                    if ("ALIPAY_APP".equalsIgnoreCase(newPayOrder.getPayMethod()) ||
                            "ALIPAY_PC".equalsIgnoreCase(newPayOrder.getPayMethod()) ||
                            "ALIPAY_WAP".equalsIgnoreCase(newPayOrder.getPayMethod())) {
                        result.put("ALIPAY_TRADE_NO", newPayOrder.getPlatformTradeNo());
                    } else if ("WECHAT_APP".equalsIgnoreCase(newPayOrder.getPayMethod()) ||
                            "WECHAT_NATIVE".equalsIgnoreCase(newPayOrder.getPayMethod())) {
                        result.put("WEIXIN_PREPAY_ID", newPayOrder.getPlatformTradeNo());
                    }
                    result.put("TRADE_NO", newPayOrder.getTradeNo());
                    // The reported method comes from the original order, not the refreshed one.
                    callback.onPaySuccess(payOrder.getPayMethod(), result);
                }
            } else if (retryCount <= 0) {
                if (callback != null) {
                    callback.onPayFailed(payOrder.getPayMethod(), 8, "time out");
                }
            } else if (!cancel.get()) {
                // Each retry is a fresh call with one fewer retry (90, 89, and so on down to 0),
                // and the interval is narrowed to int for postDelayed.
                UiTasks.postDelayed(() -> {
                    pollPayResult(app, payOrder, retryCount - 1, retryIntervals, cancel, callback);
                    return;
                }, (int) retryIntervals);
            }
        });
    }

    public final void showQrDialog(BaseActivity baseActivity, final Bitmap bitmap, String message, final PayOrder payOrder, final PayCallback callback) {
        // Clears any progress dialog before the QR dialog appears. This must run on the UI thread,
        // which payByQrCode arranges.
        baseActivity.hideProgressDialog();

        // Shared between the dialog's cancel listener and the polling chain, and set once the user
        // cancels the dialog.
        final AtomicBoolean cancelFlag = new AtomicBoolean(false);

        final QrCodeDialog qrCodeDialog = new QrCodeDialog(baseActivity);
        qrCodeDialog.setBitmap(bitmap);
        qrCodeDialog.setTitle(message);
        qrCodeDialog.setOnCancelListener(dialog -> {
            cancelFlag.set(true);
        });
        // Dismissal frees the QR bitmap after a payment result, a timeout or a user cancel. The
        // isRecycled check keeps a second dismiss from recycling it twice.
        qrCodeDialog.setOnDismissListener(dialog -> {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        });
        qrCodeDialog.show();

        // Polls every 2000 ms for up to 90 retries. DismissingCallback closes the dialog before
        // passing on the result, so the dialog closes on both success and timeout.
        pollPayResult(baseActivity.getApp(), payOrder, 90, 2000, cancelFlag, new DismissingCallback(this, baseActivity, qrCodeDialog, callback));
    }

    /**
     * Fetches the goods list for a channel and type. On status 0, each element of the data array
     * becomes a Goods, kept in server order.
     */
    public void loadGoods(BaseApp app, long channelId, String type, GoodsListCallback callback) {
        String url = app.resolveBaseUrl() + "/api/app/goods";
        // Guards against an unresolved base URL. For example, an empty base yields /api/app/goods,
        // which fails the http prefix test, shows a toast and returns without calling the
        // callback.
        if (StringUtils.isEmpty(url) || !url.toLowerCase().trim().startsWith("http")) {
            Toaster.show("Wrong url " + url);
            return;
        }

        LoginApiClient requestParams = new LoginApiClient(app, null);

        Map<String, Object> formData = new HashMap<>();
        formData.put("deviceInfo", requestParams.getDeviceInfo());
        formData.put("channelId", channelId);
        formData.put("type", type);

        HttpClient.post(url, requestParams.getHeaders(), formData, new JsonCallback() {
            @Override
            public void onFailure(int code, String msg, Object data) {
                if (callback != null) {
                    callback.onLoadData(false, null);
                }
            }

            @Override
            public void onSuccess(Object data) {
                JSONObject response = (JSONObject) data;
                int status = response.getIntValue("status");
                String msg = response.getString("msg");

                if (status == 0) {
                    List<Goods> goodsList = new ArrayList<>();
                    JSONArray dataArray = response.getJSONArray("data");
                    for (int i = 0; i < dataArray.size(); i++) {
                        JSONObject payMethodObj = dataArray.getJSONObject(i);
                        Goods goods = new Goods(payMethodObj);
                        goodsList.add(goods);
                    }

                    if (callback != null) {
                        callback.onLoadData(true, goodsList);
                    }
                } else {
                    if (callback != null) {
                        callback.onLoadData(false, null);
                    }
                }
            }
        });
    }

    /**
     * @param callback Data 为 Goods
     */
    public void loadGoodsDetail(BaseApp app, Long goodsId, OnLoadDataCallback callback) {
        // Follows the same request pattern, keyed by id. On status 0 the data object becomes a
        // single Goods; otherwise the callback gets false and null.
        String url = app.resolveBaseUrl() + "/api/app/goods/detail";
        LoginApiClient requestParams = new LoginApiClient(app, null);

        Map<String, Object> formData = new HashMap<>();
        formData.put("deviceInfo", requestParams.getDeviceInfo());
        formData.put("id", goodsId);

        HttpClient.post(url, requestParams.getHeaders(), formData, new JsonCallback() {
            @Override
            public void onFailure(int code, String msg, Object data) {
                if (callback != null) {
                    callback.onLoadData(false, null);
                }
            }

            @Override
            public void onSuccess(Object data) {
                JSONObject response = (JSONObject) data;
                int status = response.getIntValue("status");

                if (status == 0) {
                    JSONObject dataObj = response.getJSONObject("data");
                    Goods goods = new Goods(dataObj);

                    if (callback != null) {
                        callback.onLoadData(true, goods);
                    }
                } else {
                    if (callback != null) {
                        callback.onLoadData(false, null);
                    }
                }
            }
        });
    }

    /**
     * @param callback Data 为 PayOrder 列表 网络请求失败，Data 为 null
     */
    public void loadRecentOrders(BaseApp app, Integer appId, Long accountId, GoodsListCallback callback) {
        // Lists recent orders for an app and account. Each data element becomes a PayOrder, and
        // the list is delivered through the GoodsListCallback type.
        String url = app.resolveBaseUrl() + "/api/app/order/recent";
        LoginApiClient requestParams = new LoginApiClient(app, null);

        Map<String, Object> formData = new HashMap<>();
        formData.put("deviceInfo", requestParams.getDeviceInfo());
        formData.put("appId", appId);
        formData.put("accountId", accountId);

        HttpClient.post(url, requestParams.getHeaders(), formData, new JsonCallback() {
            @Override
            public void onFailure(int code, String msg, Object data) {
                if (callback != null) {
                    callback.onLoadData(false, null);
                }
            }

            @Override
            public void onSuccess(Object data) {
                JSONObject response = (JSONObject) data;
                int status = response.getIntValue("status");
                String msg = response.getString("msg");

                if (status == 0) {
                    List<PayOrder> orderList = new ArrayList<>();
                    JSONArray dataArray = response.getJSONArray("data");
                    for (int i = 0; i < dataArray.size(); i++) {
                        JSONObject dataObj = dataArray.getJSONObject(i);
                        PayOrder payOrder = new PayOrder(dataObj);
                        orderList.add(payOrder);
                    }

                    if (callback != null) {
                        callback.onLoadData(true, orderList);
                    }
                } else {
                    if (callback != null) {
                        callback.onLoadData(false, null);
                    }
                }
            }
        });
    }

    /**
     * Loads one order by id and account as a PayOrder. pollPayResult relies on it reporting false
     * with null data on any failure.
     */
    public void loadOrderDetail(BaseApp app, Long orderId, Long accountId, OnLoadDataCallback callback) {
        String url = app.resolveBaseUrl() + "/api/app/order/detail";
        LoginApiClient requestParams = new LoginApiClient(app, null);

        Map<String, Object> formData = new HashMap<>();
        formData.put("deviceInfo", requestParams.getDeviceInfo());
        formData.put("orderId", orderId);
        formData.put("accountId", accountId);

        HttpClient.post(url, requestParams.getHeaders(), formData, new JsonCallback() {
            @Override
            public void onFailure(int code, String msg, Object data) {
                if (callback != null) {
                    callback.onLoadData(false, null);
                }
            }

            @Override
            public void onSuccess(Object data) {
                JSONObject response = (JSONObject) data;
                int status = response.getIntValue("status");
                String msg = response.getString("msg");

                if (status == 0) {
                    JSONObject dataObj = response.getJSONObject("data");
                    PayOrder payOrder = new PayOrder(dataObj);

                    if (callback != null) {
                        callback.onLoadData(true, payOrder);
                    }
                } else {
                    if (callback != null) {
                        callback.onLoadData(false, null);
                    }
                }
            }
        });
    }

    /**
     * Creates a donation order and returns the new PayOrder. fee.toString() throws on a null fee,
     * while accountId and goodsId go through string concatenation, so a null id is sent as the
     * text null.
     */
    public void createDonateOrder(BaseActivity baseActivity, Long goodsId, Long accountId, Integer fee, String title, String icon, String payMethod, OnLoadDataCallback callback) {
        BaseApp app = baseActivity.getApp();
        String url = app.resolveBaseUrl() + "/api/app/donate/order/create";
        LoginApiClient requestParams = new LoginApiClient(app, null);

        Map<String, Object> formData = new HashMap<>();
        formData.put("deviceInfo", requestParams.getDeviceInfo());
        formData.put("title", title);
        formData.put("icon", icon);
        formData.put("fee", fee.toString());
        formData.put("payMethod", payMethod);
        formData.put("goodsType", "DONATE");
        formData.put("accountId", accountId + "");
        formData.put("goodsId", goodsId + "");

        HttpClient.post(url, requestParams.getHeaders(), formData, new JsonCallback() {
            @Override
            public void onFailure(int code, String msg, Object data) {
                if (callback != null) {
                    callback.onLoadData(false, null);
                }
            }

            @Override
            public void onSuccess(Object data) {
                JSONObject response = (JSONObject) data;
                int status = response.getIntValue("status");
                String msg = response.getString("msg");
                if (status == 0) {
                    JSONObject dataObj = response.getJSONObject("data");
                    PayOrder payOrder = new PayOrder(dataObj);
                    if (callback != null) {
                        callback.onLoadData(true, payOrder);
                    }
                } else {
                    if (callback != null) {
                        callback.onLoadData(false, null);
                    }
                }
            }
        });
    }

    /**
     * Creates a VIP order. The package id is sent as goodsId text, while accountId is sent as a
     * Long object, unlike in createDonateOrder.
     */
    public void createVipOrder(BaseActivity baseActivity, Long accountId, Long vipPackageId, String payMethod, OnLoadDataCallback callback) {
        BaseApp app = baseActivity.getApp();
        String url = app.resolveBaseUrl() + "/api/app/vip/order/create";
        LoginApiClient requestParams = new LoginApiClient(app, null);

        Map<String, Object> formData = new HashMap<>();
        formData.put("deviceInfo", requestParams.getDeviceInfo());
        formData.put("goodsId", vipPackageId.toString());
        formData.put("payMethod", payMethod);
        formData.put("goodsType", "VIP");
        formData.put("accountId", accountId);

        HttpClient.post(url, requestParams.getHeaders(), formData, new JsonCallback() {
            @Override
            public void onFailure(int code, String msg, Object data) {
                if (callback != null) {
                    callback.onLoadData(false, null);
                }
            }

            @Override
            public void onSuccess(Object data) {
                JSONObject response = (JSONObject) data;
                int status = response.getIntValue("status");
                String msg = response.getString("msg");
                if (status == 0) {
                    JSONObject dataObj = response.getJSONObject("data");
                    PayOrder payOrder = new PayOrder(dataObj);
                    if (callback != null) {
                        callback.onLoadData(true, payOrder);
                    }
                } else {
                    if (callback != null) {
                        callback.onLoadData(false, null);
                    }
                }
            }
        });
    }

    /**
     * 创建商城订单
     *
     * @param goodsId  商品id
     * @param useScore 是否使用积分
     * @param callback Data 为 PayOrder，code 为接口返回的状态码或网络错误码
     */
    public void createMallOrder(BaseActivity baseActivity, Long accountId, Long goodsId, boolean useScore, String cell, String name, String address, String comments, String payMethod, MallOrderCallback callback) {
        // Unlike the other creators, this callback also gets a code: the network error code on
        // failure, otherwise the response status, which is 0 on success.
        BaseApp app = baseActivity.getApp();
        String url = app.resolveBaseUrl() + "/api/app/mall/order/create";
        LoginApiClient requestParams = new LoginApiClient(app, null);

        Map<String, Object> formData = new HashMap<>();
        formData.put("deviceInfo", requestParams.getDeviceInfo());
        formData.put("accountId", accountId + "");
        formData.put("goodsId", goodsId.toString());
        // useScore goes in as a boolean value, not text.
        formData.put("useScore", useScore);
        formData.put("cell", cell);
        formData.put("name", name);
        formData.put("address", address);
        formData.put("comments", comments);
        formData.put("payMethod", payMethod);

        HttpClient.post(url, requestParams.getHeaders(), formData, new JsonCallback() {
            @Override
            public void onFailure(int code, String msg, Object data) {
                if (callback != null) {
                    callback.onResult(false, null, code);
                }
            }

            @Override
            public void onSuccess(Object data) {
                JSONObject response = (JSONObject) data;
                int status = response.getIntValue("status");
                String msg = response.getString("msg");
                if (status == 0) {
                    JSONObject dataObj = response.getJSONObject("data");
                    PayOrder payOrder = new PayOrder(dataObj);
                    if (callback != null) {
                        callback.onResult(true, payOrder, status);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(false, null, status);
                    }
                }
            }
        });
    }

}
