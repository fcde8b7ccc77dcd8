/*
 * Checks the application object under Robolectric: start-up loads the bundled config's format list
 * into the database and fills the codec-to-encoder maps, applyConfig replaces both, initialize
 * reads the channel settings and opens the plugin database, and an uncaught exception is written
 * to preferences before the handler that was the default before initialize gets it. Robolectric
 * builds a fresh application for each test, so the config replaced in one test does not reach the
 * next.
 */
package com.garrolix.vcompress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garrolix.vcompress.entity.Format;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseApp;
import unnamed.FormatDao;
import unnamed.PrefsCache;

@RunWith(RobolectricTestRunner.class)
public class CAppTest {

    @Test
    public void startLoadsFormatConfigIntoDatabaseAndCodecMaps() {
        CApp app = (CApp) RuntimeEnvironment.getApplication();
        // The static getter must return the very object Android created, or code that reaches the
        // app through it would see different state.
        assertTrue(CApp.getInstance() == app);

        List<String> stored = new ArrayList<>();
        // Each row is keyed as muxer plus extension, so a row with the right muxer but the wrong
        // extension fails the contains checks below.
        for (Format f : new FormatDao(app.getDatabase()).queryAll()) {
            stored.add(f.format + "." + f.ext);
        }
        assertTrue(stored.contains("mp4.mp4"));
        assertTrue(stored.contains("matroska.mkv"));
        // One row per configured format: a duplicate or a dropped entry changes this count.
        assertEquals(app.config.getJSONArray("formats").size(), stored.size());

        // getCodecName maps a codec name to its encoder and nameToFormat maps the encoder back;
        // the empty name has no entry and gives null.
        assertEquals("libx264", app.getCodecName("h264"));
        assertEquals("h264", app.nameToFormat.get("libx264"));
        assertNull(app.getCodecName(""));
    }

    @Test
    public void applyingConfigAgainReplacesFormatsAndMaps() {
        CApp app = (CApp) RuntimeEnvironment.getApplication();
        // The replacement config has a single mp4 format whose extension differs from the bundled
        // one, empty codec and rate lists, and no mcodecs key at all.
        JSONObject cfg = JSON.parseObject("{formats:[{name:'MP4',format:'mp4',ext:'m4v'}],vcodecs:[],acodecs:[],sample_rates:[]}");
        app.applyConfig(cfg);

        Format mp4 = null;
        for (Format f : new FormatDao(app.getDatabase()).queryAll()) {
            if ("mp4".equals(f.format)) {
                // mp4 is in both the bundled and the new config, so finding it twice would mean
                // the new row was inserted beside the old one instead of updating it.
                assertNull("one row per muxer", mp4);
                mp4 = f;
            }
        }
        // The extension now comes from the new config, m4v instead of the bundled mp4.
        assertEquals("m4v", mp4.ext);
        // Without mcodecs both maps are emptied.
        assertNull(app.getCodecName("h264"));
        assertTrue(app.nameToFormat.isEmpty());
    }

    @Test
    public void initializeReadsChannelConfigAndOpensPluginDatabase() {
        CApp app = (CApp) RuntimeEnvironment.getApplication();
        assertTrue(app.initialize());
        // Both values are read by initialize from the channel config.
        assertEquals(116000, app.getChannelId());
        assertEquals("default", app.getChannel());
        assertNotNull(app.getDbHelper());
        // A newly opened plugin database has no last check time yet, so it reads 0.
        assertEquals(0L, app.getDbHelper().queryLastCheckTime());
    }

    @Test
    public void crashIsStoredBeforeThePlatformHandlerEndsTheProcess() {
        CApp app = (CApp) RuntimeEnvironment.getApplication();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        String[] stored = new String[1];
        // the platform's handler ends the process: what it finds stored is what the next start uploads
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> stored[0] = PrefsCache.getInstance(app).getString("PLG_LAST_JAVA_CRASH_INFO", null));
        AppDriver.startBackend(); // the tracker posts to it
        // The config is loaded before the site id is put, so the put lands in the loaded config
        // and initialize sees both.
        app.loadConfigFile();
        ((BaseApp) app).config.put("matomo_app_id", "1"); // the tracker's site id
        try {
            assertTrue(app.initialize());
            // initialize wraps the default handler, so calling the current default runs the app's
            // handler, which must store the crash before passing on to the lambda set above.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        } finally {
            // The earlier handler is restored even when an assertion fails, so later tests do not
            // inherit the wrapper.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertNotNull(stored[0]);
        // The stored text holds the exception's class and message as its string form prints them.
        assertTrue(stored[0], stored[0].contains("java.lang.IllegalStateException: boom"));
    }
}
