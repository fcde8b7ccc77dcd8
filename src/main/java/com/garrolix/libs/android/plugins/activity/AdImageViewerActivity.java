/*
 * Adds analytics, a banner and a repeating interstitial to the image viewer. The banner appears on
 * each resume unless the account is ad-free, and onCreate schedules the first interstitial after
 * 15 seconds.
 */
package com.garrolix.libs.android.plugins.activity;

import android.os.Bundle;

import com.garrolix.libs.android.common.activity.ImageViewerActivity;

import unnamed.AccountManager;
import unnamed.AdManager;
import unnamed.Analytics;

public class AdImageViewerActivity extends ImageViewerActivity {

    @Override
    public void onPause() {
        Analytics.getInstance().onPause(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance().onResume(this);

        if (!AccountManager.isAdFree(getApp())) {
            AdManager.getInstance().showBanner(this, container);
        }
    }

    /**
     * Reposts itself every 60 seconds while the viewer is not finished and the account is not
     * ad-free.
     */
    private void showInterstitial() {
        if (!isFinished && !AccountManager.isAdFree(getApp())) {
            AdManager.getInstance().showInterstitial(this);
            container.postDelayed(this::showInterstitial, 60 * 1000L);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AccountManager.isAdFree(getApp())) {
            container.postDelayed(this::showInterstitial, 15 * 1000L);
        }
    }
}
