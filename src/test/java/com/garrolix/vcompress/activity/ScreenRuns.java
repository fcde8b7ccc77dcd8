package com.garrolix.vcompress.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.garrolix.vcompress.AppDriver;
import com.garrolix.vcompress.CApp;
import com.garrolix.vcompress.services.ProccessService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.FileInfo;
import unnamed.MediaHelper;
import unnamed.RecordDao;
import unnamed.RecordItem;

/** Test helper of the tool screen tests: the app started as a user starts it, media made with ffmpeg. */
final class ScreenRuns {

    /** Backend replacement, launcher and config as a user gets them, up to the main screen. */
    static CApp startApp() throws Exception {
        AppDriver.startBackend();
        AppDriver.launchToMain();
        return (CApp) RuntimeEnvironment.getApplication();
    }

    /** A short test video (testsrc, 10 fps) of the given size, with a sine audio track when asked. */
    static File video(String name, String size, double seconds, boolean audio) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error",
                "-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":size=" + size + ":rate=10"));
        if (audio) cmd.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=duration=" + seconds, "-shortest"));
        cmd.addAll(Arrays.asList("-pix_fmt", "yuv420p", file.getAbsolutePath()));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        if (p.waitFor() != 0 || !file.isFile()) throw new AssertionError("ffmpeg could not make " + name);
        return file;
    }

    /** The next screen of that class the app started (earlier starts, e.g. the file picker, skipped), started as Android would. */
    static <T extends Activity> T startNext(Class<T> cls) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && !cls.getName().equals(next.getComponent().getClassName()));
        if (next == null) throw new AssertionError(cls.getSimpleName() + " not started");
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** Runs the task service the app asked to start. */
    static void runStartedService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent == null) throw new AssertionError("no service started");
        Robolectric.buildService(ProccessService.class, intent).create().startCommand(0, 1);
    }

    static List<RecordItem> records(int type) {
        CApp app = (CApp) RuntimeEnvironment.getApplication();
        return new RecordDao(app.getDatabase()).list(type);
    }

    /** The container name ffprobe reports, e.g. "matroska,webm". */
    static String container(File file) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=format_name",
                "-of", "default=nw=1:nk=1", file.getAbsolutePath()).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        p.waitFor();
        return out;
    }

    static FileInfo info(File file) {
        return MediaHelper.loadFileInfo(file.getAbsolutePath());
    }
}
