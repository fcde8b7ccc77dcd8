/*
 * Loads and shows third-party SDK ads through one AdPlatform object: banner, interstitial,
 * rewarded video, splash, and native express ads for flow, area and carousel slots. loadConfig
 * must run first, because it stores the app and placement ids that every AdSlot built here uses as
 * its code id, and it starts the SDK once per process. Banner, interstitial and reward requests
 * load and then show at once. Splash results go to SplashLoadListener. The three native slot kinds
 * share showNativeExpressAd, which keeps a cache of rendered views, a rotation counter and a
 * loading flag; onStop empties the cache. Each step is logged to analytics through trackEvent.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BytedanceAdPlugin implements AdPlatform {
    public static Logger logger = Logger.getLogger(BytedanceAdPlugin.class);

    /**
     * Static, so it is shared by all plugin instances; it makes the SDK init in loadConfig run at
     * most once per process.
     */
    public static boolean initialized = false;

    public String appId = null;

    /**
     * Used as the code id of every AdSlot in this class, so each show method depends on loadConfig
     * having set it.
     */
    public String placeId = null;

    /**
     * Raw list of rendered native express Views. showNativeExpressAd fills it and shows from it in
     * rotation; a dislike removes an entry, and onStop clears it.
     */
    public List ads = new ArrayList();
    /**
     * Only grows; it is reduced modulo the cache size when used, so it never indexes past the end.
     */
    public int adIndex = 0;
    /**
     * Set just before a native express load starts and cleared in both load callbacks. Any request
     * made in between gets onRenderFail with "native ad is loading".
     */
    public boolean loading = false;// 加载中
    @Override
    public void loadConfig(Context context, Map arguments) {
        // The ids are read again on every call, even after the SDK is initialized, so a later call
        // replaces them for this instance.
        appId = (String) arguments.get("appid");
        placeId = (String) arguments.get("placeid");
        logger.e("plugins", appId + " ttad version "
                + TTAdSdk.getAdManager().getSDKVersion());

        if (!initialized) {
            logger.i();

            // 创建TTAdConfig.Builder对象
            TTAdConfig.Builder builder = new TTAdConfig.Builder();
            // 设置AppID
            builder.appId(appId);
            // 打开或关闭聚合功能
            builder.useMediation(false);
            // 设置appName
            builder.appName(context.getString(R.string.app_name));
            // 设置是否显示通知栏
            builder.allowShowNotify(false);
            // 设置是否支持多进程
            builder.supportMultiProcess(false);
            // 设置是否打开debug
            builder.debug(false);
            // 设置是否直接下载
            Context applicationContext = context.getApplicationContext();
            // Unless it is a BaseApp asking before ad app downloads (isAdApkDownloadConfirm), the
            // SDK is given the explicit network types 4 and 5 instead of the no-argument call.
            if (applicationContext instanceof BaseApp ? ((BaseApp) applicationContext).isAdApkDownloadConfirm() : false) {
                builder.directDownloadNetworkType();
            } else {
                builder.directDownloadNetworkType(4, 5);
            }
            builder.customController(new PluginCustomController(context));
            // init must come before start; start is what reports success or fail.
            TTAdSdk.init(context, builder.build());
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void success() {
                    logger.i();
                }
                @Override
                public void fail(int i, String s) {
                    logger.i();
                }
            });
            // Set as soon as start is requested, without waiting for its callback. A fail callback
            // does not clear it, so later calls skip init.
            initialized = true;
        }
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
        // Dropping the cached views forces the next native request to load fresh ads instead of
        // reusing views built for this activity.
        ads.clear();
        adIndex = 0;
    }

    @Override
    public void onPrepare(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void showBannerAd(Activity activity, ViewGroup adContainer, BannerAdListener adListener) {
        // Clears any earlier banner before a new one is requested.
        adContainer.removeAllViews();
        int finalWidth = adContainer.getWidth();
        if (AppUtils.isPad(activity)) {
            // Tablets get a width of 6.4 times the banner height. For example, a 90 px height
            // gives ceil(576.0) = 576 px.
            finalWidth = (int) Math.ceil(AdManager.getInstance().getBannerHeight(activity) * 6.4F);
            if (finalWidth != adContainer.getWidth()) {
                // The container must first be resized. The listener removes itself so it fires
                // only once, then runs showBannerAd again after layout. That second pass should
                // find the container at the target width and go on to load.
                adContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        adContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        showBannerAd(activity, adContainer, null);
                    }
                });
                ViewGroup.LayoutParams params = adContainer.getLayoutParams();
                params.width = finalWidth;
                adContainer.setLayoutParams(params);
                adContainer.requestLayout();
                return;
            }
        }
        // Before the first layout the container width can be 0, so the full screen width is used
        // instead.
        if (finalWidth <= 0) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            finalWidth = dm.widthPixels;
        }
        finalWidth = DimenUtils.pxToDp(activity, finalWidth);
        // A 6.4:1 size in dp; a 360 dp width asks for a 56.25 dp height.
        float finalHeight = finalWidth / 6.4F;
        logger.i();
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(placeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(finalWidth, finalHeight) // 单位dp
                .setNativeAdType(1)
                .setAdLoadType(TTAdLoadType.LOAD)
                .build();
        TTAdSdk.getAdManager().createAdNative(activity)
                .loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        logger.i();
                        trackEvent(activity, "bnr-no");
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                        trackEvent(activity, "bnr-loaded");
                        // Only the first ad in the list is used, matching the count of 1 in the
                        // slot.
                        if (ads != null && ads.size() > 0) {
                            logger.i(ads.size());
                            TTNativeExpressAd ad = ads.get(0);
                            // The carousel interval in milliseconds, so 30 seconds.
                            ad.setSlideIntervalTime(30 * 1000);
                            ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                                @Override
                                public void onAdClicked(View view, int type) {
                                    logger.i();
                                    trackEvent(activity, "bnr-click");
                                }

                                @Override
                                public void onAdShow(View view, int type) {
                                    trackEvent(activity, "bnr-show");
                                    logger.i();
                                }

                                @Override
                                public void onRenderSuccess(View view, float width, float height) {
                                    logger.i();
                                    // The rendered view replaces whatever the container holds.
                                    adContainer.removeAllViews();
                                    adContainer.addView(view);
                                }

                                @Override
                                public void onRenderFail(View view, String msg, int code) {
                                    logger.i();
                                }
                            });
                            ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                                @Override
                                public void onShow() {

                                }

                                @Override
                                public void onSelected(int position, String value, boolean enforce) {
                                    // Dismissing the banner just empties the container; no new
                                    // banner is requested.
                                    adContainer.removeAllViews();
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            // Nothing is shown until render succeeds and onRenderSuccess adds the
                            // view.
                            ad.render();
                        }
                    }
                });
        trackEvent(activity, "bnr-loading");
    }

    @Override
    public void showInterstitial(Activity activity, InterstitialAdListener adListener) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Two thirds of the screen width in dp; a 360 dp screen gives 240.
        int width = DimenUtils.pxToDp(activity, dm.widthPixels) * 2 / 3;
        // The height keeps a 3:2 ratio that follows orientation. For width 240, landscape gives
        // 160 and portrait gives 360.
        int height = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? (int) (((double) width) * 2 / 3) : (int) (((double) width) * 3 / 2);
        int finalOrientation = activity.getResources().getConfiguration().orientation;

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(placeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(width, height)
                .setAdLoadType(TTAdLoadType.LOAD)
                .setOrientation(finalOrientation)
                .build();
        TTAdSdk.getAdManager().createAdNative(activity)
                .loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        logger.i();
                        trackEvent(activity, "iti-no");
                        if (adListener != null) {
                            // Only load errors reach the caller; nothing here reports a failure
                            // after show.
                            adListener.onAdError(code);
                        }
                    }

                    @Override
                    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                        logger.i();
                        trackEvent(activity, "iti-loaded");
                    }

                    @Override
                    public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                        logger.i();
                        // The interaction listener is attached before showFullScreenVideoAd so the
                        // show and click callbacks are caught.
                        ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                            @Override
                            public void onAdShow() {
                                trackEvent(activity, "iti-show");
                                logger.i();
                                if (adListener != null) {
                                    adListener.onAdShown(getAdTypeCode());
                                }
                            }

                            @Override
                            public void onAdVideoBarClick() {
                                trackEvent(activity, "iti-click");
                                logger.i();
                                if (adListener != null) {
                                    adListener.onAdClicked(getAdTypeCode());
                                }
                            }

                            @Override
                            public void onAdClose() {
                                if (adListener != null) {
                                    adListener.onAdClosed(getAdTypeCode());
                                }
                            }

                            @Override
                            public void onVideoComplete() {

                            }

                            @Override
                            public void onSkippedVideo() {

                            }
                        });

                        // The ad is shown as soon as it is cached, so each call loads and shows
                        // once.
                        ad.showFullScreenVideoAd(activity, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
                    }

                    @Override
                    public void onFullScreenVideoCached() {
                        logger.i();
                    }
                });
        trackEvent(activity, "iti-loading");
    }

    @Override
    public boolean isInterstitialReady(Activity activity) {
        // Always false: interstitials are never kept ready, and showInterstitial loads and shows
        // in the same call.
        return false;
    }

    @Override
    public void showReward(Activity activity, RewardAdListener listener) {
        // Stays empty unless the application is a BaseApp with a consent profile, in which case
        // that profile's id is used.
        String userId = "";
        if (activity.getApplication() != null) {
            if (activity.getApplication() instanceof BaseApp) {
                UserProfile profile = ((BaseApp) activity.getApplication()).getConsent();
                if (profile != null) {
                    userId = profile.getId().toString();
                }
            }
        }
        // appid and placeid go to the SDK as the media extra string, serialized with fastjson.
        JSONObject extra = new JSONObject();
        extra.put("appid", appId);
        extra.put("placeid", placeId);
        int finalOrientation = activity.getResources().getConfiguration().orientation;
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(activity);
        // A fixed 500 by 500 express size, whatever the screen.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(placeId)
                .setExpressViewAcceptedSize(500, 500)
                .setUserID(userId)
                .setOrientation(finalOrientation)
                .setMediaExtra(extra.toJSONString())
                .setAdLoadType(TTAdLoadType.LOAD)
                .build();
        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                logger.i();
                if (null != listener) {
                    listener.onFailed(getAdTypeCode());
                }
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                logger.i();
                if (null != listener) {
                    // onAdLoaded fires when the ad loads, before it is cached; showing waits for
                    // onRewardVideoCached.
                    listener.onAdLoaded(getAdTypeCode());
                }
            }

            @Override
            public void onRewardVideoCached() {
                logger.i();
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                logger.i();
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        logger.i();
                        if (null != listener) {
                            listener.onAdShown(getAdTypeCode());
                        }
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        logger.i();
                        if (null != listener) {
                            listener.onAdClicked(getAdTypeCode());
                        }
                    }

                    @Override
                    public void onAdClose() {
                        logger.i();
                        if (null != listener) {
                            listener.onAdClosed(getAdTypeCode());
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        logger.i();
                    }

                    @Override
                    public void onVideoError() {
                        logger.i();
                        // A playback error is reported through onFailed, the same as a load error,
                        // so a caller may get onFailed after onAdShown.
                        if (null != listener) {
                            listener.onFailed(getAdTypeCode());
                        }
                    }

                    @Override
                    public void onRewardVerify(boolean isVerify, int amount, String error, int code1, String msg1) {
                        logger.i();
                        // Only a verified reward reaches onRewarded; the amount and error fields
                        // are ignored.
                        if (null != listener && isVerify) {
                            listener.onRewarded(getAdTypeCode());
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        logger.i();
                    }

                    @Override
                    public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                        // Only logged; rewards are granted through onRewardVerify.
                        logger.i();
                    }
                });
                logger.i();
                // Shown right after caching, once the interaction listener is in place.
                ad.showRewardVideoAd(activity);
            }
        });
    }

    @Override
    public void showSplashAd(Activity activity, ViewGroup container, View mask, SplashAdListener listener) {
        // Without a container the listener gets an error at once, and no load or tracking happens.
        if (container == null) {
            if (listener != null) {
                listener.onAdError(getAdTypeCode());
            }
            return;
        }
        int width = container.getWidth();
        int height = container.getHeight();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // An unmeasured container falls back to the display size, per axis.
        if (width <= 0) {
            width = dm.widthPixels;
        }
        if (height <= 0) {
            height = dm.heightPixels;
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(placeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(width, height)
                .setExpressViewAcceptedSize(DimenUtils.pxToDp(activity, width), DimenUtils.pxToDp(activity, height))
                .setAdLoadType(TTAdLoadType.LOAD)
                .build();
        TTAdSdk.getAdManager()
                .createAdNative(activity)
                .loadSplashAd(adSlot, new SplashLoadListener(this, listener, activity, container), 5000); //设置超时时间
        trackEvent(activity, "spl-loading");
    }

    @Override
    public void showFlowAd(Activity activity, ViewGroup adContainer, AdSize adSize, FlowAdListener flowListener) {
        // Flow ads pass their size as given, which may be null; showNativeExpressAd then sizes
        // them from the container.
        showNativeExpressAd(activity, adContainer, adSize, new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                logger.i();
                trackEvent(activity, "flw-click");
            }

            @Override
            public void onAdShow(View view, int type) {
                trackEvent(activity, "flw-show");
                logger.i();
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                logger.i();
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                logger.i();
            }
        }, true);
        trackEvent(activity, "flw-loading");
    }

    @Override
    public void showAreaAdWithCallback(Activity activity, ViewGroup targetContainer, AdSize adSize, AreaAdListener listener) {
        if (targetContainer == null) {
            return;
        }
        // With no size given, each axis tries the laid-out size, then the measured size. Width
        // falls back to the screen width.
        if (adSize == null) {
            int width = targetContainer.getWidth();
            int height = targetContainer.getHeight();
            if (width <= 0) {
                width = targetContainer.getMeasuredWidth();
            }
            if (height <= 0) {
                height = targetContainer.getMeasuredHeight();
            }
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            if (width <= 0) {
                width = dm.widthPixels;
            }
            if (height <= 0) {
                // A missing height comes from the width at a 1.2:1 ratio; 1080 px wide gives 900.
                height = (int) (width / 1.2);
            }
            adSize = new AdSize(width, height);
        }
        showNativeExpressAd(activity, targetContainer, adSize, new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                logger.i();
                trackEvent(activity, "area-click");
            }

            @Override
            public void onAdShow(View view, int type) {
                trackEvent(activity, "area-show");
                logger.i();
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                logger.i();
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                logger.i();
            }
        }, true);
        trackEvent(activity, "area-loading");
    }

    @Override
    public void showCarouselAd(Activity activity, ViewGroup targetContainer, AdSize adSize, CarouselAdListener listener) {
        if (targetContainer == null) {
            return;
        }
        if (adSize == null) {
            int width = targetContainer.getWidth();
            int height = targetContainer.getHeight();
            if (width <= 0) {
                width = targetContainer.getMeasuredWidth();
            }
            if (height <= 0) {
                height = targetContainer.getMeasuredHeight();
            }
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            if (width <= 0) {
                width = dm.widthPixels;
            }
            if (height <= 0) {
                // Unlike area ads, an unknown height stays 0 here. showNativeExpressAd then tries
                // the container height again.
                height = 0;
            }
            adSize = new AdSize(width, height);
        }
        showNativeExpressAd(activity, targetContainer, adSize, new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                logger.i();
                trackEvent(activity, "crsl-click");
            }

            @Override
            public void onAdShow(View view, int type) {
                trackEvent(activity, "crsl-show");
                logger.i();
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                logger.i();
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                logger.i();
            }
        }, true);
        trackEvent(activity, "crsl-loading");
    }

    public int getAdTypeCode() {
        // This is the code sent with each listener callback in these files, including the splash
        // listeners.
        return 15;
    }

    /**
     * Three paths: a null container or a load still running reports onRenderFail. An empty cache
     * starts a load of up to three ads. Otherwise the next cached view is shown. initLoad is true
     * from outside callers and false for the internal call made once the first view is rendered.
     * Load errors reach the listener only when initLoad is true.
     */
    public void showNativeExpressAd(Activity activity, ViewGroup adContainer, AdSize adSize,
                                    TTNativeExpressAd.ExpressAdInteractionListener interactionListener, boolean initLoad) {
        if (adContainer == null) {
            if (interactionListener != null) {
                interactionListener.onRenderFail(null, "container is null", -1);
            }
        } else if (loading) {
            logger.i();
            if (interactionListener != null) {
                interactionListener.onRenderFail(null, "native ad is loading", -1);
            }
        } else if (ads.size() <= 0) {
            // Sizes are chosen per axis: adSize if positive, then the container's laid-out size,
            // then its measured size. An axis can still end at 0.
            int adWidth = 0;
            int adHeight = 0;
            if (adSize != null) {
                adWidth = adSize.getWidth();
                adHeight = adSize.getHeight();
            }
            if (adWidth <= 0) {
                adWidth = adContainer.getWidth();
            }
            if (adWidth <= 0) {
                adWidth = adContainer.getMeasuredWidth();
            }
            if (adHeight <= 0) {
                adHeight = adContainer.getHeight();
            }
            if (adHeight <= 0) {
                adHeight = adContainer.getMeasuredHeight();
            }
            logger.i();
            // The SDK takes express view sizes in dp.
            adWidth = DimenUtils.pxToDp(activity, adWidth);
            adHeight = DimenUtils.pxToDp(activity, adHeight);
            // Set before the request so a second call made while it is in flight is turned away.
            loading = true;
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(placeId)
                    .setSupportDeepLink(true)
                    .setAdCount(3)
                    .setExpressViewAcceptedSize(adWidth, adHeight)// 单位dp
                    .setAdLoadType(TTAdLoadType.LOAD)
                    .build();
            TTAdSdk.getAdManager().createAdNative(activity)
                    .loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                        @Override
                        public void onError(int code, String message) {
                            // Cleared before reporting, so a call made from the listener can start
                            // a new load.
                            loading = false;
                            logger.i();
                            trackEvent(activity, "nea-no");
                            if (interactionListener != null && initLoad) {
                                interactionListener.onRenderFail(null, message, code);
                            }
                        }

                        @Override
                        public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                            loading = false;
                            trackEvent(activity, "nea-loaded");
                            if (ads != null && ads.size() > 0) {
                                logger.i(ads.size());
                                // Each returned ad is rendered on its own; every successful render
                                // adds one view to the cache.
                                for (int index = 0; index < ads.size(); index++) {
                                    TTNativeExpressAd ad = ads.get(index);
                                    int finalIndex = index;
                                    ad.setSlideIntervalTime(30 * 1000);
                                    ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                                        @Override
                                        public void onAdClicked(View view, int type) {
                                            logger.i();
                                        }

                                        @Override
                                        public void onAdShow(View view, int type) {
                                            logger.i();
                                        }

                                        @Override
                                        public void onRenderSuccess(View view, float width, float height) {
                                            logger.i();
                                            // Views rendered after the activity is finishing or
                                            // destroyed are thrown away rather than cached.
                                            if (!activity.isFinishing() && !activity.isDestroyed()) {
                                                BytedanceAdPlugin.this.ads.add(view);
                                                // Only the first successful render triggers display;
                                                // re-entering with initLoad false finds the cache
                                                // non-empty and shows it without starting another
                                                // load.
                                                if (BytedanceAdPlugin.this.ads.size() == 1 && initLoad) {
                                                    showNativeExpressAd(activity, adContainer, adSize, interactionListener, false);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onRenderFail(View view, String msg, int code) {
                                            logger.i();
                                        }
                                    });
                                    ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                                        @Override
                                        public void onShow() {

                                        }

                                        @Override
                                        public void onSelected(int position, String value, boolean enforce) {
                                            // A dismissed ad leaves the container and the cache.
                                            // Once the cache is empty, the next call loads again.
                                            adContainer.removeAllViews();
                                            BytedanceAdPlugin.this.ads.remove(ad.getExpressAdView());
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                                    ad.render();
                                }
                            } else {
                                if (interactionListener != null && initLoad) {
                                    // An empty result is reported with code -2; errors from this
                                    // path use -1.
                                    interactionListener.onRenderFail(null, "no ad", -2);
                                }
                            }
                        }
                    });
            trackEvent(activity, "nea-loading");
        } else {
            // 轮流展示已渲染好的广告
            View view = (View) ads.get(adIndex % ads.size());
            adIndex += 1;
            ViewParent parent = view.getParent();
            // A cached view may still sit in another container, and Android refuses to add a view
            // that already has a parent, so it is detached first.
            if (parent != null) {
                ((ViewGroup) parent).removeAllViews();
            }
            adContainer.removeAllViews();
            adContainer.addView(view);
            logger.i(view.getMeasuredWidth(), view.getMeasuredHeight());
            if (interactionListener != null) {
                // Shown from the cache, this path reports onAdShow with type -1.
                interactionListener.onAdShow(view, -1);
            }
        }
    }

    public static void trackEvent(Context context, String event) {
        // Every event name gets the "bytedance-ad-" prefix, so "bnr-show" is logged as
        // "bytedance-ad-bnr-show".
        Analytics.getInstance().logEvent(context, "bytedance-ad-" + event);
    }
}
