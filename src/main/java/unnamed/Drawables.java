/*
 * Holds ten drawable ids copied from R when the class loads, under camelCase names;
 * icon_background1 to icon_background7 map in order to iconBackground1 to iconBackground7.
 */
package unnamed;

/**
 * The app's R.drawable resources under the names its callers use (aliases of aapt's R).
 */
public abstract class Drawables {
    public static int iconBackground1 = R.drawable.icon_background1;
    public static int iconBackground2 = R.drawable.icon_background2;
    public static int iconBackground3 = R.drawable.icon_background3;
    public static int iconBackground4 = R.drawable.icon_background4;
    public static int iconBackground5 = R.drawable.icon_background5;
    public static int iconBackground6 = R.drawable.icon_background6;
    public static int iconBackground7 = R.drawable.icon_background7;
    public static int itemBackground = R.drawable.item_background;
    /**
     * non_vip_background and vip_background map to nonVipBackground and vipBackground by the same
     * rule.
     */
    public static int nonVipBackground = R.drawable.non_vip_background;
    public static int vipBackground = R.drawable.vip_background;
}
