/*
 * Holds two shared monitor objects and a static helper that takes a bundle-source factory.
 */
package unnamed;

import android.os.Bundle;

public abstract class BundleUtils {
    public static final Object lockA = new Object();
    public static final Object lockB = new Object();

    public static Bundle emptyBundle(final BundleSource.Factory factory) {
        new Bundle();
        throw null;
    }
}
