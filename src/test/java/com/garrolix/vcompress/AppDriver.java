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

import unnamed.PrefsCache;

/** Test helper: starts the backend replacement and drives the app the way Android does. */
public final class AppDriver {
    public static BackendServer server;

    /** Starts the backend replacement once and points the app's own api_url setting at it. */
    public static BackendServer startBackend() {
        if (server == null) {
            server = new BackendServer();
            server.start();
        }
        PrefsCache.getInstance(RuntimeEnvironment.getApplication()).putString("api_url", server.getUrl());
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

    /** The manifest's LAUNCHER activity, started until it opens the next screen, which is returned. */
    public static Activity launchToMain() throws ClassNotFoundException {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(cls, launch).setup();
        return startNext(20000);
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
