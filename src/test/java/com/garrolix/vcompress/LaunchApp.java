package com.garrolix.vcompress;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The start command: backend replacement, Application, launcher, then the main screen's texts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp") // tall enough for every tile, as a user sees them by scrolling
public class LaunchApp {
    @Test
    public void start() throws Exception {
        AppDriver.startBackend();
        Activity main = AppDriver.launchToMain();
        System.out.println("Application: " + main.getApplication().getClass().getName());
        System.out.println("Screen: " + main.getClass().getName());
        for (String text : AppDriver.visibleTexts(main.getWindow().getDecorView())) System.out.println(text);
    }
}
