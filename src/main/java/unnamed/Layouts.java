package unnamed;

/**
 * The app's R.layout resources under the names its callers use (aliases of aapt's R).
 */
public abstract class Layouts {
    public static int activity_ad_complaint = R.layout.activity_ad_complaint;
    public static int item_complaint_image = R.layout.item_complaint_image;
}
