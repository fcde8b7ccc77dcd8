package unnamed;

/**
 * The app's R.anim resources under the names its callers use (aliases of aapt's R).
 */
public abstract class AnimRes {
    public static int slide_in = R.anim.slide_in;
    public static int slide_out = R.anim.slide_out;
}
