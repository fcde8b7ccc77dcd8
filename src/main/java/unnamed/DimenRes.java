package unnamed;

/**
 * The app's R.dimen resources under the names its callers use (aliases of aapt's R).
 */
public abstract class DimenRes {
    public static int selected_item_spacing = R.dimen.selected_item_spacing;
    public static int template_icon_size = R.dimen.template_icon_size;
    public static int thumb_size = R.dimen.thumb_size;
    public static int THUMB_SIZE = R.dimen.THUMB_SIZE;
    public static int toast_size = R.dimen.toast_size;
}
