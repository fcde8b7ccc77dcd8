/*
 * Returns a new SurfaceControl.Transaction on each call; no transaction is shared.
 */
package unnamed;

import android.view.SurfaceControl;

public abstract class SurfaceTransactions {
    public static SurfaceControl.Transaction createTransaction() {
        return new SurfaceControl.Transaction();
    }
}
