// Stand-in for the GDT (Tencent) ad SDK, which is not served: only the members the app calls; no ad ever fills.
package com.qq.e.ads.dfa;

public interface GDTAppDialogClickListener {
    void onButtonClick(int which);
}
