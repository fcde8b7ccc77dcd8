// Stand-in for the GDT (Tencent) ad SDK, which is not served: only the members the app calls; no ad ever fills.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

import com.qq.e.comm.compliance.DownloadConfirmListener;

public class NativeExpressADView extends FrameLayout {
    public NativeExpressADView(Context context) {
        super(context);
    }

    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
    }

    public void setAdSize(ADSize size) {
    }

    public void render() {
    }

    public void destroy() {
    }
}
