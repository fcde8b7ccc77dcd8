/*
 * Checks the m3u8 maker from start to finish. While VIP is required, a start makes no record of
 * kind 13. After buying VIP, the same start writes a playlist whose .ts entries each name a
 * non-empty file beside it.
 */
package com.garrolix.vcompress.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garrolix.vcompress.AppDriver;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.RecordDao;
import unnamed.RecordItem;
import unnamed.ResIds;

@RunWith(RobolectricTestRunner.class)
public class CMakeM3U8ActivityTest {

    @Test
    public void needsVipThenWritesAPlaylistWithItsSegments() throws Exception {
        CMakeM3U8Activity screen = Tools.open(CMakeM3U8Activity.class, Tools.video());
        AppDriver.waitUntil(() -> screen.mediaProbe != null && screen.viewWidth > 0, 20000);
        // The input is the segment length in seconds, which the count check below relies on.
        screen.valueInput.setText("1");

        // make_m3u8_vip is on in the served config: without VIP nothing is made.
        screen.findViewById(ResIds.START_BUTTON).performClick();
        // Idling lets the start handling finish, so an empty record list means nothing was made,
        // not that the work had not yet run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new RecordDao(screen.getApp().getDatabase()).list(13).isEmpty());

        // The user buys VIP in the VIP screen, then starts again.
        Tools.buyVip();
        screen.findViewById(ResIds.START_BUTTON).performClick();

        File playlist = Tools.awaitRecords(13, 1).get(0).getFile();
        assertTrue(playlist.getName().endsWith(".m3u8"));
        List<String> segments = new ArrayList<>();
        for (String line : Files.readAllLines(playlist.toPath())) {
            if (line.endsWith(".ts")) segments.add(line);
        }
        // 2 s in 1 s segments.
        assertEquals(2, segments.size());
        for (String s : segments) {
            // Segment lines are relative names, resolved against the playlist's own folder.
            assertTrue(s, new File(playlist.getParentFile(), s).length() > 0);
        }
    }
}
