/*
 * Checks the audio-video sync screen. An offset is picked from the list dialog opened by the
 * offset text, and the job is started. ffprobe then reports each stream's start time in the saved
 * file. The video stream must come first at zero, and the audio must be shifted by the picked half
 * second.
 */
package com.garrolix.vcompress.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.garrolix.vcompress.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.RecordItem;
import unnamed.ResIds;

@RunWith(RobolectricTestRunner.class)
public class CSyncActivityTest {

    @Test
    public void delaysTheAudioByThePickedOffset() throws Exception {
        CSyncActivity screen = Tools.open(CSyncActivity.class, Tools.video());
        // Both the probe result and a laid-out width are needed before the offset text is clicked;
        // the wait gives up after 20 s.
        AppDriver.waitUntil(() -> screen.mediaInfo != null && screen.videoWidth > 0, 20000);
        screen.findViewById(ResIds.OFFSET_TEXT).performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 55 of -5.0 .. +5.0 in 0.1 s steps is +0.5 s.
        list.performItemClick(null, 55, 55);
        assertEquals("+0.5", screen.getOffsetText());
        screen.findViewById(ResIds.START_BUTTON).performClick();

        RecordItem record = Tools.awaitRecords(21, 1).get(0);
        // ffprobe prints one csv line per stream, codec type then start time, such as
        // "video,0.000000" and then "audio,0.500000"; splitting on whitespace gives one entry per
        // stream.
        String[] starts = Tools.text("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,start_time",
                "-of", "csv=p=0", record.getFile().getPath()).trim().split("\\s+");
        assertEquals("video,0.000000", starts[0]);
        double audioStart = Double.parseDouble(starts[1].substring("audio,".length()));
        // The window leaves 0.1 s either side of the +0.5 s offset.
        assertTrue("audio starts at " + audioStart, audioStart > 0.4 && audioStart < 0.6);
    }
}
