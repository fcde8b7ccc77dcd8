/*
 * Text reader that adds ads: a timed interstitial set up with a ten-minute interval 30 seconds
 * after creation, and a banner refreshed one second after each resume.
 */
package com.garrolix.libs.android.plugins.activity;

import android.os.Bundle;

import unnamed.TxtReaderActivity;

public class AdTxtReaderActivity extends TxtReaderActivity {

    private void showTimedInterstitial() {
        showTimerInterstitial(10 * 60 * 1000);
    }

    private void refreshBanner() {
        showBanner(bannerContainer);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bannerContainer.postDelayed(() -> showTimedInterstitial(), 30 * 1000);
    }

    @Override
    public void onResume() {
        super.onResume();
        bannerContainer.postDelayed(() -> refreshBanner(), 1 * 1 * 1000);
    }
}
