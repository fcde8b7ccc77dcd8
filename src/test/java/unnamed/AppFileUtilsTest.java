/*
 * Checks where output and temp files are created and how they are named, with Robolectric running
 * a plain Application so the context supplies real cache and external directories. Preferences
 * written through PrefsCache change the results of later calls, so each preference is set before
 * the call that should see it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppFileUtilsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void outputNameCarriesSuffixTimestampAndFreeIndex() throws Exception {
        // With default preferences the name is the base name, the suffix and a six-digit stamp,
        // followed by the input's extension, e.g. clip.mp4 with _flip gives clip_flip_ plus six
        // digits plus .mp4 in the save root.
        File out = AppFileUtils.createOutputFile(ctx, "clip.mp4", "_flip", null);
        assertTrue(out.getName(), out.getName().matches("clip_flip_\\d{6}\\.mp4"));
        assertEquals(AppFileUtils.getSaveRootPath(ctx), out.getParent());

        PrefsCache.getInstance(ctx).putBoolean("PREF_KEY_FILE_NAME_TIMESTAMP", false);
        // With the stamp turned off the name is plain, and the extension argument ".mp3" replaces
        // the input's.
        File plain = AppFileUtils.createOutputFile(ctx, "clip.mp4", "_flip", ".mp3");
        assertEquals("clip_flip.mp3", plain.getName());
        assertTrue(plain.createNewFile());
        // Once clip_flip.mp3 exists the next call adds index 1; the extension given without its
        // dot still yields .mp3.
        assertEquals("clip_flip_1.mp3", AppFileUtils.createOutputFile(ctx, "clip.mp4", "_flip", "mp3").getName());
    }

    @Test
    public void inAppStorageSettingMovesTheSaveRoot() {
        String inApp = AppFileUtils.getSaveRootPath(ctx);
        assertTrue(inApp.startsWith(ctx.getExternalFilesDir(null).getAbsolutePath()));
        PrefsCache.getInstance(ctx).putBoolean("PREF_KEY_USE_IN_APP_STORAGE", false);
        assertFalse(AppFileUtils.getSaveRootPath(ctx).startsWith(ctx.getExternalFilesDir(null).getAbsolutePath()));
    }

    @Test
    public void tempFileReplacesAnOldOneAndClearingEmptiesTemp() throws Exception {
        File input = new File("/any/where/in.mov");
        File tmp = AppFileUtils.createTempFile(ctx, input, "_crop", null);
        // Only the input's file name matters: base name plus suffix plus the input's own
        // extension, inside the temp dir.
        assertEquals(new File(AppFileUtils.getTempDir(ctx), "in_crop.mov"), tmp);
        FileTypes.writeText("old", tmp);
        // A temp file of the same name is deleted rather than reused, so the returned file does
        // not exist.
        assertFalse(AppFileUtils.createTempFile(ctx, input, "_crop", null).exists());
        FileTypes.writeText("12345", new File(AppFileUtils.getProcessDir(ctx), "seg_1.mov"));
        AppFileUtils.clearTempFiles(ctx);
        assertEquals(0, AppFileUtils.getProcessDir(ctx).list().length);
    }
}
