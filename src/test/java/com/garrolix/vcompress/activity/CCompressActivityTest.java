/*
 * Compresses a 640x480 .mov to 360 lines through the compress screen and checks the record of kind
 * 26. The width follows the height in proportion: 640x480 brought to height 360 gives 480x360. The
 * output is an mp4 smaller than the input.
 */
package com.garrolix.vcompress.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Spinner;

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
public class CCompressActivityTest {

    @Test
    public void compressesToChosenHeightAndRecords() throws Exception {
        CApp app = Tools.startApp();
        Tools.signIn(null); // the tool costs points: the user signs in for the day first
        File in = Tools.video("big.mov", "640x480", 1, true);
        Intent intent = new Intent(app, CCompressActivity.class).putExtra("KVFP", in.getAbsolutePath());
        CCompressActivity screen = Robolectric.buildActivity(CCompressActivity.class, intent).setup().get();
        // The resolution list and the start button work on the probed input, so nothing is chosen
        // before mediaInfo is set.
        AppDriver.waitUntil(() -> screen.mediaInfo != null, 10000);

        // the resolution list comes from the format config; choose 360
        Spinner resolutions = screen.findViewById(ResIds.sp_resolution);
        // pos > 0 also proves that 360 is not the first entry, so setSelection really changes the
        // selection instead of re-selecting the current one.
        int pos = screen.resolutions.indexOf(360);
        assertTrue(pos > 0);
        resolutions.setSelection(pos);
        screen.findViewById(ResIds.btn_start).performClick();
        AppDriver.waitUntil(() -> !Tools.records(26).isEmpty(), 30000);

        File result = Tools.records(26).get(0).getFile();
        assertTrue(result.getName().endsWith(".mp4"));
        FileInfo out = Tools.info(result);
        assertEquals(480, out.getVideoStreams().get(0).getWidth());
        assertEquals(360, out.getVideoStreams().get(0).getHeight());
        // A smaller file shows the tool compressed the video and did not just rescale and copy it.
        assertTrue(result.length() < in.length());
    }
}
