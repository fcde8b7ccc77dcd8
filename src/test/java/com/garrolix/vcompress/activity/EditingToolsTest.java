/*
 * Exercises the editing screens one by one. Each test opens a screen on a short ffmpeg clip, waits
 * for that screen's loaded state, sets options through its fields or views, starts the job and
 * waits for the records the tool saves. Outputs are then checked by probing them and by comparing
 * decoded frames with the input, using the helpers at the top and Tools. Two further tests cover a
 * refusal for missing points or VIP, and a missing input file.
 */
package com.garrolix.vcompress.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garrolix.libs.android.plugins.pay.activity.UnifyPayVipActivity;
import com.garrolix.vcompress.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.List;

import unnamed.ChecksumUtils;
import unnamed.CropRegion;
import unnamed.R2;
import unnamed.RecordItem;
import unnamed.StringRes;

/**
 * Each editing tool opened with a short clip made by ffmpeg, run from its start button, leaves an
 * output showing the operation and a record the records screen lists.
 */
@RunWith(RobolectricTestRunner.class)
public class EditingToolsTest {

    /**
     * Mean brightness of a frame, with each byte read as 0..255 through & 255 because Java bytes
     * are signed; an empty array gives NaN.
     */
    private static double mean(byte[] frame) {
        long sum = 0;
        for (byte b : frame) sum += b & 255;
        return sum / (double) frame.length;
    }

    /**
     * Returns the first stream that the probe JSON marks as codec_type video; a file without one
     * fails the test with an AssertionError instead of returning null.
     */
    private static JSONObject videoStream(File f) throws Exception {
        JSONArray streams = Tools.probe(f).getJSONArray("streams");
        for (int i = 0; i < streams.size(); i++) {
            if ("video".equals(streams.getJSONObject(i).getString("codec_type"))) return streams.getJSONObject(i);
        }
        throw new AssertionError("no video");
    }

    @Test
    public void flipMirrorsThePicture() throws Exception {
        File in = Tools.video();
        CFlipActivity screen = Tools.open(CFlipActivity.class, "KVFP", in.getPath());
        Tools.waitUntil(() -> screen.mediaInfo != null && screen.viewWidth > 0);
        screen.flipHorizontalCheck.setChecked(true);
        screen.startButton.performClick();

        RecordItem record = Tools.awaitRecords(7, 1).get(0);
        byte[] before = Tools.frame(in, 1), after = Tools.frame(record.getFile(), 1);
        // The output must be within 10 of the input when diff's flag is true, and more than 20
        // apart when it is false.
        assertTrue(Tools.diff(before, after, true) < 10);
        assertTrue(Tools.diff(before, after, false) > 20);
        Tools.assertListed(record);
    }

    @Test
    public void cropKeepsTheBoxOfTheCropper() throws Exception {
        CCropViewActivity screen = Tools.open(CCropViewActivity.class, "KVFP", Tools.video().getPath());
        Tools.waitUntil(() -> screen.cropper != null && screen.videoWidth > 0);
        // The test sets no crop, so the cropper's default box is the one applied.
        screen.startButton.performClick();

        RecordItem record = Tools.awaitRecords(5, 1).get(0);
        JSONObject v = videoStream(record.getFile());
        // The new box covers the middle half: 80x60 of 160x120.
        assertEquals(80, v.getIntValue("width"));
        assertEquals(60, v.getIntValue("height"));
        Tools.assertListed(record);
    }

    @Test
    public void cropOfAFileWithoutPictureSaysItIsNotValid() throws Exception {
        File tone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tone.mp4");
        Tools.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=duration=1", tone.getPath());
        CCropViewActivity screen = Tools.open(CCropViewActivity.class, "KVFP", tone.getPath());
        // For a file with no video stream the screen ends itself; once it is finishing, the last
        // toast must be the invalid-file text.
        Tools.waitUntil(screen::isFinishing);
        assertEquals(screen.getString(StringRes.MSG_INVALID_FILE), AppDriver.lastToast());
    }

    @Test
    public void clipKeepsTheChosenRange() throws Exception {
        CClipDurationActivity screen = Tools.open(CClipDurationActivity.class, "KVFP", Tools.video().getPath());
        Tools.waitUntil(() -> screen.clipInfo != null);
        // The range is written straight into the fields: 0.5..1.5 s of the 2 s clip.
        screen.startTime = 0.5;
        screen.endTime = 1.5;
        screen.cutButton.performClick();

        RecordItem record = Tools.awaitRecords(4, 1).get(0);
        // Keeping 0.5..1.5 s leaves 1.0 s, with 0.25 s slack.
        assertEquals(1.0, Tools.duration(record.getFile()), 0.25);
        Tools.assertListed(record);
    }

    @Test
    public void removingARangeWithoutAudioJoinsTheRestSilently() throws Exception {
        CClipDurationActivity screen = Tools.open(CClipDurationActivity.class, "KVFP", Tools.video().getPath());
        Tools.waitUntil(() -> screen.clipInfo != null);
        screen.startTime = 0.5;
        screen.endTime = 1.5;
        screen.keepAudioCheckBox.setChecked(false);
        // Removing 0.5..1.5 s of 2 s leaves 0..0.5 and 1.5..2, which join into 1.0 s.
        screen.removeButton.performClick();

        RecordItem record = Tools.awaitRecords(4, 1).get(0);
        assertEquals(1.0, Tools.duration(record.getFile()), 0.25);
        // With keep-audio off, the probe must list a single stream.
        assertEquals(1, Tools.probe(record.getFile()).getJSONArray("streams").size());
    }

    @Test
    public void splitByCountMakesTwoFiles() throws Exception {
        CSplitActivity screen = Tools.open(CSplitActivity.class, "KVFP", Tools.video().getPath());
        Tools.waitUntil(() -> screen.mediaProbe != null && screen.viewWidth > 0);
        screen.byCountRadio.setChecked(true);
        screen.valueInput.setText("2");
        screen.checkBox.setChecked(true); // exact cuts: the clip's only key frame is its first
        screen.startButton.performClick();

        List<RecordItem> records = Tools.awaitRecords(11, 2);
        assertEquals(2, records.size());
        // Two parts of the 2 s clip are 1 s each, with 0.35 s slack.
        for (RecordItem r : records) assertEquals(1.0, Tools.duration(r.getFile()), 0.35);
        Tools.assertListed(records.get(0));
    }

    @Test
    public void fastSplitByTimeCutsWithoutOverlap() throws Exception {
        CSplitActivity screen = Tools.open(CSplitActivity.class, "KVFP", Tools.video("five.mp4", Tools.W + "x" + Tools.H, 5, true).getPath());
        Tools.waitUntil(() -> screen.mediaProbe != null && screen.viewWidth > 0);
        screen.byTimeRadio.setChecked(true);
        screen.valueInput.setText("2");
        screen.startButton.performClick(); // "Keep in sync" stays off: the fast mode

        double total = 0;
        // A 5 s clip split every 2 s must give three records whose durations add back to 5 s.
        for (RecordItem r : Tools.awaitRecords(11, 3)) total += Tools.duration(r.getFile());
        assertEquals(5.0, total, 0.15); // 2 + 2 + 1 s, no frame twice
    }

    @Test
    public void splitByTimeTakesTenthsOfASecond() throws Exception {
        CSplitActivity screen = Tools.open(CSplitActivity.class, "KVFP", Tools.video("five.mp4", Tools.W + "x" + Tools.H, 5, true).getPath());
        Tools.waitUntil(() -> screen.mediaProbe != null && screen.viewWidth > 0);
        screen.byTimeRadio.setChecked(true);
        screen.valueInput.setText("2.5");
        screen.startButton.performClick();

        // A 2.5 s step over 5 s must give exactly two 2.5 s pieces, so the decimal part of the
        // input must be kept.
        for (RecordItem r : Tools.awaitRecords(11, 2)) assertEquals(2.5, Tools.duration(r.getFile()), 0.15);
    }

    @Test
    public void reverseStartsWithTheLastFrame() throws Exception {
        File in = Tools.video();
        CReverseActivity screen = Tools.open(CReverseActivity.class, "KVFP", in.getPath());
        Tools.waitUntil(() -> screen.mediaInfo != null && screen.viewWidth > 0);
        screen.startButton.performClick();

        RecordItem record = Tools.awaitRecords(10, 1).get(0);
        byte[] first = Tools.frame(record.getFile(), 0);
        // The output's first frame must be nearer the input's frame at 1.9 s than its frame at 0
        // s, so the end of the 2 s clip comes first.
        assertTrue(Tools.diff(first, Tools.frame(in, 1.9), false) < Tools.diff(first, Tools.frame(in, 0), false));
        Tools.assertListed(record);
    }

    @Test
    public void fadeInStartsBlack() throws Exception {
        File in = Tools.video();
        CFadeActivity screen = Tools.open(CFadeActivity.class, "KVFP", in.getPath());
        Tools.waitUntil(() -> screen.mediaInfo != null && screen.videoWidth > 0);
        screen.startSeconds = 1;
        screen.startButton.performClick();

        RecordItem record = Tools.awaitRecords(20, 1).get(0);
        // An output mean under 30 at 0 s, while the input's first frame is above 60, shows the
        // darkness comes from the fade and not from the clip.
        assertTrue(mean(Tools.frame(record.getFile(), 0)) < 30);
        assertTrue(mean(Tools.frame(in, 0)) > 60);
        Tools.assertListed(record);
    }

    @Test
    public void imageAdjustBrightens() throws Exception {
        File in = Tools.video();
        CImageAdjustActivity screen = Tools.open(CImageAdjustActivity.class, "KVFP", in.getPath());
        Tools.waitUntil(() -> screen.mediaInfo != null && screen.viewWidth > 0);
        screen.brightness = 0.3f;
        screen.runButton.performClick();

        RecordItem record = Tools.awaitRecords(28, 1).get(0);
        // With brightness set on the field, the output mean at 1 s must rise by more than 30 of
        // 255.
        assertTrue(mean(Tools.frame(record.getFile(), 1)) > mean(Tools.frame(in, 1)) + 30);
        Tools.assertListed(record);
    }

    @Test
    public void coverTakesTheCurrentFrameAndIsAttachedAsPicture() throws Exception {
        CVideoCoverActivity screen = Tools.open(CVideoCoverActivity.class, "KVFP", Tools.video().getPath());
        Tools.waitUntil(() -> { // the user watches the preview play
            // Each poll advances the main looper by 100 ms, so the playing preview can move
            // currentTime past 0.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return screen.currentTime > 0;
        });
        screen.pickButton.performClick();
        AppDriver.chooseItem(0); // "Current frame"
        // coverPath is set once the current frame has been taken, and only then is submit clicked.
        Tools.waitUntil(() -> screen.coverPath != null);
        screen.submitButton.performClick();

        RecordItem record = Tools.awaitRecords(25, 1).get(0);
        JSONArray streams = Tools.probe(record.getFile()).getJSONArray("streams");
        boolean attached = false;
        for (int i = 0; i < streams.size(); i++) {
            JSONObject d = streams.getJSONObject(i).getJSONObject("disposition");
            // Any stream with disposition attached_pic 1 counts; the null check skips streams with
            // no disposition object.
            attached |= d != null && d.getIntValue("attached_pic") == 1;
        }
        assertTrue(attached);
        Tools.assertListed(record);
    }

    @Test
    public void watermarkRemovalChangesTheArea() throws Exception {
        File in = Tools.video();
        CWatermarkRemoveActivity screen = Tools.open(CWatermarkRemoveActivity.class, "KVFP", in.getPath());
        Tools.waitUntil(() -> screen.mediaInfo != null && screen.surfaceWidth > 0);
        Tools.buyVip(); // removing a watermark is a VIP feature
        screen.addAreaButton.performClick();
        screen.startButton.performClick();

        RecordItem record = Tools.awaitRecords(3, 1).get(0);
        // The added area must change the frame at 1 s by a mean of more than 3.
        assertTrue(Tools.diff(Tools.frame(in, 1), Tools.frame(record.getFile(), 1), false) > 3);
        Tools.assertListed(record);
    }

    @Test
    public void mosaicPixelatesTheRegion() throws Exception {
        File in = Tools.video();
        CMosaicActivity screen = Tools.open(CMosaicActivity.class, "KVFP", in.getPath());
        Tools.waitUntil(() -> screen.videoInfo != null && screen.viewWidth > 0);
        // One click adds a region at its default place, which the start then renders.
        screen.addRegionButton.performClick();
        screen.startButton.performClick();

        RecordItem record = Tools.awaitRecords(17, 1).get(0);
        assertTrue(Tools.diff(Tools.frame(in, 1), Tools.frame(record.getFile(), 1), false) > 3);
        Tools.assertListed(record);
    }

    @Test
    public void mosaicRegionTypesBlurAndFadeThePicture() throws Exception {
        File in = Tools.video();
        Tools.startApp();
        Tools.signIn(null);
        Tools.buyVip(); // more than one region is for VIP users
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CMosaicActivity.class).putExtra("KVFP", in.getPath());
        CMosaicActivity screen = Robolectric.buildActivity(CMosaicActivity.class, intent).setup().get();
        Tools.waitUntil(() -> screen.videoInfo != null && screen.viewWidth > 0);
        // Types 1 and 2 are set in turn on the first and the second region, each through that
        // region's editor dialog.
        for (int type = 1; type <= 2; type++) {
            screen.addRegionButton.performClick();
            CropRegion region = screen.regions.get(type - 1);
            region.getLabelView().performClick(); // the region's editor
            AlertDialog editor = AppDriver.latestAlert();
            if (type == 2) AppDriver.find(editor.getWindow().getDecorView(), EditText.class).setText("1"); // fades from 1 s
            // The radio button at child index type is clicked, index 1 for the first region and
            // index 2 for the second.
            AppDriver.find(editor.getWindow().getDecorView(), RadioGroup.class).getChildAt(type).performClick();
            editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling the main looper lets the positive button's work finish before the region is
            // touched.
            shadowOf(Looper.getMainLooper()).idle();
            // The effects apply to the regions held (selected) on the preview.
            float x = region.getCropItem().getWidth() / 2f, y = region.getCropItem().getHeight() / 2f;
            // A down event at the centre of the region's crop item holds that region, so both
            // regions are selected when start is clicked.
            region.getCropItem().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        }
        screen.startButton.performClick();

        File out = Tools.awaitRecords(17, 1).get(0).getFile();
        byte[] before = Tools.frame(in, 0.5), after = Tools.frame(out, 0.5);
        long top = 0; // the rows above the regions' box: blurred, not pixelated
        // The first W*H/5 bytes are the top fifth of the rows; their mean change at 0.5 s must
        // exceed 5.
        for (int i = 0; i < Tools.W * Tools.H / 5; i++) top += Math.abs((before[i] & 255) - (after[i] & 255));
        assertTrue(top / (Tools.W * Tools.H / 5.0) > 5);
        // At 1.9 s, after the fade that starts at 1 s, the frame must be dark, with a mean under
        // 30.
        assertTrue(mean(Tools.frame(out, 1.9)) < 30);
    }

    @Test
    public void md5ChangeRewritesTheFile() throws Exception {
        File in = Tools.video();
        CMd5ChangeActivity screen = Tools.open(CMd5ChangeActivity.class, "KSFP", in.getPath());
        Tools.waitUntil(() -> screen.fileItems.size() == 1);
        screen.actionButton.performClick();

        RecordItem record = Tools.awaitRecords(27, 1).get(0);
        // The rewritten file's checksum must differ from the input's.
        assertNotEquals(ChecksumUtils.checksum(in), ChecksumUtils.checksum(record.getFile()));
        Tools.assertListed(record);
    }

    @Test
    public void newUserIsAskedForPointsAndForVipAndNothingRuns() throws Exception {
        Tools.startApp(); // anonymous user: no points, no VIP
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CReverseActivity.class).putExtra("KVFP", Tools.video().getPath());
        CReverseActivity reverse = Robolectric.buildActivity(CReverseActivity.class, intent).setup().get();
        Tools.waitUntil(() -> reverse.mediaInfo != null && reverse.viewWidth > 0);
        reverse.startButton.performClick();
        // Without points, the reverse screen must show the need-score alert with a cost of 3.
        assertEquals(reverse.getString(R2.feature_need_score, 3), message());

        intent.setClass(RuntimeEnvironment.getApplication(), CWatermarkRemoveActivity.class);
        CWatermarkRemoveActivity remove = Robolectric.buildActivity(CWatermarkRemoveActivity.class, intent).setup().get();
        Tools.waitUntil(() -> remove.mediaInfo != null && remove.surfaceWidth > 0);
        remove.addAreaButton.performClick();
        remove.startButton.performClick();
        assertEquals(remove.getString(R2.feature_need_vip), message());
        // Confirming the VIP alert must start UnifyPayVipActivity; idling the looper lets that
        // start be recorded before it is read.
        AppDriver.latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UnifyPayVipActivity.class.getName(), shadowOf(remove).getNextStartedActivity().getComponent().getClassName());
        // Neither refused tool may have saved a record.
        assertTrue(Tools.records(10).isEmpty() && Tools.records(3).isEmpty());
    }

    private static String message() {
        // Reads the message view of the latest alert dialog, which both refusals above are checked
        // against.
        return ((TextView) AppDriver.latestAlert().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void missingFileEndsWithTheScreensMessage() throws Exception {
        // The path points nowhere; with no wait, the screen must already have shown the not-found
        // toast and be finishing.
        CFlipActivity screen = Tools.open(CFlipActivity.class, "KVFP", "/nonexistent/clip.mp4");
        assertEquals(screen.getString(StringRes.file_not_found), Tools.lastToast());
        assertTrue(screen.isFinishing());
    }
}
