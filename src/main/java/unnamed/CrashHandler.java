package unnamed;

import android.app.Application;

/**
 * Told by NativeCrashCatcher about a native signal; signal 3 goes to onFatalCrash when the handler
 * asks for it.
 */
public interface CrashHandler {
    boolean shouldHandleFatal();

    void onFatalCrash(Application application, String info);

    void onNativeCrash(Application application, int signal, String info);
}
