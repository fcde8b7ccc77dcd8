// Stand-in for the GDT (Tencent) ad SDK, which is not served: only the members the app calls; no ad ever fills.
package com.qq.e.ads.rewardvideo;

import android.content.Context;

import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
    private final RewardVideoADListener listener;

    public RewardVideoAD(Context context, String placeId, RewardVideoADListener listener) {
        this.listener = listener;
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
    }

    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
    }

    public void loadAD() {
        listener.onError(AdError.noAd());
    }

    /**
     * Nothing is ever loaded, so nothing is shown and nothing is valid.
     */
    public boolean hasShown() {
        return false;
    }

    public boolean isValid() {
        return false;
    }

    public void showAD() {
    }
}
