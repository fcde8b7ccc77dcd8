/*
 * Re-exports the app's generated styleable attribute arrays and their index constants under names
 * callers use. Each int[] array is the attribute set passed to obtainStyledAttributes, and each
 * int constant after it is a position into the resulting TypedArray. The constants are meaningful
 * only together with their own array.
 */
package unnamed;

/**
 * The app's R.styleable resources under the names its callers use (aliases of aapt's R).
 */
public abstract class Attrs {
    /**
     * Attribute set for RoundImageView; the six constants below index into a TypedArray obtained
     * with this array.
     */
    public static int[] RoundImageView = R.styleable.RoundImageView;
    public static int RoundImageView_roundBorderBorderColor = R.styleable.RoundImageView_roundBorderBorderColor;
    public static int RoundImageView_roundBorderBorderSize = R.styleable.RoundImageView_roundBorderBorderSize;
    public static int RoundImageView_roundBorderColor = R.styleable.RoundImageView_roundBorderColor;
    public static int RoundImageView_roundBorderSize = R.styleable.RoundImageView_roundBorderSize;
    public static int RoundImageView_roundRadius = R.styleable.RoundImageView_roundRadius;
    public static int RoundImageView_roundType = R.styleable.RoundImageView_roundType;
    /**
     * Attribute set for WheelView; the nine constants below are positions within it, not attribute
     * ids.
     */
    public static int[] WheelView = R.styleable.WheelView;
    public static int WheelView_dividerColor = R.styleable.WheelView_dividerColor;
    public static int WheelView_itemPaddingBottom = R.styleable.WheelView_itemPaddingBottom;
    public static int WheelView_itemPaddingTop = R.styleable.WheelView_itemPaddingTop;
    public static int WheelView_lineSpacing = R.styleable.WheelView_lineSpacing;
    public static int WheelView_marginLeft = R.styleable.WheelView_marginLeft;
    public static int WheelView_marginRight = R.styleable.WheelView_marginRight;
    public static int WheelView_selectedTextColor = R.styleable.WheelView_selectedTextColor;
    public static int WheelView_textColor = R.styleable.WheelView_textColor;
    public static int WheelView_velocityScale = R.styleable.WheelView_velocityScale;
    /**
     * WheelViewDivider has a single attribute, so its only index constant refers to this array.
     */
    public static int[] WheelViewDivider = R.styleable.WheelViewDivider;
    public static int WheelViewDivider_dividerWidth = R.styleable.WheelViewDivider_dividerWidth;
    /**
     * Attribute set for XgmCarouselView; the six constants below index into a TypedArray obtained
     * with it.
     */
    public static int[] XgmCarouselView = R.styleable.XgmCarouselView;
    public static int XgmCarouselView_autoPlay = R.styleable.XgmCarouselView_autoPlay;
    public static int XgmCarouselView_fixedWidth = R.styleable.XgmCarouselView_fixedWidth;
    public static int XgmCarouselView_itemRatio = R.styleable.XgmCarouselView_itemRatio;
    public static int XgmCarouselView_itemScale = R.styleable.XgmCarouselView_itemScale;
    public static int XgmCarouselView_playInterval = R.styleable.XgmCarouselView_playInterval;
    public static int XgmCarouselView_viewItemCount = R.styleable.XgmCarouselView_viewItemCount;
}
