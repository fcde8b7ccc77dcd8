package unnamed;

/**
 * The app's R.string resources under the names its callers use (aliases of aapt's R).
 */
public abstract class AppStrings {
    public static int APP_NAME = R.string.APP_NAME;
    public static int AUTHORITY = R.string.AUTHORITY;
    public static int LOGIN_NOT_AVAILABLE = R.string.LOGIN_NOT_AVAILABLE;
}
