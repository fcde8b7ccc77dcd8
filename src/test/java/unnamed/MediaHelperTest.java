/*
 * Runs the app's ffmpeg command template "flip_script_4" from the scripts.json asset through
 * MediaHelper.processVideo on a clip made by the ffmpeg binary, then checks the output with
 * loadFileInfo and with mean luma measured by ffmpeg. StringUtils.format fills the template with
 * input path, filter and output path. Progress stands in for a screen's listener, keeping the last
 * reported time and the end result; wantToStop returns false, so the run is never asked to stop.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.garrolix.media.listeners.OnProcessingListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaHelperTest {

    /** Records what the engine reports to a screen's listener. */
    static class Progress implements OnProcessingListener {
        double last = -1;
        /**
         * Stays null until onProcessEnd runs.
         */
        Boolean ended;

        public void onProcessBegin(String cmd) {
        }

        public void onProcessUpdated(String cmd, double time) {
            last = time;
        }

        public void onProcessEnd(String cmd, boolean success, String log) {
            ended = success;
        }

        public boolean wantToStop(String cmd) {
            return false;
        }
    }

    static String script(String name) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("scripts.json")) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString(name);
        }
    }

    static void ffmpeg(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of("ffmpeg", "-v", "error", "-y"));
        cmd.addAll(List.of(args));
        // Only the exit code is checked, and it must be 0.
        assertEquals(0, new ProcessBuilder(cmd).redirectErrorStream(true).start().waitFor());
    }

    /** Mean luma of the first frame inside the crop (w:h:x:y). */
    static double luma(File f, String crop) throws Exception {
        // signalstats computes each frame's mean luma (YAVG); metadata=print writes it to stdout
        // as lavfi.signalstats.YAVG=value lines, while -f null throws the video away.
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-i", f.getPath(), "-frames:v", "1", "-vf",
                "crop=" + crop + ",signalstats,metadata=print:key=lavfi.signalstats.YAVG:file=-", "-f", "null", "-").start();
        String line, value = null;
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            while ((line = r.readLine()) != null) {
                // 23 is the length of the prefix "lavfi.signalstats.YAVG=", so only the number is
                // kept.
                if (line.startsWith("lavfi.signalstats.YAVG=")) value = line.substring(23);
            }
        }
        p.waitFor();
        return Double.parseDouble(value);
    }

    @Test
    public void flipTemplateRunsThroughProcessVideoAndMirrorsThePicture() throws Exception {
        File dir = Files.createTempDirectory("media").toFile();
        // Spaces in the paths check that the filled command keeps each path whole.
        File in = new File(dir, "in clip.mp4");
        File out = new File(dir, "out clip.mp4");
        ffmpeg("-f", "lavfi", "-i", "testsrc=duration=1:size=160x120:rate=10", "-f", "lavfi", "-i", "sine=duration=1",
                "-shortest", "-pix_fmt", "yuv420p", in.getPath());

        Progress progress = new Progress();
        String cmd = StringUtils.format(script("flip_script_4"), in.getAbsolutePath(), "hflip", out.getAbsolutePath());
        assertTrue(MediaHelper.processVideo(cmd, progress));
        assertTrue(progress.ended);
        // The last reported time reaches at least 0.9 of the 1 s clip.
        assertTrue(progress.last >= 0.9);

        FileInfo info = MediaHelper.loadFileInfo(out.getAbsolutePath());
        assertEquals(1.0, info.getDuration(), 0.1);
        assertEquals(160, info.getVideoStreams().get(0).getWidth());
        assertEquals(120, info.getVideoStreams().get(0).getHeight());
        assertEquals(1, info.getAudioStreams().size());
        // Mirrored: the left half of the output looks like the right half of the input.
        assertEquals(luma(in, "80:120:80:0"), luma(out, "80:120:0:0"), 4);
        assertTrue(Math.abs(luma(in, "80:120:0:0") - luma(out, "80:120:0:0")) > 4);
    }

    @Test
    public void missingInputFailsAndHasNoMediaInfo() throws Exception {
        File missing = new File(Files.createTempDirectory("media").toFile(), "none.mp4");
        Progress progress = new Progress();
        String cmd = StringUtils.format(script("flip_script_4"), missing.getAbsolutePath(), "vflip", missing.getAbsolutePath() + ".out.mp4");
        assertFalse(MediaHelper.processVideo(cmd, progress));
        // ended is false rather than null: the end is still reported, with success false.
        assertFalse(progress.ended);
        // A missing file yields null info rather than an exception.
        assertNull(MediaHelper.loadFileInfo(missing.getAbsolutePath()));
    }
}
