/*
 * Checks that an image watermark template is drawn inside its box. A 20x20 white PNG is made with
 * ffmpeg, stored as a template straight through the DAO, added on the screen and rendered. The
 * frames at 1 s before and after are then compared byte by byte, with index y*W+x.
 */
package com.garrolix.vcompress.activity;

import static org.junit.Assert.assertTrue;

import com.garrolix.vcompress.AppDriver;
import com.garrolix.vcompress.CApp;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.RecordItem;
import unnamed.Template;
import unnamed.WatermarkDao;

@RunWith(RobolectricTestRunner.class)
public class CWatermarkAddActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void drawsTheImageTemplateInTheBox() throws Exception {
        File in = Tools.video();
        File png = new File(tmp.getRoot(), "white.png");
        Tools.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=c=white:s=20x20", "-frames:v", "1", png.getPath());
        CApp app = (CApp) RuntimeEnvironment.getApplication();
        Template t = new Template();
        t.name = "logo";
        t.type = 2;
        t.imagePath = png.getPath();
        // The template row is in the database before the screen opens, so the screen's templates
        // list holds it as element 0.
        new WatermarkDao(app.getDatabase()).insert(t);

        CWatermarkAddActivity screen = Tools.open(CWatermarkAddActivity.class, in);
        // The test waits for the probe, the loaded templates and a laid-out surface, since
        // addWatermark and the box placement use all three.
        AppDriver.waitUntil(() -> screen.mediaInfo != null && screen.templates != null && screen.surfaceWidth > 0, 20000);
        screen.addWatermark(screen.templates.get(0));
        screen.startButton.performClick();

        RecordItem record = Tools.awaitRecords(22, 1).get(0);
        byte[] before = Tools.frame(in, 1), after = Tools.frame(record.getFile(), 1);
        // The new box covers the middle half of the 160x120 frame: x 40..120, y 30..90.
        long inside = 0, insideCount = 0, outside = 0, outsideCount = 0;
        for (int y = 0; y < Tools.H; y++) {
            for (int x = 0; x < Tools.W; x++) {
                int i = y * Tools.W + x;
                // The inner area is the box shrunk by 4 pixels on each side (44..116, 34..86), so
                // the box's edges are left out; there, each pixel's distance from white is summed.
                if (x >= 44 && x < 116 && y >= 34 && y < 86) {
                    inside += 255 - (after[i] & 255);
                    insideCount++;
                } else if (x < 36 || x >= 124 || y < 26 || y >= 94) {
                    outside += Math.abs((after[i] & 255) - (before[i] & 255));
                    outsideCount++;
                }
            }
        }
        // On the 0..255 scale, the mean distance from white must be under 12 inside the box and
        // the mean change must be under 8 outside it.
        assertTrue("box is white", inside / (double) insideCount < 12);
        assertTrue("rest unchanged", outside / (double) outsideCount < 8);
    }
}
