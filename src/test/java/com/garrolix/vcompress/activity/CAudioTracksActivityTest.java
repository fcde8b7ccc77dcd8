/*
 * Opens the audio-tracks screen on the default test video, waits for its one track, extracts it,
 * and checks that the record of kind 15 is an .mka file with one audio stream, no video and more
 * than 1.5 s of length.
 */
package com.garrolix.vcompress.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garrolix.vcompress.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.FileInfo;
import unnamed.MediaHelper;
import unnamed.RecordItem;
import unnamed.ResIds;

@RunWith(RobolectricTestRunner.class)
public class CAudioTracksActivityTest {

    @Test
    public void extractsTheCheckedTrackIntoAnAudioOnlyFile() throws Exception {
        CAudioTracksActivity screen = Tools.open(CAudioTracksActivity.class, Tools.video());
        // The extract button is pressed only once the probe has filled the list with exactly one
        // track.
        AppDriver.waitUntil(() -> screen.trackList.getChildCount() == 1, 20000);
        screen.findViewById(ResIds.EXTRACT_BUTTON).performClick();

        RecordItem record = Tools.awaitRecords(15, 1).get(0);
        assertTrue(record.getFile().getName().endsWith(".mka"));
        FileInfo out = MediaHelper.loadFileInfo(record.getFile().getAbsolutePath());
        assertEquals(0, out.getVideoStreams().size());
        assertEquals(1, out.getAudioStreams().size());
        assertTrue(out.getDuration() > 1.5);
    }
}
