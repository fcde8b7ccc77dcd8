package unnamed;

/**
 * Color resource ids. These values must stay in step with the app's compiled resources.
 */
public abstract class ColorIds {
    public static int COLOR_1 = 2131099723;
    public static int COLOR_2 = 2131099805;
    public static int COLOR_3 = 2131099825;
    public static int COLOR_4 = 2131099826;
    public static int COLOR_5 = 2131099829;
    public static int COLOR_6 = 2131099833;
    public static int COLOR_7 = 2131099838;
    public static int COLOR_8 = 2131099840;
    public static int COLOR_9 = 2131099841;
    public static int COLOR_10 = 2131099842;
    public static int COLOR_11 = 2131099843;
}
