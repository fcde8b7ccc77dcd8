package unnamed;

import android.app.Activity;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

/**
 * Shows a GDT interstitial as soon as it arrives and forwards its events (platform code 4).
 */
public class InterstitialAdHandler implements UnifiedInterstitialADListener
{
    private final Activity activity;
    private final InterstitialAdListener listener;
    private UnifiedInterstitialAD interstitialAd = null;

    public InterstitialAdHandler(Activity activity, InterstitialAdListener listener)
    {
        this.activity = activity;
        this.listener = listener;
    }

    public void setInterstitialAd(UnifiedInterstitialAD interstitialAd)
    {
        this.interstitialAd = interstitialAd;
    }

    @Override
    public void onADReceive()
    {
        GdtAdsPlugin.reportEvent(activity, "iti-loaded");
        if (interstitialAd != null && !activity.isFinishing() && !activity.isDestroyed())
        {
            interstitialAd.show();
        }
    }

    @Override
    public void onNoAD(AdError adError)
    {
        GdtAdsPlugin.reportEvent(activity, "iti-no");
        if (listener != null)
        {
            listener.onAdError(adError.getErrorCode());
        }
    }

    @Override
    public void onADOpened()
    {
        GdtAdsPlugin.reportEvent(activity, "iti-show");
        if (listener != null)
        {
            listener.onAdShown(4);
        }
    }

    @Override
    public void onADClicked()
    {
        GdtAdsPlugin.reportEvent(activity, "iti-click");
        if (listener != null)
        {
            listener.onAdClicked(4);
        }
    }

    @Override
    public void onADClosed()
    {
        if (interstitialAd != null)
        {
            interstitialAd.destroy();
        }
        if (listener != null)
        {
            listener.onAdClosed(4);
        }
    }
}
