package unnamed;

/**
 * Events of a reward ad; each gets the code of the ad platform. Points for a watched ad are
 * credited by the server, never here.
 */
public abstract class RewardAdListener
{
    public void onAdLoaded(int platform)
    {
    }

    public void onAdShown(int platform)
    {
    }

    public void onAdClicked(int platform)
    {
    }

    public void onRewarded(int platform)
    {
    }

    public void onAdClosed(int platform)
    {
    }

    public void onFailed(int platform)
    {
    }
}
