/*
 * Lazily created facade over one StatisticsPlugin, an AnalyticsTracker. init configures the plugin
 * and then starts it. Every event, error and lifecycle call is forwarded straight to it, and
 * logEvent, onEvent and track all reach the same trackEvent. The trackEvent and trackError flags
 * are only stored and read here; no method in this class checks them before forwarding. Event
 * tracking starts off and error reporting starts on.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.garrolix.libs.android.plugins.ntcrash.NativeCrashCatcher;
import com.garrolix.libs.java.listeners.OnLoadDataCallback;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The app's statistics entry point. Calls are handed to the backend (AnalyticsTracker), which
 * sends them to the statistics address of the channel config; the server config switches event
 * tracking and error reports on or off.
 */
public class Analytics {
    /**
     * Public as well as reachable through getInstance, which fills it on first use.
     */
    public static Analytics instance = null;

    public final StatisticsPlugin plugin = new AnalyticsTracker();
    public boolean trackEvent = false;
    public boolean trackError = true;

    public static Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public static Analytics instance() {
        return getInstance();
    }

    /**
     * Renders the whole trace, causes included, exactly as printStackTrace prints it.
     */
    public static String getStackTrace(Throwable e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * The config is applied before init runs, so the plugin starts with the channel's settings in
     * place.
     */
    public void init(Context context, JSONObject config) {
        plugin.configure(context, config);
        plugin.init(context);
    }

    public void setTrackEvent(boolean trackEvent) {
        this.trackEvent = trackEvent;
    }

    public void setTrackError(boolean trackError) {
        this.trackError = trackError;
    }

    public boolean isEventTrackingEnabled() {
        return trackEvent;
    }

    public boolean isErrorReportingEnabled() {
        return trackError;
    }

    /**
     * Native crashes are caught from here on and reported with the screen that was open.
     */
    public void startCrashTracking() {
        // Needs the application from BaseApp, so it can only run once the app object exists; the
        // signal list is handed over as given.
        NativeCrashCatcher.catchSignals(BaseApp.getInstance(), new int[]{4, 6, 7, 8, 11}, new CrashInfoHandler());
    }

    public void trackEvent(Context context, String eventName) {
        plugin.trackEvent(context, eventName);
    }

    public void logEvent(Context context, String eventName) {
        trackEvent(context, eventName);
    }

    public void onEvent(Context context, String eventName) {
        trackEvent(context, eventName);
    }

    public void track(Context context, String eventName) {
        trackEvent(context, eventName);
    }

    public void reportError(Context context, String error) {
        // No title is sent: the plugin receives null in its place, as reportException does below.
        plugin.reportError(context, null, error);
    }

    public void reportException(Context context, Throwable e) {
        plugin.reportException(context, null, e);
    }

    public void postErrorReport(Context context, String title, String error, boolean isDebugable, OnLoadDataCallback callback) {
        plugin.postErrorReport(context, title, error, isDebugable, callback);
    }

    public void onCreate(Activity activity) {
        plugin.onActivityCreated(activity);
    }

    public void onStart(Activity activity) {
        // Start is reported as trackActivity, while every other lifecycle call goes to the
        // plugin's matching onActivity method.
        plugin.trackActivity(activity);
    }

    public void onResume(Activity activity) {
        plugin.onActivityResumed(activity);
    }

    public void onPause(Activity activity) {
        plugin.onActivityPaused(activity);
    }

    public void onStop(Activity activity) {
        plugin.onActivityStopped(activity);
    }

    public void onDestroy(Activity activity) {
        plugin.onActivityDestroyed(activity);
    }
}
