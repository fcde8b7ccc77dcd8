/*
 * Reward-ad listener used by claimRewardScore: a reward toasts success and requests fresh account
 * info with an empty callback, while a failure or the ad closing hides the progress dialog that
 * claimRewardScore opened.
 */
package com.garrolix.libs.android.plugins.activity;

import unnamed.R2;
import unnamed.RewardAdListener;
import unnamed.AccountManager;

public class DeductCallback extends RewardAdListener {

    private final BaseActivity activity;

    public DeductCallback(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRewarded(int which) {
        activity.toastSuccess(R2.reward_points_received);

        AccountManager.getInstance().fetchAccountInfo(activity.getApp(), (s, d) -> {});
    }

    @Override
    public void onFailed(int which) {
        activity.hideProgressDialog();
        activity.toastError(R2.reward_ad_failed);
    }

    @Override
    public void onAdClosed(int which) {
        activity.hideProgressDialog();
    }
}
