package unnamed;

/**
 * Events of a banner ad.
 */
public abstract class BannerAdListener
{
    public void onAdError(int code)
    {
    }
}
