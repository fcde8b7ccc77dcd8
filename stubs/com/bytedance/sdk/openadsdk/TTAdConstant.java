// Stand-in for the Pangle (Bytedance) ad SDK, which is not served: only the members the app calls; no ad ever fills.
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {
    public static class RitScenes {
        public static final RitScenes GAME_GIFT_BONUS = new RitScenes();
    }
}
