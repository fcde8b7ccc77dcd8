package com.garrolix.vcompress.activity;

import static org.junit.Assert.assertEquals;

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
    public void doubleSpeedHalvesDurationAndRecords() throws Exception {
        CApp app = Tools.startApp();
        File in = Tools.video("tempo.mp4", "160x120", 4, true);
        Intent intent = new Intent(app, CTempoActivity.class).putExtra("KVFP", in.getAbsolutePath());
        CTempoActivity screen = Robolectric.buildActivity(CTempoActivity.class, intent).setup().get();
        AppDriver.waitUntil(() -> screen.mediaInfo != null, 10000);

        // speed dialog: slider to its end (2.0x), confirm
        screen.findViewById(ResIds.tv_speed).performClick();
        SeekBarDialog dialog = (SeekBarDialog) ShadowDialog.getLatestDialog();
        dialog.setProgress(150);
        dialog.confirmButton.performClick();
        assertEquals(2.0, screen.speed, 1e-9);

        screen.findViewById(ResIds.btn_start).performClick();
        AppDriver.waitUntil(() -> !Tools.records(9).isEmpty(), 30000);

        FileInfo out = Tools.info(Tools.records(9).get(0).getFile());
        assertEquals(2.0, out.getDuration(), 0.3);
        assertEquals(1, out.getAudioStreams().size());
    }
}
