/*
 * Robolectric tests for the album picker, the image crop, the file explorer and the material
 * library. Each test starts a screen with the extras its caller would pass and then checks the
 * result intent. The @Before step grants media and all-files access and adds external storage.
 * Test images come from an ffmpeg helper that renders its test pattern. Rows are tapped through
 * tapRow, which lays the recycler out first, and dialogs are answered through clickDialog, which
 * then runs the main looper.
 */
package com.garrolix.libs.android.common.imagepicker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.garrolix.libs.android.common.activity.FileLibraryActivity;
import com.garrolix.libs.android.plugins.activity.AdAlbumPickerActivity;
import com.garrolix.libs.android.plugins.activity.AdFileExplorerActivity;
import com.garrolix.libs.android.plugins.activity.AdMediaMaterialLibrayActivity;
import com.garrolix.vcompress.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.PickerBaseActivity;
import unnamed.BaseRecyclerAdapter;
import unnamed.FileItem;
import unnamed.IdRes;
import unnamed.MaterialItem;
import unnamed.R;
import unnamed.ViewIds;

/** The album picker, image crop, file explorer and material library, each started with the extras its caller gives. */
@RunWith(RobolectricTestRunner.class)
public class PickerJobsTest {
    /**
     * The same application object is used for permissions, extras and file paths throughout the
     * tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test, so every screen opens with storage access granted and external
     * storage present.
     */
    @Before
    public void grantStorage() {
        // read access, and the all-files access the screens send the user to grant
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        ShadowEnvironment.addExternalDir("sdcard"); // a device with external storage
    }

    /**
     * Builds the command as ffmpeg -y -v error, then the args, then the output path last. It
     * creates the parent folders first and throws an AssertionError that names the file if ffmpeg
     * exits with a non-zero code.
     */
    private File ffmpeg(File file, String... args) throws Exception {
        file.getParentFile().mkdirs();
        List<String> cmd = new ArrayList<>(List.of("ffmpeg", "-y", "-v", "error"));
        cmd.addAll(List.of(args));
        cmd.add(file.getAbsolutePath());
        if (new ProcessBuilder(cmd).redirectErrorStream(true).start().waitFor() != 0) throw new AssertionError("ffmpeg: " + file);
        return file;
    }

    private File image(File file, String size) throws Exception {
        // One frame of ffmpeg's testsrc pattern at a size given as WIDTHxHEIGHT, for example
        // 64x48.
        return ffmpeg(file, "-f", "lavfi", "-i", "testsrc=size=" + size, "-frames:v", "1");
    }

    /** Lays the list out and taps the row at position, as a finger would. */
    private void tapRow(RecyclerView list, int position) {
        // Measure and layout make view holders exist, so findViewHolderForAdapterPosition does not
        // return null for a row inside the 480x4000 area.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private void clickDialog(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // BUTTON_POSITIVE presses that button; any other value is taken as a list position and
        // clicks that entry.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            dialog.getButton(which).performClick();
        } else {
            // The position doubles as the item id, and no view is passed.
            dialog.getListView().performItemClick(null, which, which);
        }
        // Runs the work queued by the click, so the next dialog or the scan has started before the
        // caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deepSearchedAlbumIsPicked() throws Exception {
        // Trip holds two PNGs and one JPEG under external storage.
        File trip = new File(Environment.getExternalStorageDirectory(), "Pictures/Trip");
        image(new File(trip, "beach.png"), "64x48");
        image(new File(trip, "hill.png"), "32x32");
        image(new File(trip, "skip.jpg"), "32x32");
        // Only png is accepted, so skip.jpg must be left out of the album.
        Intent intent = new Intent(app, AdAlbumPickerActivity.class).putExtra("KEY_EXTENTIONS", new String[]{"png"})
                .putExtra("DEEP_SEARCH_ROOT_PATH", trip.getParent());
        AdAlbumPickerActivity picker = Robolectric.buildActivity(AdAlbumPickerActivity.class, intent).setup().get();
        AppDriver.waitUntil(() -> picker.firstAlbum != null, 10000); // the media store's albums

        picker.onRefresh(); // pull to refresh: "Deep search", then agree to the scan notice
        clickDialog(0);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Waits until the first album is the scanned Trip folder with its two PNGs, not the album
        // the media store gave before.
        AppDriver.waitUntil(() -> picker.firstAlbum != null && picker.firstAlbum.getItems().size() == 2, 10000);
        tapRow(picker.mediaRecycler, 0);
        tapRow(picker.mediaRecycler, 1);
        // The done action ends the selection and finishes the picker with the chosen URIs.
        shadowOf(picker).clickMenuItem(ViewIds.action_done);
        AppDriver.waitUntil(picker::isFinishing, 10000);

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ArrayList<Uri> uris = shadowOf(picker).getResultIntent().getParcelableArrayListExtra(PickerBaseActivity.KEY_SELECTED_URIS);
        List<String> names = new ArrayList<>();
        for (Uri uri : uris) names.add(new File(uri.getPath()).getName());
        // Sorted because only which files were picked is checked, not their order.
        names.sort(null);
        assertEquals(List.of("beach.png", "hill.png"), names);
    }

    /**
     * Native graphics mode makes the crop really decode, rotate and encode pixels, so the size of
     * the result can be checked.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rotatedImageIsCroppedToTheAskedSize() throws Exception {
        // A 120x80 landscape source; one rotation turns it to 80x120 before the crop.
        File photo = image(new File(app.getFilesDir(), "photo.png"), "120x80");
        File out = new File(app.getFilesDir(), "avatar/out.png");
        Intent intent = new Intent(app, CropImageActivity.class).putExtra("KEY_IMAGE_URI", Uri.fromFile(photo).toString())
                .putExtra("KEY_IMAGE_OUT_WIDTH", 40).putExtra("KEY_IMAGE_OUT_HEIGHT", 30).putExtra("KEY_IMAGE_OUT_PATH", out.getAbsolutePath());
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();

        // A single rotation by the button before cropping.
        crop.rotateButton.performClick();
        shadowOf(crop).clickMenuItem(ViewIds.action_crop_done);
        AppDriver.waitUntil(crop::isFinishing, 10000);

        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Bitmap result;
        // The output path is read from the result extra rather than taken from the variable above,
        // so the returned value is checked as well.
        try (InputStream in = new FileInputStream(shadowOf(crop).getResultIntent().getStringExtra("KEY_IMAGE_OUT_PATH"))) {
            result = BitmapFactory.decodeStream(in);
        }
        // The saved image has exactly the size asked for, 40x30, whatever the source's
        // orientation.
        assertEquals(40, result.getWidth());
        assertEquals(30, result.getHeight());
    }

    /**
     * A linear search by FileItem name; on failure the message includes how many rows were
     * present.
     */
    private int rowOf(BaseRecyclerAdapter adapter, String name) {
        List items = adapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            if (((FileItem) items.get(i)).getName().equals(name)) return i;
        }
        throw new AssertionError("no row " + name + " in " + items.size() + " rows");
    }

    private void openRow(AdFileExplorerActivity explorer, String name) {
        BaseRecyclerAdapter adapter = (BaseRecyclerAdapter) explorer.fileList.getAdapter();
        // A folder's listing loads asynchronously, so the row must exist before its index is
        // looked up.
        AppDriver.waitUntil(() -> {
            for (Object o : adapter.getItems()) if (((FileItem) o).getName().equals(name)) return true;
            return false;
        }, 10000);
        tapRow(explorer.fileList, rowOf(adapter, name));
    }

    @Test
    public void explorerPicksTheBrowsedFolder() throws Exception {
        // The explorer's list starts above this directory, so the first row to open is the one
        // named after it.
        File root = Environment.getExternalStorageDirectory();
        File holiday = new File(root, "Movies/Holiday");
        holiday.mkdirs();
        // cover.png lies next to Holiday, so the folder-only listing has a file to leave out.
        image(new File(root, "Movies/cover.png"), "16x16");
        Intent intent = new Intent(app, AdFileExplorerActivity.class).putExtra("PICK_FOLDER", true);
        AdFileExplorerActivity explorer = Robolectric.buildActivity(AdFileExplorerActivity.class, intent).setup().get();

        openRow(explorer, root.getName());
        openRow(explorer, "Movies");
        BaseRecyclerAdapter adapter = (BaseRecyclerAdapter) explorer.fileList.getAdapter();
        // With PICK_FOLDER set, the Movies listing holds directories only; cover.png does not
        // appear.
        for (Object o : adapter.getItems()) assertTrue("folders only", ((FileItem) o).isDirectory());
        openRow(explorer, "Holiday");
        // Holiday is empty, so its only row is the one leading back up.
        AppDriver.waitUntil(() -> adapter.getItems().size() == 1, 10000); // only the way up
        openRow(explorer, "..");
        // Going up and back into Holiday checks navigation in both directions before the pick.
        openRow(explorer, "Holiday");
        // OK returns the folder currently open.
        shadowOf(explorer).clickMenuItem(R.id.action_ok);

        assertEquals(Activity.RESULT_OK, shadowOf(explorer).getResultCode());
        // The result is read with FileLibraryActivity's parser, so both screens share the same
        // result format.
        assertEquals(List.of(holiday.getAbsolutePath()), FileLibraryActivity.getSelectedFiles(shadowOf(explorer).getResultIntent()));
    }

    @Test
    public void fontIsDownloadedAndReturned() throws Exception {
        // The backend must be running and the app launched to its main screen before the library
        // can load online material.
        AppDriver.startBackend();
        AppDriver.launchToMain(); // config and sign-in, as the app starts
        // as AppBaseActivity.pickOnlineFont starts it (type 5), with one file at most
        Intent intent = new Intent(app, AdMediaMaterialLibrayActivity.class).putExtra("MATERIAL_TYPE", 5).putExtra("KEY_REQUEST_MAX_FILES", 1);
        AdMediaMaterialLibrayActivity library = Robolectric.buildActivity(AdMediaMaterialLibrayActivity.class, intent).setup().get();
        // More than one row means the online list has loaded.
        AppDriver.waitUntil(() -> library.adapter.getCount() > 1, 20000);

        int row = -1;
        for (int i = 0; i < library.adapter.getCount(); i++) {
            MaterialItem item = (MaterialItem) library.adapter.getItem(i);
            // row ends up as the index of the last row titled DejaVu Serif.
            if ("DejaVu Serif".equals(item.getTitle())) row = i;
        }
        // getView builds that row's view, and clicking it selects the font.
        library.adapter.getView(row, null, library.listView).performClick();
        shadowOf(library).clickMenuItem(IdRes.submit_view);
        AppDriver.waitUntil(library::isFinishing, 20000);

        List<String> paths = AdMediaMaterialLibrayActivity.parseSelectedFiles(shadowOf(library).getResultIntent());
        assertEquals(1, paths.size());
        File font = new File(paths.get(0));
        // Downloaded fonts are stored under media_materials/streams in the files dir.
        assertEquals(new File(app.getFilesDir(), "media_materials/streams"), font.getParentFile());
        assertTrue(font.getName().endsWith(".ttf"));
        // Matching the size of the system DejaVu Serif file shows that the whole file was
        // downloaded.
        assertEquals(new File("/usr/share/fonts/truetype/dejavu/DejaVuSerif.ttf").length(), font.length());
    }
}
