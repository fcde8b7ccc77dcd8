/*
 * Checks the tempo screen at double speed. ffmpeg builds a 4 s 160x120 black clip with a sine tone
 * and one white flash, and the speed dialog's slider is set to 150 and confirmed. The saved output
 * is then probed. Its duration must halve and its audio stream must stay. The flash must land at
 * half its old time, which shows the picture was sped up together with the sound.
 */
package com.garrolix.vcompress.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.garrolix.vcompress.AppDriver;
import com.garrolix.vcompress.CApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import unnamed.FileInfo;
import unnamed.ResIds;
import unnamed.SeekBarDialog;

@RunWith(RobolectricTestRunner.class)
public class CTempoActivityTest {

    @Test
    public void doubleSpeedHalvesDurationAndKeepsThePictureWithTheSound() throws Exception {
        CApp app = Tools.startApp();
        File in = new File(app.getCacheDir(), "flash.mp4"); // black, a white frame at 2.0 s
        // The white box is drawn only while t is between 2 and 2.05 s, so at 10 fps only the frame
        // at 2.0 s is white; the next frame, at 2.1 s, is already black.
        Tools.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "color=black:size=160x120:rate=10:duration=4,drawbox=color=white:t=fill:enable='between(t,2,2.05)'",
                "-f", "lavfi", "-i", "sine=duration=4", "-pix_fmt", "yuv420p", in.getPath());
        Intent intent = new Intent(app, CTempoActivity.class).putExtra("KVFP", in.getAbsolutePath());
        CTempoActivity screen = Robolectric.buildActivity(CTempoActivity.class, intent).setup().get();
        AppDriver.waitUntil(() -> screen.mediaInfo != null, 10000);

        // speed dialog: slider to its end (2.0x), confirm
        screen.findViewById(ResIds.tv_speed).performClick();
        SeekBarDialog dialog = (SeekBarDialog) ShadowDialog.getLatestDialog();
        // The next assertion reads progress 150 back as a speed of exactly 2.0.
        dialog.setProgress(150);
        dialog.confirmButton.performClick();
        assertEquals(2.0, screen.speed, 1e-9);

        screen.findViewById(ResIds.btn_start).performClick();
        AppDriver.waitUntil(() -> !Tools.records(9).isEmpty(), 30000);

        File file = Tools.records(9).get(0).getFile();
        FileInfo out = Tools.info(file);
        // 4 s at 2x gives 2 s, with 0.1 s slack.
        assertEquals(2.0, out.getDuration(), 0.1);
        assertEquals(1, out.getAudioStreams().size());
        long light = 0; // the flash shows at 1.0 s, where the sound of 2.0 s now is
        for (byte b : Tools.frame(file, 1.0)) light += b & 255;
        // Each byte is summed as 0..255, so a total above 200 per pixel over W*H bytes means the
        // frame at 1.0 s is the white flash, not the black background.
        assertTrue(light > 200L * Tools.W * Tools.H);
    }
}
