package unnamed;

/**
 * The app's R.integer resources under the names its callers use (aliases of aapt's R).
 */
public abstract class IntegerIds {
    public static int GRID_SPAN_COUNT = R.integer.GRID_SPAN_COUNT;
}
