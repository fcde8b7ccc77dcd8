package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows a short toast from any thread through the application context.
 */
public final class Toaster {

    private Toaster() {
    }

    public static void show(String text) {
        BaseApp app = BaseApp.getInstance();
        if (app == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(app, text, Toast.LENGTH_SHORT).show());
    }
}
