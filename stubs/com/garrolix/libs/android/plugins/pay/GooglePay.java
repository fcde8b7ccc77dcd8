// Stands in for the Google Play billing channel (GOOGLE_PLAY); Play billing cannot run here.
// Billing is unavailable: no store prices, every purchase and restore fails with code 1, nothing
// is ever paid.
package com.garrolix.libs.android.plugins.pay;

import android.content.Context;
import android.content.Intent;

import com.garrolix.libs.android.plugins.activity.BaseActivity;
import com.garrolix.libs.java.listeners.OnLoadDataCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.PayCallback;
import unnamed.PayProvider;

public class GooglePay implements PayProvider {
    public static final String PAY_METHOD = "GOOGLE_PLAY";
    public static final String NOT_AVAILABLE = "Google Play billing is not available on this device";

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

    /**
     * The store answers no prices: the callback gets (false, empty map).
     */
    public void loadStoreInAppFormattedPrice(List<String> productIds, OnLoadDataCallback callback) {
        callback.onLoadData(false, new HashMap<String, String>());
    }
}
