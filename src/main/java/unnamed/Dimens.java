package unnamed;

/**
 * The app's R.dimen resources under the names its callers use (aliases of aapt's R).
 */
public abstract class Dimens {
    public static int bannerHeight = R.dimen.bannerHeight;
}
