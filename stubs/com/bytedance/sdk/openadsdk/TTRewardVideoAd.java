// Stand-in for the Pangle (Bytedance) ad SDK, which is not served: only the members the app calls; no ad ever fills.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;

public interface TTRewardVideoAd {
    void setRewardAdInteractionListener(RewardAdInteractionListener listener);

    void showRewardVideoAd(Activity activity);

    interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean isVerify, int amount, String name, int errorCode, String errorMsg);

        void onSkippedVideo();

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);
    }
}
