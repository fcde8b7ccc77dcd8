/*
 * Routes native signal reports to a Java CrashHandler. catchSignals stores the Application and
 * handler in static fields, then passes the signal list to native code through catchSignalsInner.
 * onNativeException reads those same fields to pick which handler callback gets a signal number
 * and its description. setLastActivityName and setLastNativeCrashInfo pass extra context on only
 * when the current handler is a CrashInfoHandler.
 */
package com.garrolix.libs.android.plugins.ntcrash;

import android.app.Application;

import com.garrolix.libs.java.annotations.NotProguard;

import unnamed.CrashHandler;
import unnamed.CrashInfoHandler;
import unnamed.CrashKeep;
import unnamed.StringUtils;

@NotProguard
@CrashKeep
public class NativeCrashCatcher {
    private static Application application = null;
    private static CrashHandler onNativeCrashHandler = null;

    public native static void _exit(int status);

    public native static void catchSignalsInner(int[] signals);

    /**
     * The fields are assigned before catchSignalsInner, so a report that arrives right after
     * registration already finds the Application and handler.
     */
    public static void catchSignals(final Application application, final int[] signals, CrashHandler onNativeCrashHandler) {
        NativeCrashCatcher.application = application;
        NativeCrashCatcher.onNativeCrashHandler = onNativeCrashHandler;
        catchSignalsInner(signals);
    }

    /**
     * Signal 3 goes to onFatalCrash only when the handler opts in through shouldHandleFatal. Every
     * other case, including signal 3 when the handler declines, goes to onNativeCrash. A null or
     * empty sigInfo is passed on as an empty string, and with no handler set the call does
     * nothing.
     */
    public static void onNativeException(int signal, String sigInfo) {
        if (signal == 3 && onNativeCrashHandler != null && onNativeCrashHandler.shouldHandleFatal()) {
            onNativeCrashHandler.onFatalCrash(application, StringUtils.isEmpty(sigInfo) ? "" : sigInfo);
        } else {
            if (onNativeCrashHandler != null) {
                onNativeCrashHandler.onNativeCrash(application, signal, StringUtils.isEmpty(sigInfo) ? "" : sigInfo);
            }
        }
    }

    public native static void throwNativeCrash(int type);

    /**
     * Replaces only the handler; the Application stored by catchSignals stays as it was.
     */
    public static void setOnNativeCrashHandler(CrashHandler onNativeCrashHandler) {
        NativeCrashCatcher.onNativeCrashHandler = onNativeCrashHandler;
    }

    public static CrashHandler getOnNativeCrashHandler() {
        return onNativeCrashHandler;
    }

    /**
     * Has no effect when no handler is set or the handler does not implement CrashInfoHandler,
     * since instanceof is false for null.
     */
    public static void setLastActivityName(String activityName) {
        if (onNativeCrashHandler instanceof CrashInfoHandler) {
            CrashInfoHandler crashInfoHandler = (CrashInfoHandler) onNativeCrashHandler;
            crashInfoHandler.updateActivityName(activityName);
        }
    }

    public static void setLastNativeCrashInfo(String nativeCrashInfo) {
        if (onNativeCrashHandler instanceof CrashInfoHandler) {
            CrashInfoHandler crashInfoHandler = (CrashInfoHandler) onNativeCrashHandler;
            crashInfoHandler.updateCrashInfo(nativeCrashInfo);
        }
    }

}
