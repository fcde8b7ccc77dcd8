package unnamed;

/**
 * The app's R.dimen resources under the names its callers use (aliases of aapt's R).
 */
public abstract class DimenIds {
    public static int b = R.dimen.grid_spacing;
    public static int cornerRadius = R.dimen.cornerRadius;
    public static int divider_height = R.dimen.divider_height;
    public static int goods_icon_size = R.dimen.goods_icon_size;
    public static int grid_spacing = R.dimen.grid_spacing;
    public static int SPACING = R.dimen.SPACING;
    public static int THUMB_SIZE = R.dimen.THUMB_SIZE;
    public static int yfpy_avatar_size = R.dimen.yfpy_avatar_size;
    public static int yfpy_divider_height = R.dimen.yfpy_divider_height;
    public static int yfpy_level_icon_size = R.dimen.yfpy_level_icon_size;
}
