package unnamed;

public abstract class LayoutIds {
    public static int LAYOUT_1 = 2131558555;
    public static int LAYOUT_2 = 2131558558;
    public static int LAYOUT_3 = 2131558559;
    public static int LAYOUT_4 = 2131558560;
    public static int LAYOUT_5 = 2131558561;
    public static int LAYOUT_6 = 2131558562;
    public static int LAYOUT_7 = 2131558563;
    public static int LAYOUT_8 = 2131558566;
    public static int LAYOUT_9 = 2131558567;
    public static int LAYOUT_10 = 2131558568;
    public static int LAYOUT_11 = 2131558569;
    public static int LAYOUT_12 = 2131558570;
    public static int LAYOUT_13 = 2131558571;
    public static int LAYOUT_14 = 2131558572;
    public static int LAYOUT_15 = 2131558573;
    public static int LAYOUT_16 = 2131558576;
    public static int LAYOUT_17 = 2131558577;
    public static int LAYOUT_18 = 2131558579;
    public static int LAYOUT_19 = 2131558580;
    public static int LAYOUT_20 = 2131558582;
}
