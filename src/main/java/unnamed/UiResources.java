package unnamed;

/**
 * The app's R.color resources under the names its callers use (aliases of aapt's R).
 */
public abstract class UiResources {
    public static int error_text = R.color.error_text;
    public static int icon_inactive = R.color.icon_inactive;
    public static int snackbar_background = R.color.snackbar_background;
    public static int snackbar_text_color = R.color.snackbar_text_color;
    public static int status_active = R.color.status_active;
}
