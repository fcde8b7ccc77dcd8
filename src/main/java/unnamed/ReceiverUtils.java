/*
 * Registers a broadcast receiver in the form the running Android version accepts, and returns what
 * Context.registerReceiver returns.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public final class ReceiverUtils {

    private ReceiverUtils() {
    }

    /**
     * Registers the receiver; flags (Context.RECEIVER_EXPORTED / NOT_EXPORTED) apply from Android
     * 13, where they are required.
     */
    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return context.registerReceiver(receiver, filter, flags);
        }
        // Below Android 13 the flags are dropped and the two-argument form is used.
        return context.registerReceiver(receiver, filter);
    }
}
