package unnamed;

/**
 * The app's R.menu resources under the names its callers use (aliases of aapt's R).
 */
public abstract class MenuIds {
    public static int accountCenter = R.menu.account_center;
    public static int crop_image = R.menu.crop_image;
    public static int FILE_LIBRARY = R.menu.file_library;
    public static int yfpy_menu_pay_unify_activity_vip = R.menu.yfpy_menu_pay_unify_activity_vip;
}
