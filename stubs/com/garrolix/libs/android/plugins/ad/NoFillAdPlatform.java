// Stand-in base for the ad platforms whose SDKs are not served (AdMob, Chartboost, Baidu): it loads
// nothing, shows nothing, and every ad asked of it fails at once through its listener.
package com.garrolix.libs.android.plugins.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

import unnamed.AdPlatform;
import unnamed.AdSize;
import unnamed.AreaAdListener;
import unnamed.BannerAdListener;
import unnamed.CarouselAdListener;
import unnamed.FlowAdListener;
import unnamed.InterstitialAdListener;
import unnamed.RewardAdListener;
import unnamed.SplashAdListener;

public abstract class NoFillAdPlatform implements AdPlatform {
    private final int platform;

    protected NoFillAdPlatform(int platform) {
        this.platform = platform;
    }

    @Override
    public void loadConfig(Context context, Map config) {
    }

    @Override
    public void onPrepare(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public boolean isInterstitialReady(Activity activity) {
        return false;
    }

    @Override
    public void showInterstitial(Activity activity, InterstitialAdListener listener) {
        if (listener != null) {
            listener.onAdError(platform);
        }
    }

    @Override
    public void showReward(Activity activity, RewardAdListener listener) {
        if (listener != null) {
            listener.onFailed(platform);
        }
    }

    @Override
    public void showSplashAd(Activity activity, ViewGroup container, View skipView, SplashAdListener listener) {
        if (listener != null) {
            listener.onAdError(platform);
        }
    }

    @Override
    public void showBannerAd(Activity activity, ViewGroup container, BannerAdListener listener) {
        if (listener != null) {
            listener.onAdError(platform);
        }
    }

    @Override
    public void showCarouselAd(Activity activity, ViewGroup container, AdSize adSize, CarouselAdListener listener) {
    }

    @Override
    public void showFlowAd(Activity activity, ViewGroup container, AdSize adSize, FlowAdListener listener) {
    }

    @Override
    public void showAreaAdWithCallback(Activity activity, ViewGroup container, AdSize adSize, AreaAdListener listener) {
    }
}
