/*
 * Adapts the GDT ad SDK to the AdPlatform interface. loadConfig has to run before any ad call: it
 * stores the application context, the app id and the single placement id that every ad type uses.
 * Only the first loadConfig in the process initializes the SDK and schedules an open-or-install
 * app dialog one minute later. Each show method builds a fresh SDK ad object for that placement,
 * attaches a DownloadConfirmHandler, starts loading and records an analytics event whose name
 * starts with "gdt-". Banner and native express objects stay in fields, so later calls can destroy
 * them or reuse them, and cached native views are shown in rotation.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.dfa.GDTAppDialogClickListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.status.SDKStatus;
import com.qq.e.comm.util.AdError;

import java.util.List;
import java.util.Map;

public class GdtAdsPlugin implements AdPlatform {
    /**
     * Activity that the cached native ads were loaded for; a call from another activity forces a
     * new load.
     */
    public Activity activity = null;
    public String appId = null;
    public Context appContext = null;
    public UnifiedBannerView bannerView = null;
    public RewardVideoAD rewardVideoAD = null;
    public NativeExpressAD nativeExpressAD = null;
    public NativeAdLoader nativeAdLoader = null;
    /**
     * Starts at -1 so the first rotation step lands on index 0.
     */
    public int nativeAdIndex = -1;
    public String placeId = null;
    /**
     * Static, so every instance shares it: SDK init and the delayed dialog happen only once per
     * process.
     */
    public static boolean initialized = false;
    public static Logger logger = Logger.forClass(GdtAdsPlugin.class);
    public int timeoutMillis = 2000;

    /**
     * Returns a fixed 4, and this value is what every listener callback in this class receives.
     */
    public int getAdCount() {
        return 4;
    }

    public static Logger getLogger() {
        return logger;
    }

    /**
     * Reads the field when called, so a listener that fires late sees the banner that is current
     * at that moment, which may not be the one it was created with.
     */
    public static UnifiedBannerView getBannerView(GdtAdsPlugin plugin) {
        return plugin.bannerView;
    }

    public static Context getAppContext(GdtAdsPlugin plugin) {
        return plugin.appContext;
    }

    /**
     * Skipped for VIP accounts when the app context is an BaseApp. SDK exceptions are caught and
     * printed, so the scheduled call cannot crash the app.
     */
    public final void showAppDialog() {
        int showRet;
        if (appContext instanceof BaseApp) {
            // Skips the VIP check when the profile is null, so users without a profile still see
            // the dialog.
            UserProfile sAccountInfo = ((BaseApp) appContext).getConsent();
            if (sAccountInfo != null && sAccountInfo.isVip()) {
                return;
            }
        }
        try {
            // Button index is ignored by the click listener; SDK exceptions are caught below.
            showRet = GDTAdSdk.getGDTAdManger().showOpenOrInstallAppDialog(new GDTAppDialogClickListener() {
                @Override
                public void onButtonClick(int i) {
                }
            });
            switch (showRet) {
                case 0:
                    return;
                case 1:
                    return;
                case 2:
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the prefix to the event name, for example "bnr-show" is logged as "gdt-bnr-show".
     */
    public static void reportEvent(Context context, String event) {
        Analytics.getInstance().logEvent(context, "gdt-" + event);
    }

    @Override
    public void onResume(Activity activity) {
        // Resuming only forwards to onPrepare, which does nothing in this class.
        onPrepare(activity);
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void loadConfig(final Context context, Map config) {
        // The application context is stored instead of the one passed in, so the download handlers
        // built later do not hold on to a single activity.
        appContext = context.getApplicationContext();
        StringBuilder sb = new StringBuilder();
        Log.e("plugins", sb.append("ylh version ").append(SDKStatus.getSDKVersion()).toString());
        // A missing key yields null, and a non-String value throws ClassCastException on the cast.
        this.appId = (String) config.get("appid");
        this.placeId = (String) config.get("placeid");
        // Later calls still overwrite appId and placeId, but the SDK stays initialized with the
        // first app id.
        if (!initialized) {
            GDTAdSdk.init(context, this.appId);
            // The dialog is posted 60000 ms, that is one minute, after initialization.
            UiTasks.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GdtAdsPlugin.this.showAppDialog();
                }
            }, 60000);
            initialized = true;
        }
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onRestart(final Activity activity) {
    }

    @Override
    public void showInterstitial(final Activity activity, final InterstitialAdListener callback) {
        // The handler has to exist before the ad, because the ad's constructor takes it as
        // listener; the ad is then handed back to the handler.
        final InterstitialAdHandler adHandler = new InterstitialAdHandler(activity, callback);
        UnifiedInterstitialAD interstitialAD = new UnifiedInterstitialAD(activity, this.placeId, adHandler);
        adHandler.setInterstitialAd(interstitialAD);
        VideoOption.Builder videoOptionBuilder = new VideoOption.Builder();
        videoOptionBuilder.setAutoPlayPolicy(1);
        // Interstitial videos start muted.
        videoOptionBuilder.setAutoPlayMuted(true);
        interstitialAD.setVideoOption(videoOptionBuilder.build());
        interstitialAD.setDownloadConfirmListener(new DownloadConfirmHandler(this.appContext));
        // Only the load starts here; nothing in this method shows the interstitial.
        interstitialAD.loadAD();
        reportEvent(activity, "iti-loading");
    }

    @Override
    public boolean isInterstitialReady(Activity activity) {
        // Always reports not ready, whatever load may be running.
        return false;
    }

    @Override
    public void showReward(final Activity activity, final RewardAdListener listener) {
        // Replaces any previous reward ad. The load callback acts on the ad created by this call.
        final RewardVideoAD[] loadingAd = new RewardVideoAD[1];
        this.rewardVideoAD = new RewardVideoAD(activity, this.placeId, new RewardVideoADListener() {
            @Override
            public void onVideoCached() {
            }

            @Override
            public void onReward(Map<String, Object> map) {
                if (listener != null) {
                    // The reward map from the SDK is ignored; the listener gets only the fixed
                    // count.
                    listener.onRewarded(GdtAdsPlugin.this.getAdCount());
                }
            }

            @Override
            public void onADShow() {
                if (listener != null) {
                    listener.onAdShown(GdtAdsPlugin.this.getAdCount());
                }
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onADLoad() {
                // onAdLoaded fires before the checks below, so one load can produce onAdLoaded
                // followed by onFailed.
                if (listener != null) {
                    listener.onAdLoaded(GdtAdsPlugin.this.getAdCount());
                }
                // An ad that has already been shown is not shown again and counts as a failure.
                if (loadingAd[0].hasShown()) {
                    if (listener != null) {
                        listener.onFailed(GdtAdsPlugin.this.getAdCount());
                    }
                } else if (loadingAd[0].isValid()) {
                    // Shows the ad as soon as it loads, so a reward call needs no separate show
                    // step.
                    loadingAd[0].setDownloadConfirmListener(new DownloadConfirmHandler(GdtAdsPlugin.getAppContext(GdtAdsPlugin.this)));
                    loadingAd[0].showAD();
                } else {
                    if (listener != null) {
                        listener.onFailed(GdtAdsPlugin.this.getAdCount());
                    }
                }
            }

            @Override
            public void onError(AdError adError) {
                if (listener != null) {
                    listener.onFailed(GdtAdsPlugin.this.getAdCount());
                }
            }

            @Override
            public void onADExpose() {
            }

            @Override
            public void onADClose() {
                if (listener != null) {
                    listener.onAdClosed(GdtAdsPlugin.this.getAdCount());
                }
            }

            @Override
            public void onADClick() {
                if (listener != null) {
                    listener.onAdClicked(GdtAdsPlugin.this.getAdCount());
                }
            }
        });
        // Fills the holder that onADLoad reads; loading starts only after this, so the callback
        // always finds the ad set.
        loadingAd[0] = this.rewardVideoAD;
        // The verification user id stays empty unless the application is an BaseApp with account
        // info.
        String id = "";
        if (activity.getApplication() != null && (activity.getApplication() instanceof BaseApp)) {
            UserProfile sAccountInfo = ((BaseApp) activity.getApplication()).getConsent();
            if (sAccountInfo != null) {
                // Uses the profile id's string form as the user id for server-side verification.
                id = sAccountInfo.getId().toString();
            }
        }
        com.qq.e.ads.rewardvideo.ServerSideVerificationOptions.Builder ssvBuilder = new com.qq.e.ads.rewardvideo.ServerSideVerificationOptions.Builder();
        ssvBuilder.setUserId(id);
        // Every reward request carries the same fixed custom data string.
        ssvBuilder.setCustomData("reward ad");
        ServerSideVerificationOptions ssv = ssvBuilder.build();
        this.rewardVideoAD.setServerSideVerificationOptions(ssv);
        this.rewardVideoAD.setDownloadConfirmListener(new DownloadConfirmHandler(this.appContext));
        this.rewardVideoAD.loadAD();
    }

    @Override
    public void onPrepare(Activity activity) {
    }

    @Override
    public void showBannerAd(final Activity activity, final ViewGroup container, final BannerAdListener listener) {
        // Clears the container first, so any earlier banner view is removed even on the tablet
        // path that returns early.
        container.removeAllViews();
        int width = container.getWidth();
        // On tablets the container width is forced to banner height times 6.4; for example, a
        // height of 100 gives ceil(640.0) = 640.
        if (AppUtils.isTablet(activity)) {
            int adapterWidth = (int) Math.ceil((double) (AdManager.getInstance().getBannerHeight(activity) * 6.4f));
            // If neither the measured width nor the layout-param width already matches, the method
            // sets the width, waits for the next layout pass and starts over from there.
            if (adapterWidth != width && container.getLayoutParams().width != adapterWidth) {
                final ViewGroup viewGroup = container;
                final Activity activity2 = activity;
                viewGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removes itself first so it runs once; otherwise every later layout pass
                        // would rebuild the banner.
                        viewGroup.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // The retry passes a null listener; by then the width matches, so it goes
                        // on to create the banner.
                        GdtAdsPlugin.this.showBannerAd(activity2, viewGroup, null);
                    }
                });
                ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
                layoutParams.width = adapterWidth;
                container.setLayoutParams(layoutParams);
                container.requestLayout();
                return;
            }
        }
        // Destroys the earlier banner so the plugin keeps at most one live banner.
        if (this.bannerView != null) {
            this.bannerView.destroy();
            this.bannerView = null;
        }
        this.bannerView = new UnifiedBannerView(activity, this.placeId, new UnifiedBannerADListener() {
            @Override
            public void onADReceive() {
                GdtAdsPlugin.reportEvent(activity, "bnr-loaded");
                if (GdtAdsPlugin.getBannerView(GdtAdsPlugin.this) != null) {
                    GdtAdsPlugin.getBannerView(GdtAdsPlugin.this).setDownloadConfirmListener(new DownloadConfirmHandler(GdtAdsPlugin.getAppContext(GdtAdsPlugin.this)));
                }
            }

            @Override
            public void onADExposure() {
                GdtAdsPlugin.reportEvent(activity, "bnr-show");
            }

            @Override
            public void onADClosed() {
            }

            @Override
            public void onADLeftApplication() {
            }

            @Override
            public void onNoAD(AdError adError) {
                GdtAdsPlugin.reportEvent(activity, "bnr-no");
            }

            @Override
            public void onADClicked() {
                GdtAdsPlugin.reportEvent(activity, "bnr-click");
            }
        });
        this.bannerView.setRefresh(30);
        this.bannerView.setDownloadConfirmListener(new DownloadConfirmHandler(this.appContext));
        // Width is read again after possible layout changes; before the first layout it is 0, so
        // the method falls back to the screen width.
        width = container.getWidth();
        if (width <= 0) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            width = dm.widthPixels;
        }
        // Height keeps a 6.4:1 ratio, for example a width of 1080 gives round(168.75) = 169.
        container.addView(this.bannerView, new ViewGroup.LayoutParams(width, Math.round(((float) width) / 6.4f)));
        this.bannerView.loadAD();
        reportEvent(activity, "bnr-loading");
    }

    @Override
    public void showSplashAd(final Activity activity, ViewGroup adContainer, View skipContainer, SplashAdListener callback) {
        SplashAdHandler adHandler = new SplashAdHandler(this.appContext, callback, getAdCount());
        SplashAD splashAD = new SplashAD(activity, this.placeId, adHandler, 0);
        // Links the ad and the container in the handler, which receives the SDK callbacks.
        adHandler.attach(splashAD, adContainer);
        splashAD.setDownloadConfirmListener(new DownloadConfirmHandler(this.appContext));
        // Only fetches the splash ad; nothing in this method puts it on screen.
        splashAD.fetchAdOnly();
        reportEvent(activity, "spl-loading");
    }

    /**
     * Clears the loader only when it actually holds views.
     */
    public final void clearNativeAds() {
        if (this.nativeAdLoader != null && this.nativeAdLoader.getAdViews().size() > 0) {
            this.nativeAdLoader.clear();
        }
    }

    public void loadNativeExpressAd(final Activity activity, final ViewGroup container, final AdSize adSize, final NativeExpressAD.NativeExpressADListener listener, final boolean refresh) {
        // Reuse branch: same activity, an existing SDK object and cached views, so the method
        // shows the next cached view and does not load.
        if (this.activity == activity && this.nativeExpressAD != null && this.nativeAdLoader != null && this.nativeAdLoader.getAdViews().size() > 0) {
            // With no container there is nowhere to show the ad, so the listener gets a render
            // failure with a null view.
            if (container == null) {
                if (listener != null) {
                    listener.onRenderFail(null);
                }
                return;
            }
            // Rotates through the cache with wrap-around, for example with 3 views the index goes
            // 0, 1, 2, 0; the modulo keeps it in range even if the count changes.
            this.nativeAdIndex = (this.nativeAdIndex + 1) % this.nativeAdLoader.getAdViews().size();
            container.removeAllViews();
            // 0 is View.VISIBLE; a hidden container is emptied, nothing is rendered and the
            // listener is not called.
            if (container.getVisibility() == 0) {
                NativeExpressADView adView = (NativeExpressADView) this.nativeAdLoader.getAdViews().get(this.nativeAdIndex);
                this.nativeAdLoader.bindListener(adView, listener);
                // A view can have only one parent, so it is taken off its previous container
                // before addView, which would throw otherwise.
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                adView.setDownloadConfirmListener(new DownloadConfirmHandler(this.appContext));
                container.addView(adView);
                // Without a size the view keeps the size it already has.
                if (adSize != null) {
                    adView.setAdSize(new ADSize(adSize.getWidth(), adSize.getHeight()));
                }
                adView.render();
                return;
            }
            return;
        }
        // Load branch: a fresh load does not show anything in this call unless refresh is set;
        // with refresh false the ads only appear on a later call.
        this.activity = activity;
        // Old cached views are cleared before the new loader replaces the field.
        clearNativeAds();
        final Activity activity2 = activity;
        final ViewGroup viewGroup = container;
        final AdSize adDimensions = adSize;
        final NativeExpressAD.NativeExpressADListener nativeExpressADListener = listener;
        this.nativeAdLoader = new NativeAdLoader(activity.getApplicationContext()) {
            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                super.onADLoaded(list);
                // The re-entry passes refresh false, so it happens only once per load; if the base
                // loader stored the views, it takes the reuse branch and shows the first one.
                if (refresh && list.size() > 0) {
                    GdtAdsPlugin.this.loadNativeExpressAd(activity2, viewGroup, adDimensions, nativeExpressADListener, false);
                }
            }
        };
        this.nativeExpressAD = new NativeExpressAD(activity, new ADSize(-1, -2), this.placeId, this.nativeAdLoader);
        VideoOption.Builder videoOptionBuilder = new VideoOption.Builder();
        videoOptionBuilder.setAutoPlayPolicy(1);
        videoOptionBuilder.setAutoPlayMuted(true);
        this.nativeExpressAD.setVideoOption(videoOptionBuilder.build());
        // Requests three ads in one load, and they become the pool for rotation.
        this.nativeExpressAD.loadAD(3);
        reportEvent(activity, "nea-loading");
    }

    @Override
    public void showFlowAd(final Activity activity, final ViewGroup container, AdSize adSize, final FlowAdListener listener) {
        // Flow ads use refresh false and a callback whose methods are all empty; the
        // FlowAdListener is not passed on.
        loadNativeExpressAd(activity, container, adSize, new NativeExpressAdCallback() {
            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
            }
        }, false);
    }

    @Override
    public void showAreaAdWithCallback(final Activity activity, final ViewGroup container, AdSize adSize, final AreaAdListener listener) {
        // Area ads use refresh true, so the first call shows an ad as soon as loading finishes.
        loadNativeExpressAd(activity, container, adSize, new NativeExpressAdCallback() {
            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
            }
        }, true);
    }

    @Override
    public void showCarouselAd(final Activity activity, final ViewGroup container, AdSize adSize, final CarouselAdListener listener) {
        // Carousel ads follow the same path as flow ads: refresh false and a callback that does
        // nothing.
        loadNativeExpressAd(activity, container, adSize, new NativeExpressAdCallback() {
            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
            }
        }, false);
    }
}
