package unnamed;

/**
 * The app's R.drawable resources under the names its callers use (aliases of aapt's R).
 */
public abstract class DrawableRes {
    public static int ic_female = R.drawable.ic_female;
    public static int ic_male = R.drawable.ic_male;
    public static int material_image_bg = R.drawable.material_image_bg;
}
