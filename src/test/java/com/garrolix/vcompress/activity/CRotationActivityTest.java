/*
 * Drives the rotation screen end to end under Robolectric. A 160x120 one-second clip is generated
 * and passed to the screen through the "KVFP" extra. The 270 radio button and start are then
 * clicked, and the first record saved under Tools.records(8) is probed.
 */
package com.garrolix.vcompress.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.garrolix.vcompress.AppDriver;
import com.garrolix.vcompress.CApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import unnamed.FileInfo;
import unnamed.ResIds;

@RunWith(RobolectricTestRunner.class)
public class CRotationActivityTest {

    @Test
    public void rotates270AndRecords() throws Exception {
        CApp app = Tools.startApp();
        File in = Tools.video("rot.mp4", "160x120", 1, true);
        Intent intent = new Intent(app, CRotationActivity.class).putExtra("KVFP", in.getAbsolutePath());
        CRotationActivity screen = Robolectric.buildActivity(CRotationActivity.class, intent).setup().get();
        // mediaInfo is filled after setup returns, so the clicks wait for it, for up to 10 s.
        AppDriver.waitUntil(() -> screen.mediaInfo != null, 10000);

        screen.findViewById(ResIds.rb_rotate_270).performClick();
        screen.findViewById(ResIds.btn_start).performClick();
        AppDriver.waitUntil(() -> !Tools.records(8).isEmpty(), 30000);

        FileInfo out = Tools.info(Tools.records(8).get(0).getFile());
        // A quarter turn swaps the sides: 160x120 in becomes 120 wide and 160 high, and the single
        // audio stream is kept.
        assertEquals(120, out.getVideoStreams().get(0).getWidth());
        assertEquals(160, out.getVideoStreams().get(0).getHeight());
        assertEquals(1, out.getAudioStreams().size());
    }
}
