package unnamed;

import java.util.concurrent.Executor;

public abstract class BackgroundExecutors {

    public static Executor executor;

    /**
     * Synchronized so the lazy creation runs at most once, even with concurrent callers.
     */
    public static synchronized Executor getExecutor() {
        if (executor == null) {
            executor = sn3.U0("ExoPlayer:BackgroundExecutor");
        }
        return executor;
    }
}
