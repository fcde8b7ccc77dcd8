package unnamed;

/**
 * The app's R.style resources under the names its callers use (aliases of aapt's R).
 */
public abstract class Styles {
    public static int bottom_dialog = R.style.bottom_dialog;
    public static int bottom_dialog_anim = R.style.bottom_dialog_anim;
}
