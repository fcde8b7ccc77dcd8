package unnamed;

/**
 * The app's R.array resources under the names its callers use (aliases of aapt's R).
 */
public abstract class ArrayIds {
    public static int FILE_MENU = R.array.FILE_MENU;
    public static int PICK_MEDIA_TYPES = R.array.PICK_MEDIA_TYPES;
    public static int SORT_METHODS = R.array.SORT_METHODS;
}
