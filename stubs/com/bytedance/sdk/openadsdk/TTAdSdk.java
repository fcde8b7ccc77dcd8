// Stand-in for the Pangle (Bytedance) ad SDK, which is not served: only the members the app calls; no ad ever fills.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static final AdManager manager = new AdManager();

    public static void init(Context context, TTAdConfig config) {
    }

    public static void start(Callback callback) {
        if (callback != null) {
            callback.success();
        }
    }

    public static AdManager getAdManager() {
        return manager;
    }

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    public static class AdManager {
        public String getSDKVersion() {
            return "stand-in";
        }

        public TTAdNative createAdNative(Context context) {
            return new TTAdNative();
        }
    }
}
