// Stand-in for the GDT (Tencent) ad SDK, which is not served: only the members the app calls; no ad ever fills.
package com.qq.e.comm.compliance;

import android.app.Activity;

/**
 * Asked before an ad starts an app download; the download starts only when confirm is run.
 */
public interface DownloadConfirmListener {
    void onDownloadConfirm(Activity activity, String appName, Runnable confirm);
}
