package unnamed;

import android.app.Application;

/**
 * Reports a native crash as an error report, with the screen that was open and the last crash
 * info the native side left.
 */
public class CrashInfoHandler implements CrashHandler {
    public String activityName = "";
    public String crashInfo = "";

    public void updateActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void updateCrashInfo(String crashInfo) {
        this.crashInfo = crashInfo;
    }

    @Override
    public boolean shouldHandleFatal() {
        return false;
    }

    @Override
    public void onFatalCrash(Application application, String info) {
        onNativeCrash(application, 3, info);
    }

    @Override
    public void onNativeCrash(Application application, int signal, String info) {
        Analytics.getInstance().reportError(application, "native_crash_" + signal + " " + activityName + "\n" + info + "\n" + crashInfo);
    }
}
