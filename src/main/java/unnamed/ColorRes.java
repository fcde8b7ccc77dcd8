package unnamed;

/**
 * The app's R.color resources under the names its callers use (aliases of aapt's R).
 */
public abstract class ColorRes {
    public static int item_selected = R.color.item_selected;
    public static int text_error = R.color.text_error;
    public static int text_normal = R.color.text_normal;
}
