/*
 * Web file server screen with ads for users who are not signed in, plus static launchers that pass
 * the root path and port. Interstitials follow a fixed cycle: scheduled on resume, repeated every
 * 60 seconds while not finished, and cancelled on pause.
 */
package com.garrolix.libs.android.plugins.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garrolix.libs.android.common.activity.WebFileServerActivity;

import unnamed.AccountManager;
import unnamed.AdManager;
import unnamed.Analytics;

public class AdWebFileServerActivity extends WebFileServerActivity {

    /**
     * A reqCode of zero or less starts without expecting a result; the convenience launchers
     * always pass 0.
     */
    public static void startWithOptions(Activity context, String rootPath, int port, int reqCode) {
        Intent intent = new Intent(context, AdWebFileServerActivity.class);
        intent.putExtra("ROOT_PATH", rootPath);
        intent.putExtra("PORT", port);
        if (reqCode > 0) {
            context.startActivityForResult(intent, reqCode);
        } else {
            context.startActivity(intent);
        }
    }

    public static void startWithRoot(Activity context, String root) {
        // Port 8888 is used when none is given.
        startWithPort(context, root, 8888);
    }

    public static void startWithPort(Activity context, String root, int port) {
        startWithOptions(context, root, port, 0);
    }

    /**
     * Kept in one field so onPause removes the same instance that was posted.
     */
    private final Runnable interstitialRunnable = () -> showInterstitial();

    private void showInterstitial() {
        if (!isFinished && !AccountManager.isSignedIn(getApp())) {
            AdManager.getInstance().showInterstitialDefault(this);
            panel.postDelayed(interstitialRunnable, 60 * 1000);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        Analytics.getInstance().onPause(this);
        panel.removeCallbacks(interstitialRunnable);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance().onResume(this);
        // Signed-in users get no banner, area ad or interstitial. The first interstitial follows 15
        // seconds after resume.
        if (!AccountManager.isSignedIn(getApp())) {
            AdManager.getInstance().showBannerAd(this, panel);
            AdManager.getInstance().showAreaAd(this, contentLayout);
            panel.postDelayed(interstitialRunnable, 15 * 1000);
        }
    }
}
