/*
 * Drives the watermark template list from a new template to a saved image template. A template
 * named logo is created through the presenter, and its row is tapped to open the editor. A picked
 * PNG and an end time of 1.5 are entered, and the positive button saves them. The DAO is then
 * polled until the image path is stored, and the name and end time are checked. A last tap on the
 * footer position must leave the editor closed.
 */
package com.garrolix.vcompress.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import androidx.appcompat.app.AlertDialog;

import com.garrolix.vcompress.AppDriver;
import com.garrolix.vcompress.CApp;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.Template;
import unnamed.WatermarkDao;

@RunWith(RobolectricTestRunner.class)
public class CWatermarkTemplatesActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void savesAnImageTemplateFromTheEditor() throws Exception {
        Tools.startApp();
        File png = new File(tmp.getRoot(), "logo.png");
        Tools.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=c=red:s=20x20", "-frames:v", "1", png.getPath());
        CWatermarkTemplatesActivity screen = Robolectric.buildActivity(CWatermarkTemplatesActivity.class).setup().get();

        // Type 2 is passed as in the add-watermark test, where a type-2 template carries an image
        // path.
        screen.presenter.create("logo", 2);
        // The adapter count is polled for up to 10 s rather than read at once after create.
        AppDriver.waitUntil(() -> screen.adapter.getCount() == 1, 10000);
        screen.listView.performItemClick(null, 0, 0);
        // Hands the PNG path to the screen as a successful file pick, so the editor holds it when
        // saved.
        screen.onFilePickResult(true, new String[]{png.getPath()});
        screen.editDialog.endField.setText("1.5");
        screen.editDialog.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        WatermarkDao dao = new WatermarkDao(((CApp) RuntimeEnvironment.getApplication()).getDatabase());
        // The DAO is polled until the first row carries the PNG path, so the reads below see the
        // saved template.
        AppDriver.waitUntil(() -> png.getPath().equals(dao.queryAll().get(0).imagePath), 10000);
        List<Template> saved = dao.queryAll();
        assertEquals(1, saved.size());
        assertEquals("logo", saved.get(0).name);
        assertEquals(1.5, saved.get(0).endTime, 0.001);

        // A tap on the ad area under the list opens nothing.
        screen.listView.performItemClick(screen.footerLayout, screen.adapter.getCount(), 0);
        assertFalse(screen.editDialog.dialog.isShowing());
    }
}
