package com.garrolix.vcompress.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garrolix.libs.android.plugins.pay.activity.UnifyPayVipActivity;
import com.garrolix.server.Payments;
import com.garrolix.vcompress.AppDriver;
import com.garrolix.vcompress.CApp;
import com.garrolix.vcompress.services.ProccessService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import unnamed.AccountManager;
import unnamed.FileInfo;
import unnamed.MediaHelper;
import unnamed.PayManager;
import unnamed.PayOrder;
import unnamed.R2;
import unnamed.RecordDao;
import unnamed.RecordItem;
import unnamed.RecordListEntry;

/** What the tool screen tests share: the app started as a user starts it, test media made with ffmpeg, results read back. */
final class Tools {
    static final int W = 160, H = 120;

    /** Backend replacement, launcher and config as a user gets them, up to the main screen. */
    static CApp startApp() throws Exception {
        AppDriver.startBackend();
        AppDriver.launchToMain();
        return (CApp) RuntimeEnvironment.getApplication();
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

    /** VIP bought in the VIP screen; billing answers unpaid, so the test marks the order paid, then the profile is fetched. */
    static void buyVip() {
        CApp app = (CApp) RuntimeEnvironment.getApplication();
        waitUntil(() -> app.getConsent() != null);
        UnifyPayVipActivity screen = Robolectric.buildActivity(UnifyPayVipActivity.class).setup().get();
        waitUntil(() -> screen.selectedItem != null);
        screen.agreementCheckBox.setChecked(true);
        screen.payButton.performClick();
        waitUntil(() -> app.getString(R2.yfpy_unify_pay_vip_toast_pay_failed).equals(AppDriver.lastToast()));
        List<PayOrder> orders = new ArrayList<>();
        PayManager.getInstance().loadRecentOrders(app, app.getAppId(), app.getConsent().getId(), (ok, list) -> orders.addAll(list));
        waitUntil(() -> !orders.isEmpty());
        assertTrue(Payments.markPaid(AppDriver.server, orders.get(0).orderNo));
        AtomicBoolean done = new AtomicBoolean();
        AccountManager.getInstance().fetchAccountInfo(app, (ok, data) -> done.set(true));
        waitUntil(done::get);
    }

    /** A 2 s 160x120 clip with a tone, made now. */
    static File video() throws Exception {
        return video("clip.mp4", W + "x" + H, 2, true);
    }

    /** A short test video (testsrc, 10 fps) of the given size, with a sine audio track when asked. */
    static File video(String name, String size, double seconds, boolean audio) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error",
                "-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":size=" + size + ":rate=10"));
        if (audio) cmd.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=duration=" + seconds, "-shortest"));
        cmd.addAll(Arrays.asList("-pix_fmt", "yuv420p", file.getAbsolutePath()));
        run(cmd.toArray(new String[0]));
        return file;
    }

    /** Runs a command line tool and returns its output; it must exit with 0. */
    static byte[] run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        byte[] out;
        try (InputStream in = p.getInputStream()) {
            out = in.readAllBytes();
        }
        assertEquals(String.join(" ", cmd), 0, p.waitFor());
        return out;
    }

    static String text(String... cmd) throws Exception {
        return new String(run(cmd), StandardCharsets.UTF_8);
    }

    /**
     * Passes the start-up gates as the user does (welcome flow: config, anonymous login, main
     * screen, the day's sign-in for points), then opens the screen with the file as the main
     * screen's file pick does.
     */
    static <T extends Activity> T open(Class<T> cls, String extra, String path) throws Exception {
        startApp();
        signIn(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        intent.putExtra(extra, path);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static <T extends Activity> T open(Class<T> cls, File file) throws Exception {
        return open(cls, "KVFP", file.getAbsolutePath());
    }

    static void waitUntil(BooleanSupplier condition) {
        AppDriver.waitUntil(condition, 60000);
    }

    /** Runs the task service the app asked to start. */
    static void runStartedService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent == null) throw new AssertionError("no service started");
        Robolectric.buildService(ProccessService.class, intent).create().startCommand(0, 1);
    }

    static List<RecordItem> records(int type) {
        return new RecordDao(((CApp) RuntimeEnvironment.getApplication()).getDatabase()).list(type);
    }

    /** Waits for n records of the tool's type and returns them; each points at an existing file. */
    static List<RecordItem> awaitRecords(int type, int n) {
        try {
            waitUntil(() -> records(type).size() >= n);
        } catch (AssertionError e) { // says what the screen showed instead
            Dialog d = ShadowDialog.getLatestDialog();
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
        return JSON.parseObject(text("ffprobe", "-v", "error", "-print_format", "json", "-show_format", "-show_streams", f.getPath()));
    }

    static double duration(File f) throws Exception {
        return probe(f).getJSONObject("format").getDoubleValue("duration");
    }

    /** The container name ffprobe reports, e.g. "matroska,webm". */
    static String container(File file) throws Exception {
        return probe(file).getJSONObject("format").getString("format_name");
    }

    static FileInfo info(File file) {
        return MediaHelper.loadFileInfo(file.getAbsolutePath());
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
        return AppDriver.lastToast();
    }

    /** The gallery's copy of a video of that name, as MediaStore lists it, or null. */
    static File inGallery(String name) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.DATA}, MediaStore.MediaColumns.DISPLAY_NAME + " = ?", new String[]{name}, null)) {
            return c != null && c.moveToFirst() ? new File(c.getString(0)) : null;
        }
    }
}
