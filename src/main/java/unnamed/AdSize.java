package unnamed;

/**
 * Size in pixels asked of a native ad; 0 or less leaves that side to the container.
 */
public class AdSize
{
    private final int width;
    private final int height;

    public AdSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }
}
