/*
 * Holds one grid tile's settings as an immutable value: the constructor stores the id, the flag
 * and four ints once, and each getter only returns what was stored, so changing a tile means
 * building a new object.
 */
package unnamed;

/**
 * A tile of the main screen's feature grid.
 */
public class FeatureItem
{
    private final int id;
    private final boolean vip;
    private final int iconRes;
    private final int titleRes;
    private final int iconBackground;
    private final int itemBackground;

    /**
     * Arguments are stored as given, with no checks; the four trailing ints share one type, so
     * swapping them compiles silently.
     */
    public FeatureItem(int id, boolean vip, int iconRes, int titleRes, int iconBackground, int itemBackground)
    {
        this.id = id;
        this.vip = vip;
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.iconBackground = iconBackground;
        this.itemBackground = itemBackground;
    }

    public int getId()
    {
        return id;
    }

    public boolean isVip()
    {
        return vip;
    }

    public int getIconRes()
    {
        return iconRes;
    }

    public int getTitleRes()
    {
        return titleRes;
    }

    public int getIconBackground()
    {
        return iconBackground;
    }

    public int getItemBackground()
    {
        return itemBackground;
    }
}
