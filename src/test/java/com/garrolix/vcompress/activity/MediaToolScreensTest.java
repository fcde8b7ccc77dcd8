/*
 * Tests five media tools, each end to end on inputs that ffmpeg generates in the cache folder
 * "in". Each test opens a tool screen with Robolectric and hands it picked paths the way the file
 * picker would, waiting after each pick until the screen has loaded them. It then taps start and
 * waits for the tool's entry in the record database. Finally it inspects the output file: duration
 * and size through MediaHelper, sound level through ffmpeg's volumedetect filter, and a frame as
 * an image. Every helper that makes or measures media goes through ffmpeg(), which fails the test
 * on a non-zero exit.
 */
package com.garrolix.vcompress.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.garrolix.vcompress.AppDriver;
import com.garrolix.vcompress.CApp;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.FileInfo;
import unnamed.MediaHelper;
import unnamed.RecordDao;
import unnamed.RecordItem;

/** Concatenate, video mix, audio mix, video album and subtitles, each on media made here. */
@RunWith(RobolectricTestRunner.class)
public class MediaToolScreensTest {
    /**
     * Application under test; the record database and the cache folder are reached through it.
     */
    private CApp app;
    /**
     * Folder where the media helpers write; ffmpeg's -y lets each run overwrite files left by an
     * earlier test.
     */
    private File dir;

    /**
     * Runs before each test. The backend has to be up before the launch, because the launch
     * fetches config and the account from it.
     */
    @Before
    public void start() throws Exception {
        app = (CApp) RuntimeEnvironment.getApplication();
        dir = new File(app.getCacheDir(), "in");
        dir.mkdirs();
        // Config and the anonymous account come from the welcome flow against the backend replacement.
        AppDriver.startBackend();
        AppDriver.launchToMain();
        Tools.signIn(null); // the tools cost points: the user signs in for the day first
    }

    @Test
    public void concatenationJoinsPickedVideosInOrder() throws Exception {
        // Two sources that differ in size, frame rate and sound. Only a has audio, and -shortest
        // trims its endless sine to the 2 s picture.
        String a = video("a.mp4", "testsrc=duration=2:size=160x120:rate=10", "sine=duration=2");
        String b = video("b.mp4", "testsrc2=duration=1:size=320x180:rate=15", null);
        CConcatenationActivity act = open(CConcatenationActivity.class, null);
        // Hands the screen both paths in picking order. The screen loads them asynchronously, so
        // start is tapped only once both are listed.
        act.onFilePickResult(true, new String[]{a, b});
        AppDriver.waitUntil(() -> act.files.size() == 2, 20000);
        act.startButton.performClick();

        // The assertions expect the durations to add up (2 s + 1 s = 3 s) and the output to keep
        // the first clip's 160 px width and a single audio track, even though b has none.
        FileInfo out = MediaHelper.loadFileInfo(record(12).getAbsolutePath());
        assertEquals(3.0, out.getDuration(), 0.2);
        assertEquals(160, out.getVideoStreams().get(0).getWidth());
        assertEquals(1, out.getAudioStreams().size());
    }

    @Test
    public void videoMergePutsBothVideosSideBySide() throws Exception {
        // Both clips are 160x120, so a side-by-side result is 160 + 160 = 320 wide and 120 high.
        String a = video("a.mp4", "testsrc=duration=3:size=160x120:rate=10", "sine=duration=3");
        String b = video("b.mp4", "testsrc2=duration=2:size=160x120:rate=10", null);
        // The first video comes in through the intent. The pick is given only after the screen has
        // probed it and laid out its preview.
        CVideoMergeActivity act = open(CVideoMergeActivity.class, a);
        AppDriver.waitUntil(() -> act.mediaInfo != null && act.viewWidth > 0, 20000);
        act.onFilePickResult(true, new String[]{b});
        AppDriver.waitUntil(() -> act.secondPath != null, 20000);
        act.startButton.performClick();

        FileInfo out = MediaHelper.loadFileInfo(record(19).getAbsolutePath());
        assertEquals(320, out.getVideoStreams().get(0).getWidth());
        assertEquals(120, out.getVideoStreams().get(0).getHeight());
        assertEquals(2.0, out.getDuration(), 0.05); // the first video's sound ends with the shorter second
        assertEquals(1, out.getAudioStreams().size());
    }

    @Test
    public void audioMixMixesPickedAudioIntoTheSound() throws Exception {
        // anullsrc has no end; -shortest inside video() cuts the silent track to the 2 s picture.
        String v = video("silent.mp4", "testsrc=duration=2:size=160x120:rate=10", "anullsrc=r=44100:cl=mono");
        String wav = new File(dir, "tone.wav").getAbsolutePath();
        // The tone lasts 3 s, longer than the video, so the 2.0 s expectation below means the mix
        // keeps the video's length.
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=1000:duration=3", wav);
        CAudioMixActivity act = open(CAudioMixActivity.class, v);
        AppDriver.waitUntil(() -> act.mediaInfo != null && act.viewWidth > 0, 20000);
        act.onFilePickResult(true, new String[]{wav});
        AppDriver.waitUntil(() -> act.secondPath != null, 20000);
        act.startButton.performClick();

        File out = record(18);
        FileInfo fi = MediaHelper.loadFileInfo(out.getAbsolutePath());
        assertEquals(1, fi.getAudioStreams().size());
        assertEquals(2.0, fi.getDuration(), 0.2);
        // The source's sound is silent; the mixed track carries the tone.
        assertTrue(meanVolume(v) < -80);
        assertTrue(meanVolume(out.getAbsolutePath()) > -40);
    }

    @Test
    public void videoAlbumShowsEachImageForAFixedTime() throws Exception {
        // Three single-frame 100x80 PNGs in solid colours, one per name in colors.
        String[] images = new String[3];
        String[] colors = {"red", "green", "blue"};
        for (int i = 0; i < 3; i++) {
            images[i] = new File(dir, colors[i] + ".png").getAbsolutePath();
            ffmpeg("-f", "lavfi", "-i", "color=" + colors[i] + ":size=100x80", "-frames:v", "1", images[i]);
        }
        CVideoAlbumActivity act = open(CVideoAlbumActivity.class, null);
        act.onFilePickResult(true, images);
        AppDriver.waitUntil(() -> act.files.size() == 3, 20000);
        act.startButton.performClick();

        FileInfo out = MediaHelper.loadFileInfo(record(23).getAbsolutePath());
        // Expected duration is the image count times the screen's own per-image time. The width
        // must match the 100 px images.
        assertEquals(3 * CVideoAlbumActivity.IMAGE_SECONDS, out.getDuration(), 0.2);
        assertEquals(100, out.getVideoStreams().get(0).getWidth());
    }

    @Test
    public void subtitleIsBurntIntoThePicture() throws Exception {
        // A flat gray picture, so any pixel that changes between source and output comes from the
        // burnt-in text.
        String v = video("gray.mp4", "color=gray:size=320x240:rate=10:duration=2", "sine=duration=2");
        File srt = new File(dir, "lines.srt");
        try (FileWriter w = new FileWriter(srt)) {
            w.write("1\n00:00:00,000 --> 00:00:02,000\nHELLO SUBTITLE\n");
        }
        Tools.buyVip(); // subtitles are a VIP feature
        CSubtitleActivity act = open(CSubtitleActivity.class, v);
        AppDriver.waitUntil(() -> act.mediaInfo != null && act.viewWidth > 0, 20000);
        act.onFilePickResult(true, new String[]{srt.getAbsolutePath()});
        // No wait after the pick: the start tap follows it directly.
        act.startButton.performClick();

        File out = record(24);
        // Both frames are taken at 1 s, inside the subtitle's 0–2 s cue.
        BufferedImage before = frame(v);
        BufferedImage after = frame(out.getAbsolutePath());
        // The text sits in the bottom quarter; the top half is left as it was.
        assertTrue(changedPixels(before, after, 3 * before.getHeight() / 4, before.getHeight()) > 100);
        assertEquals(0, changedPixels(before, after, 0, before.getHeight() / 2));
    }

    /**
     * Starts the screen through create, start, resume and visible. When path is not null, it rides
     * in the "KVFP" extra, the way the tests above hand a tool its input video.
     */
    private <T extends Activity> T open(Class<T> cls, String path) {
        Intent intent = new Intent(app, cls);
        if (path != null) {
            intent.putExtra("KVFP", path);
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits for the record of the given type and returns its output file. */
    private File record(int type) {
        // Polls the database up to 60 s because the tool writes its record only when processing
        // ends. The first entry of that type is taken, so an earlier record of the same type would
        // be returned instead.
        RecordDao dao = new RecordDao(app.getDatabase());
        AppDriver.waitUntil(() -> !dao.list(type).isEmpty(), 60000);
        RecordItem item = dao.list(type).get(0);
        assertTrue(item.getFile().isFile());
        return item.getFile();
    }

    /**
     * Builds an ffmpeg command from lavfi sources. The picture filter string is input one, and the
     * optional sound is input two with -shortest, so the file ends with whichever input stops
     * first. The fixed yuv420p format keeps the encoder from picking a pixel format from the
     * source. Example: picture "testsrc=duration=2..." with sound "sine=duration=2" gives a 2 s
     * clip with one audio track.
     */
    private String video(String name, String picture, String sound) throws Exception {
        String path = new File(dir, name).getAbsolutePath();
        List<String> args = new ArrayList<>(Arrays.asList("-f", "lavfi", "-i", picture));
        if (sound != null) {
            args.addAll(Arrays.asList("-f", "lavfi", "-i", sound, "-shortest"));
        }
        args.addAll(Arrays.asList("-pix_fmt", "yuv420p", path));
        ffmpeg(args.toArray(new String[0]));
        return path;
    }

    /**
     * Input seeking to 1 s and writing one frame. The PNG is named after the video file plus
     * ".png" (gray.mp4 gives gray.mp4.png), so the source and output frames are separate files.
     */
    private BufferedImage frame(String video) throws Exception {
        File png = new File(dir, new File(video).getName() + ".png");
        ffmpeg("-ss", "1", "-i", video, "-frames:v", "1", png.getAbsolutePath());
        return ImageIO.read(png);
    }

    /**
     * Counts pixels in rows fromY up to toY, exclusive, whose summed absolute red, green and blue
     * difference exceeds 90. Both images must be at least a's width and toY rows in size, or
     * getRGB throws. Example: gray (128,128,128) against white text (255,255,255) gives 127 × 3 =
     * 381 and counts. An encoding wobble of 10 per channel gives 30 and does not.
     */
    private static int changedPixels(BufferedImage a, BufferedImage b, int fromY, int toY) {
        int n = 0;
        for (int y = fromY; y < toY; y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                int p = a.getRGB(x, y), q = b.getRGB(x, y);
                int d = Math.abs((p & 0xff) - (q & 0xff)) + Math.abs((p >> 8 & 0xff) - (q >> 8 & 0xff)) + Math.abs((p >> 16 & 0xff) - (q >> 16 & 0xff));
                if (d > 90) {
                    n++;
                }
            }
        }
        return n;
    }

    private double meanVolume(String path) throws Exception {
        // volumedetect prints its statistics in ffmpeg's log and "-f null -" discards the decoded
        // output. The dB value is parsed from that log, and the test fails if the line is missing.
        Matcher m = Pattern.compile("mean_volume: (-?[0-9.]+) dB").matcher(ffmpeg("-i", path, "-af", "volumedetect", "-f", "null", "-"));
        assertTrue(m.find());
        return Double.parseDouble(m.group(1));
    }

    private static String ffmpeg(String... args) throws Exception {
        // -nostdin keeps ffmpeg from reading the test's input, and -y overwrites without asking.
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-hide_banner", "-nostdin", "-y"));
        cmd.addAll(Arrays.asList(args));
        // stderr is merged into stdout because ffmpeg logs to stderr. Reading the stream to its
        // end before waitFor keeps a full pipe from stalling the process.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        StringBuilder log = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            String line;
            while ((line = r.readLine()) != null) {
                log.append(line).append('\n');
            }
        }
        // The log is the failure message, so a non-zero exit shows ffmpeg's output.
        assertEquals(log.toString(), 0, p.waitFor());
        return log.toString();
    }
}
