/*
 * Media player screen that adds ads for users who are not signed in: a banner on resume and
 * interstitials, the first 15 seconds after resume and then every 60 seconds while the screen is
 * not finished. Pausing cancels the pending interstitial and resuming schedules it again, so
 * timing restarts with each resume; analytics hears about every pause and resume.
 */
package com.garrolix.libs.android.plugins.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.garrolix.libs.android.common.activity.MediaPlayerActivity;

import java.io.File;

import unnamed.AccountManager;
import unnamed.AdManager;
import unnamed.Analytics;

public class AdMediaPlayerActivity extends MediaPlayerActivity {

    /**
     * Kept in one field so onPause removes the same instance that was posted.
     */
    private final Runnable interstitialRunnable = this::showInterstitial;

    private void showInterstitial() {
        // Reschedules itself, so it repeats until the screen finishes, the user signs in or
        // onPause removes it.
        if (!isFinished && !AccountManager.isSignedIn(getApp())) {
            AdManager.getInstance().showInterstitialDefault(this);
            bannerContainer.postDelayed(interstitialRunnable, 60 * 1000);
        }
    }

    public static void startWithFile(Activity context, String title, String file) {
        startWithUris(context, title, new String[]{Uri.fromFile(new File(file)).toString()});
    }

    public static void startWithUris(Activity context, String title, String[] uris) {
        Intent intent = new Intent(context, AdMediaPlayerActivity.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("PLAY_URIS", uris);
        context.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
    }

    @Override
    public void onPause() {
        bannerContainer.removeCallbacks(interstitialRunnable);
        Analytics.getInstance().onPause(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance().onResume(this);
        if (!AccountManager.isSignedIn(getApp())) {
            AdManager.getInstance().showBannerAd(this, bannerContainer);
            bannerContainer.postDelayed(interstitialRunnable, 15 * 1000);
        }
    }
}
