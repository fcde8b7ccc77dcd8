/*
 * Relays splash show, click and close events to the caller's listener and logs show and click to
 * analytics. onAdClosed is sent at most once. A click empties the container and schedules a close
 * one second later, and the SDK's own close event may also arrive; whichever comes first is
 * reported.
 */
package unnamed;

import android.app.Activity;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.CSJSplashAd;

class SplashShowListener implements CSJSplashAd.SplashAdListener {
    SplashLoadListener loadListener;
    private final SplashAdListener listener;
    private final ViewGroup container;
    private final Activity activity;
    /**
     * Set by the first reportClose call so a later close from the other path is ignored.
     */
    private boolean closeReported;

    public SplashShowListener(SplashLoadListener loadListener, Activity activity, SplashAdListener listener, ViewGroup container) {
        this.activity = activity;
        this.listener = listener;
        this.container = container;
        this.loadListener = loadListener;
    }

    @Override
    public void onSplashAdShow(CSJSplashAd csjSplashAd) {
        BytedanceAdPlugin.logger.i();
        BytedanceAdPlugin.trackEvent(activity, "spl-show");
        if (listener != null) {
            listener.onAdShown(loadListener.plugin.getAdTypeCode());
        }
    }

    @Override
    public void onSplashAdClick(CSJSplashAd csjSplashAd) {
        BytedanceAdPlugin.logger.i();
        BytedanceAdPlugin.trackEvent(activity, "spl-click");
        container.removeAllViews();
        if (listener != null) {
            listener.onAdClicked(loadListener.plugin.getAdTypeCode());
            // Scheduled only when a listener exists, which keeps the listener in reportClose
            // non-null.
            container.postDelayed(this::reportClose, 1000);
        }
    }

    @Override
    public void onSplashAdClose(CSJSplashAd csjSplashAd, int i) {
        BytedanceAdPlugin.logger.i();
        if (listener != null) {
            reportClose();
        }
    }

    /**
     * Callers check the listener for null first, because this method does not.
     */
    private void reportClose() {
        if (closeReported) {
            return;
        }
        closeReported = true;
        listener.onAdClosed(loadListener.plugin.getAdTypeCode());
    }
}
