/*
 * Checks that the video-to-image screen saves one JPEG per interval from a two-second clip, and
 * that the signed-in account loses the tool's 2 points. The score is read from the test server
 * before the run and polled after it, so the charge is seen whenever it arrives.
 */
package com.garrolix.vcompress.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.garrolix.vcompress.AppDriver;
import com.garrolix.vcompress.CApp;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.RecordItem;
import unnamed.ResIds;

@RunWith(RobolectricTestRunner.class)
public class CVideoToImageActivityTest {

    @Test
    public void savesOneImagePerIntervalAndPaysItsPoints() throws Exception {
        CVideoToImageActivity screen = Tools.open(CVideoToImageActivity.class, Tools.video());
        // The tool costs points (video_to_image_score 2): open signed in for the day first.
        long account = ((CApp) RuntimeEnvironment.getApplication()).getConsent().getId();
        // The score is read before start, so the later poll can look for a drop of exactly 2 from
        // this value.
        int before = AppDriver.server.scoreOf(account);
        AppDriver.waitUntil(() -> screen.mediaProbe != null && screen.viewWidth > 0, 20000);
        // An interval of 1 is typed into the value field before start is clicked.
        screen.valueInput.setText("1");
        screen.findViewById(ResIds.START_BUTTON).performClick();

        // A 2 s video every 1 s: frames at 0 s and 1 s.
        List<RecordItem> records = Tools.awaitRecords(16, 2);
        assertEquals(2, records.size());
        for (RecordItem r : records) {
            assertTrue(r.getFile().getName().endsWith(".jpg"));
            // Each image must keep the clip's 160x120 size, which ffprobe prints as "160,120".
            assertEquals("160,120", Tools.text("ffprobe", "-v", "error", "-show_entries", "stream=width,height", "-of", "csv=p=0", r.getFile().getPath()).trim());
        }
        // The points may be taken after the images appear, so the score is polled for up to 10 s
        // instead of being read once.
        AppDriver.waitUntil(() -> AppDriver.server.scoreOf(account) == before - 2, 10000);
    }
}
