package unnamed;

/**
 * Events of a interstitial ad; each gets the code of the ad platform (or an error code).
 */
public abstract class InterstitialAdListener
{
    public void onAdShown(int platform)
    {
    }

    public void onAdClicked(int platform)
    {
    }

    public void onAdClosed(int platform)
    {
    }

    public void onAdError(int code)
    {
    }
}
