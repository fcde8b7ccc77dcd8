/*
 * Holds one handler on the main looper, created when the class loads, and posts runnables to it
 * after a delay in milliseconds.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the UI thread.
 */
public final class UiTasks {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private UiTasks() {
    }

    public static void postDelayed(Runnable task, long delayMs) {
        MAIN.postDelayed(task, delayMs);
    }
}
