/*
 * Receives splash load and render results for BytedanceAdPlugin.showSplashAd. On a successful load
 * it attaches a SplashShowListener and shows the splash in the container, as long as the container
 * exists and the activity is still alive. Every failure path, whether a load error, a render
 * error, a null ad or a dead activity, reports onAdError with the plugin's type code.
 */
package unnamed;

import android.app.Activity;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;

class SplashLoadListener implements TTAdNative.CSJSplashAdListener {
    /**
     * Used by SplashShowListener to read the type code.
     */
    BytedanceAdPlugin plugin;
    private final SplashAdListener listener;
    private final Activity activity;
    private final ViewGroup container;

    public SplashLoadListener(BytedanceAdPlugin plugin, SplashAdListener listener, Activity activity, ViewGroup container) {
        this.listener = listener;
        this.activity = activity;
        this.container = container;
        this.plugin = plugin;
    }

    @Override
    public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
        // The show itself is reported by SplashShowListener.onSplashAdShow.
        BytedanceAdPlugin.logger.i();
    }

    @Override
    public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
        BytedanceAdPlugin.logger.i(csjAdError.getCode(), csjAdError.getMsg());
        if (listener != null) {
            listener.onAdError(plugin.getAdTypeCode());
        }
    }

    @Override
    public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
        if (csjSplashAd == null) {
            BytedanceAdPlugin.logger.i();
            if (listener != null) {
                listener.onAdError(plugin.getAdTypeCode());
            }
        } else {
            csjSplashAd.setSplashAdListener(new SplashShowListener(this, activity, listener, container));
            // True when the activity is finishing or destroyed, so the splash is shown only when
            // this is false and the container exists.
            boolean aliveActivity = activity.isFinishing() || activity.isDestroyed();
            if (container != null && !aliveActivity) {
                // Emptied first so the splash view is the container's only child.
                container.removeAllViews();
                csjSplashAd.showSplashView(container);
            } else {
                if (listener != null) {
                    listener.onAdError(plugin.getAdTypeCode());
                }
            }
        }
    }

    @Override
    public void onSplashLoadFail(CSJAdError csjAdError) {
        BytedanceAdPlugin.logger.i(csjAdError.getCode(), csjAdError.getMsg());
        if (listener != null) {
            listener.onAdError(plugin.getAdTypeCode());
        }
    }
}
