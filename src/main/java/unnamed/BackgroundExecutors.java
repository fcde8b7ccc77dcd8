/*
 * Lazily creates one shared single-thread executor with a fixed thread name; the synchronized
 * getter stops two concurrent first calls from each creating one.
 */
package unnamed;

import java.util.concurrent.Executor;

public abstract class BackgroundExecutors {

    public static Executor executor;

    public static synchronized Executor getExecutor() {
        if (executor == null) {
            executor = java.util.concurrent.Executors.newSingleThreadExecutor(r -> new Thread(r, "ExoPlayer:BackgroundExecutor"));
        }
        return executor;
    }
}
