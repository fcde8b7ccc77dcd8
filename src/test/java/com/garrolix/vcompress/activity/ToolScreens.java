package com.garrolix.vcompress.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.garrolix.vcompress.AppDriver;
import com.garrolix.vcompress.CApp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.Robolectric;

import unnamed.AccountManager;
import unnamed.RecordDao;
import unnamed.RecordItem;

/** Test helper for the tool screens: media made with ffmpeg, screens opened as their callers do. */
final class ToolScreens {

    private ToolScreens() {
    }

    /** Runs a command line tool and returns its output; it must exit with 0. */
    static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    /** A 2 s, 160x120, 10 fps video with a sine tone. */
    static File makeVideo(File dir) throws Exception {
        File f = new File(dir, "clip.mp4");
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=duration=2:size=160x120:rate=10",
                "-f", "lavfi", "-i", "sine=duration=2", "-shortest", f.getPath());
        return f;
    }

    /**
     * Passes the start-up gates as the user does (welcome flow: config, anonymous login, main
     * screen), then opens the screen with "KVFP" as the main screen's file pick does.
     */
    static <T extends Activity> T open(Class<T> cls, File file) throws Exception {
        AppDriver.startBackend();
        AppDriver.launchToMain();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        intent.putExtra("KVFP", file.getAbsolutePath());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Daily sign-in (points) or a redeem code (VIP), then the profile fetch, as the account center does. */
    static void signIn(String redeemCode) {
        CApp app = (CApp) RuntimeEnvironment.getApplication();
        AtomicBoolean done = new AtomicBoolean();
        if (redeemCode == null) {
            AccountManager.getInstance().signIn(app, (ok, data) -> done.set(true));
        } else {
            AccountManager.getInstance().redeemCode(app, redeemCode, (ok, data, status) -> done.set(true));
        }
        AppDriver.waitUntil(done::get, 10000);
        done.set(false);
        AccountManager.getInstance().fetchAccountInfo(app, (ok, data) -> done.set(true));
        AppDriver.waitUntil(done::get, 10000);
    }

    /** Records of that type in the app database, once there are count of them; each file exists. */
    static List<RecordItem> waitForRecords(int type, int count) {
        RecordDao dao = new RecordDao(((CApp) RuntimeEnvironment.getApplication()).getDatabase());
        AppDriver.waitUntil(() -> dao.list(type).size() >= count, 60000);
        List<RecordItem> records = dao.list(type);
        for (RecordItem r : records) {
            assertTrue(r.getFile() + " saved", r.getFile().isFile());
        }
        return records;
    }
}
