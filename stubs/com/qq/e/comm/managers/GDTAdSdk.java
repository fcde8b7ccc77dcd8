// Stand-in for the GDT (Tencent) ad SDK, which is not served: only the members the app calls; no ad ever fills.
package com.qq.e.comm.managers;

import android.content.Context;

import com.qq.e.ads.dfa.GDTAppDialogClickListener;

public class GDTAdSdk {
    private static final Manager manager = new Manager();

    public static void init(Context context, String appId) {
    }

    public static Manager getGDTAdManger() {
        return manager;
    }

    public static class Manager {
        /**
         * 2: there is no app waiting to be opened or installed, so no dialog is shown.
         */
        public int showOpenOrInstallAppDialog(GDTAppDialogClickListener listener) {
            return 2;
        }
    }
}
