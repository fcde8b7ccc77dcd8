package com.garrolix.vcompress.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garrolix.vcompress.CApp;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.garrolix.vcompress.AppDriver;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import unnamed.RecordDao;
import unnamed.RecordItem;
import unnamed.RecordListEntry;
import unnamed.ViewIds;

/** What the tool screen tests share: test media made with ffmpeg, starting a screen, waiting, reading results. */
final class Tools {
    static final int W = 160, H = 120;

    /** A 2 s 160x120 clip with a tone, made now. */
    static File video() throws Exception {
        File f = new File(Files.createTempDirectory("tool").toFile(), "clip.mp4");
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=duration=2:size=" + W + "x" + H + ":rate=10",
                "-f", "lavfi", "-i", "sine=duration=2", "-shortest", "-pix_fmt", "yuv420p", f.getPath());
        return f;
    }

    static byte[] run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        byte[] out;
        try (InputStream in = p.getInputStream()) {
            out = in.readAllBytes();
        }
        assertEquals(0, p.waitFor());
        return out;
    }

    static <T extends Activity> T open(Class<T> cls, String extra, String path) throws Exception {
        ScreenRuns.startApp(); // config and login gates passed as a user would, through the welcome flow
        ToolScreens.signIn(null); // the tools cost points: the user signs in for the day first
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        intent.putExtra(extra, path);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static void waitUntil(BooleanSupplier condition) {
        AppDriver.waitUntil(condition, 60000);
    }

    static List<RecordItem> records(int type) {
        return new RecordDao(((CApp) RuntimeEnvironment.getApplication()).getDatabase()).list(type);
    }

    /** Waits for n records of the tool's type and returns them; each points at an existing file. */
    static List<RecordItem> awaitRecords(int type, int n) {
        try {
            waitUntil(() -> records(type).size() >= n);
        } catch (AssertionError e) { // says what the screen showed instead
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            TextView m = d == null ? null : d.findViewById(android.R.id.message);
            throw new AssertionError("no record; dialog: " + (m == null ? null : m.getText()) + ", toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<RecordItem> list = records(type);
        for (RecordItem r : list) {
            if (!r.getFile().isFile()) throw new AssertionError("missing " + r.getFile());
        }
        return list;
    }

    /** The record shows in the local records screen. */
    static void assertListed(RecordItem record) {
        CRecordActivity screen = Robolectric.buildActivity(CRecordActivity.class).setup().get();
        waitUntil(() -> {
            for (Object o : screen.adapter.getItems()) {
                if (o instanceof RecordListEntry && record.getFile().equals(((RecordListEntry) o).getFile())) return true;
            }
            return false;
        });
    }

    static JSONObject probe(File f) throws Exception {
        return JSON.parseObject(new String(run("ffprobe", "-v", "error", "-print_format", "json", "-show_format", "-show_streams", f.getPath()), StandardCharsets.UTF_8));
    }

    static double duration(File f) throws Exception {
        return probe(f).getJSONObject("format").getDoubleValue("duration");
    }

    /** The frame at the given second as 8-bit gray, W x H. */
    static byte[] frame(File f, double at) throws Exception {
        return run("ffmpeg", "-v", "error", "-ss", String.valueOf(at), "-i", f.getPath(), "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "gray", "-");
    }

    /** Mean absolute difference of two gray frames, optionally with the second mirrored left to right. */
    static double diff(byte[] a, byte[] b, boolean mirror) {
        long sum = 0;
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                sum += Math.abs((a[y * W + x] & 255) - (b[y * W + (mirror ? W - 1 - x : x)] & 255));
            }
        }
        return sum / (double) (W * H);
    }

    /** The message of the screen's latest toast. */
    static String lastToast() {
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(ViewIds.tv_message)).getText().toString();
    }
}
