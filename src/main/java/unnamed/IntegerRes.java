package unnamed;

/**
 * The app's R.integer resources under the names its callers use (aliases of aapt's R).
 */
public abstract class IntegerRes {
    public static int grid_columns = R.integer.grid_columns;
}
