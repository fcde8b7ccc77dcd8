// Stand-in for the GDT (Tencent) ad SDK, which is not served: only the members the app calls; no ad ever fills.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {
    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String placeId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
    }

    public void setRefresh(int seconds) {
    }

    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
    }

    public void loadAD() {
        listener.onNoAD(AdError.noAd());
    }

    public void destroy() {
        removeAllViews();
    }
}
