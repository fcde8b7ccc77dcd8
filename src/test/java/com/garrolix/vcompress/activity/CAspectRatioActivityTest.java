/*
 * Opens the aspect-ratio screen on a generated 320x180 video, checks the 4:3 button and starts it,
 * then checks that the output frame was padded rather than scaled and that the audio was kept.
 */
package com.garrolix.vcompress.activity;

import static org.junit.Assert.assertEquals;

import android.widget.RadioButton;

import com.garrolix.vcompress.AppDriver;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.FileInfo;
import unnamed.MediaHelper;
import unnamed.RecordItem;
import unnamed.ResIds;

@RunWith(RobolectricTestRunner.class)
public class CAspectRatioActivityTest {

    @Test
    public void padsTheFrameToTheCheckedRatio() throws Exception {
        CAspectRatioActivity screen = Tools.open(CAspectRatioActivity.class, Tools.video("wide.mp4", "320x180", 1, true));
        // The ratio buttons act on the probed size, so the test clicks only once the media info
        // and the width are known.
        AppDriver.waitUntil(() -> screen.mediaInfo != null && screen.videoWidth > 0, 20000);
        // Buttons are matched by their label, not their position, so a reordered ratio list does
        // not break the test.
        for (int i = 0; i < screen.ratioGroup.getChildCount(); i++) {
            RadioButton button = (RadioButton) screen.ratioGroup.getChildAt(i);
            if ("4:3".contentEquals(button.getText())) button.performClick();
        }
        screen.findViewById(ResIds.START_BUTTON).performClick();

        RecordItem record = Tools.awaitRecords(6, 1).get(0);
        FileInfo out = MediaHelper.loadFileInfo(record.getFile().getAbsolutePath());
        // 320x180 padded to 4:3: the width stays, the height grows to 240.
        assertEquals(320, out.getVideoStreams().get(0).getWidth());
        assertEquals(240, out.getVideoStreams().get(0).getHeight());
        assertEquals(1, out.getAudioStreams().size());
    }
}
