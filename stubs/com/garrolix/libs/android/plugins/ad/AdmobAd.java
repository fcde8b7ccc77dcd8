// Stand-in for the AdMob platform (SDK not served): no ad fills; no GDPR consent is asked.
package com.garrolix.libs.android.plugins.ad;

import android.app.Activity;

import com.garrolix.libs.java.listeners.OnLoadDataCallback;

public class AdmobAd extends NoFillAdPlatform {
    public AdmobAd() {
        super(1);
    }

    /**
     * Without the SDK there is no consent form: answers as AdManager does for an absent SDK.
     */
    public void requestGDPR(Activity activity, OnLoadDataCallback callback) {
        if (callback != null) {
            callback.onLoadData(true, "not GDPR");
        }
    }
}
