package unnamed;

/**
 * The app's R.drawable resources under the names its callers use (aliases of aapt's R).
 */
public abstract class IconIds {
    public static int ic_alipay = R.drawable.ic_alipay;
    public static int ic_google_play = R.drawable.ic_google_play;
    public static int ic_wechat = R.drawable.ic_wechat;
}
