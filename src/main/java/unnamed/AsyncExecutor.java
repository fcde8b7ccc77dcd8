package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the UI thread on a shared pool of daemon threads.
 */
public final class AsyncExecutor {

    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "async-executor");
        t.setDaemon(true);
        return t;
    });

    private AsyncExecutor() {
    }

    public static void execute(Runnable task) {
        POOL.execute(task);
    }
}
