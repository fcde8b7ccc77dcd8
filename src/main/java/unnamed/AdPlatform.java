/*
 * Contract for an ad provider. loadConfig receives the settings map first, then the host screen
 * forwards each lifecycle callback. The show methods place an ad into the given container, or over
 * the activity, and report through the listener for that kind of ad.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

/**
 * One ad network (or AdManager over all of them): configured once, told of the screen lifecycle,
 * asked to show each kind of ad.
 */
public interface AdPlatform
{
    void loadConfig(Context context, Map config);

    void onPrepare(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    boolean isInterstitialReady(Activity activity);

    void showInterstitial(Activity activity, InterstitialAdListener listener);

    void showReward(Activity activity, RewardAdListener listener);

    void showSplashAd(Activity activity, ViewGroup container, View skipView, SplashAdListener listener);

    void showBannerAd(Activity activity, ViewGroup container, BannerAdListener listener);

    /**
     * adSize is the requested pixel size; a side of 0 or less is left to the container.
     */
    void showCarouselAd(Activity activity, ViewGroup container, AdSize adSize, CarouselAdListener listener);

    void showFlowAd(Activity activity, ViewGroup container, AdSize adSize, FlowAdListener listener);

    void showAreaAdWithCallback(Activity activity, ViewGroup container, AdSize adSize, AreaAdListener listener);
}
