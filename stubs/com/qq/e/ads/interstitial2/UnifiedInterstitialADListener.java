// Stand-in for the GDT (Tencent) ad SDK, which is not served: only the members the app calls; no ad ever fills.
package com.qq.e.ads.interstitial2;

import com.qq.e.comm.util.AdError;

public interface UnifiedInterstitialADListener {
    void onADReceive();

    void onNoAD(AdError error);

    void onADOpened();

    void onADClicked();

    void onADClosed();
}
