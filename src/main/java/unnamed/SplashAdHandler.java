/*
 * Listens to a GDT SplashAD and forwards its events to a SplashAdListener tagged with the platform
 * code given at construction. attach must supply the ad and its container before the ad finishes
 * loading; the load callback then shows the ad in the emptied container.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

/**
 * Puts a fetched GDT splash into its container and forwards the splash events with the platform
 * code.
 */
public class SplashAdHandler implements SplashADListener
{
    private final Context context;
    private final SplashAdListener listener;
    private final int platform;
    private SplashAD splashAD = null;
    private ViewGroup container = null;

    public SplashAdHandler(Context context, SplashAdListener listener, int platform)
    {
        this.context = context;
        this.listener = listener;
        this.platform = platform;
    }

    public void attach(SplashAD splashAD, ViewGroup container)
    {
        this.splashAD = splashAD;
        this.container = container;
    }

    @Override
    public void onADLoaded(long expireTimestamp)
    {
        // Without an attached ad and container there is nowhere to show it, so the load is
        // reported as an error.
        if (splashAD != null && container != null)
        {
            // Clears the container first so the splash is its only child.
            container.removeAllViews();
            splashAD.showAd(container);
        }
        else if (listener != null)
        {
            listener.onAdError(platform);
        }
    }

    @Override
    public void onNoAD(AdError adError)
    {
        // Load failures, shows and clicks are also reported to GdtAdsPlugin under short event
        // names; dismissal is not.
        GdtAdsPlugin.reportEvent(context, "spl-no");
        if (listener != null)
        {
            listener.onAdError(platform);
        }
    }

    @Override
    public void onADPresent()
    {
        GdtAdsPlugin.reportEvent(context, "spl-show");
        if (listener != null)
        {
            listener.onAdShown(platform);
        }
    }

    @Override
    public void onADClicked()
    {
        GdtAdsPlugin.reportEvent(context, "spl-click");
        if (listener != null)
        {
            listener.onAdClicked(platform);
        }
    }

    @Override
    public void onADDismissed()
    {
        if (listener != null)
        {
            listener.onAdClosed(platform);
        }
    }
}
