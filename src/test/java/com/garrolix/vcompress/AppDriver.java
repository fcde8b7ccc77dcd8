package com.garrolix.vcompress;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.garrolix.server.BackendServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.PrefsCache;
import unnamed.ViewIds;

/** Test helper: starts the backend replacement and drives the app the way Android does. */
public final class AppDriver {
    public static BackendServer server;

    /** Starts the backend replacement once and points the app's api_url and tracking_url settings at it. */
    public static BackendServer startBackend() {
        if (server == null) {
            server = new BackendServer();
            server.start();
        }
        PrefsCache.getInstance(RuntimeEnvironment.getApplication()).putString("api_url", server.getUrl());
        PrefsCache.getInstance(RuntimeEnvironment.getApplication()).putString("tracking_url", server.getUrl() + "/matomo.php");
        return server;
    }

    /** Runs the main looper until the condition holds; background work gets real time meanwhile. */
    public static void waitUntil(BooleanSupplier condition, long timeoutMs) {
        // Counted in steps: the app's packages are instrumented, so their clock stands still.
        for (long waited = 0; !condition.getAsBoolean(); waited += 20) {
            if (waited > timeoutMs) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the next activity the app asked for, as Android would, and returns it. */
    public static Activity startNext(long timeoutMs) throws ClassNotFoundException {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, timeoutMs);
        Class<? extends Activity> cls = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, next[0]).setup().get();
    }

    /** The next activity of that class the app asked for (others skipped), started as Android would. */
    public static <T extends Activity> T startNext(Class<T> cls, long timeoutMs) {
        Intent[] next = new Intent[1];
        waitUntil(() -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (cls.getName().equals(i.getComponent().getClassName())) {
                    next[0] = i;
                    return true;
                }
            }
            return false;
        }, timeoutMs);
        return Robolectric.buildActivity(cls, next[0]).setup().get();
    }

    /** The manifest's LAUNCHER activity, started until it opens the next screen, which is returned. */
    public static Activity launchToMain() throws ClassNotFoundException {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(cls, launch).setup();
        return startNext(20000);
    }

    /** The latest dialog, once the main looper has run, as the app's AlertDialog. */
    public static AlertDialog latestAlert() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the item at that index of the latest dialog's list. */
    public static void chooseItem(int index) {
        latestAlert().getListView().performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of that type in the tree, depth first, or null. */
    public static <V extends View> V find(View view, Class<V> cls) {
        if (cls.isInstance(view)) return cls.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The message of the latest toast (the app's toasts show it in their own layout), or null. */
    public static String lastToast() {
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(ViewIds.tv_message)).getText().toString();
    }

    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts.addAll(visibleTexts(group.getChildAt(i)));
        }
        return texts;
    }
}
