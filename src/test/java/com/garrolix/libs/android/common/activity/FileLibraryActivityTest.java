/*
 * Robolectric tests that start FileLibraryActivity on a folder filled before each test and check
 * both the disk and the grid adapter. Intent extras set the folder, the mode, the accepted
 * extensions, the file limit and whether storage permission is needed. Loading is asynchronous, so
 * every test first waits until the grid shows the four files. The helpers then lay out the
 * recycler, find a row by its name text, click it and run the main looper. Dialogs are reached
 * through AppDriver's latest alert and its item chooser, and photos are made by an external ffmpeg
 * process.
 */
package com.garrolix.libs.android.common.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.garrolix.vcompress.AppDriver;

import unnamed.StringIds;
import unnamed.ViewIds;

/**
 * The Robolectric runner gives each test a fresh application, while the folder below is written
 * again by makeFolder.
 */
@RunWith(RobolectricTestRunner.class)
public class FileLibraryActivityTest {
    /**
     * The library folder under the app's files dir; each test points the activity at it through
     * ROOT_PATH.
     */
    private File root;

    @Before
    public void makeFolder() throws Exception {
        root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "library");
        root.mkdirs();
        // Each file's content is its own name. Three .txt files and one .log file give the picker
        // test one file of the wrong type.
        for (String name : new String[]{"a.txt", "b.txt", "c.txt", "d.log"}) {
            try (FileOutputStream os = new FileOutputStream(new File(root, name))) {
                os.write(name.getBytes());
            }
        }
    }

    @Test
    public void browseRenamesAndDeletesFiles() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileLibraryActivity.class);
        intent.putExtra("ROOT_PATH", root.getAbsolutePath());
        intent.putExtra("KEY_MODE", 2);
        FileLibraryActivity activity = Robolectric.buildActivity(FileLibraryActivity.class, intent).setup().get();
        // Files are listed off the main thread, so the assertions need all four rows to be present
        // first.
        waitUntil(() -> activity.gridAdapter.getItemCount() == 4);

        // long press -> file menu -> rename (item 2) -> type the new name -> confirm
        longPress(activity, "b.txt");
        // chooseItem picks by position in the menu, so if the menu is reordered this step opens a
        // different action.
        AppDriver.chooseItem(2);
        AlertDialog input = AppDriver.latestAlert();
        EditText edit = AppDriver.find(input.getWindow().getDecorView(), EditText.class);
        // The rename dialog opens with the current name filled in.
        assertEquals("b.txt", edit.getText().toString());
        edit.setText("renamed.txt");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work queued by the click, so the file has been renamed on disk before the
        // checks below.
        idle();
        assertFalse(new File(root, "b.txt").exists());
        assertTrue(new File(root, "renamed.txt").exists());
        // Both the grid and the disk must reflect the rename.
        assertTrue(names(activity).contains("renamed.txt"));

        // long press -> delete (item 3) -> confirm
        longPress(activity, "c.txt");
        AppDriver.chooseItem(3);
        AppDriver.latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(root, "c.txt").exists());
        // a rename keeps the row in place; the deleted row is gone
        assertEquals(Arrays.asList("a.txt", "renamed.txt", "d.log"), names(activity));
    }

    @Test
    public void pickerReturnsTheSelectedFilesWithinTypeAndCount() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileLibraryActivity.class);
        intent.putExtra("ROOT_PATH", root.getAbsolutePath());
        intent.putExtra("KEY_MODE", 1);
        // Only .txt is accepted, so a click on d.log must not add it to the selection.
        intent.putExtra("KEY_EXTENTIONS", new String[]{"txt"});
        // With a limit of 2, the third .txt click (c.txt) is refused.
        intent.putExtra("KEY_REQUEST_MAX_FILES", 2);
        FileLibraryActivity activity = Robolectric.buildActivity(FileLibraryActivity.class, intent).setup().get();
        waitUntil(() -> activity.gridAdapter.getItemCount() == 4);
        // files of the asked type come first
        assertEquals("d.log", names(activity).get(3));

        click(activity, "a.txt");
        click(activity, "d.log"); // other type: not taken
        click(activity, "b.txt");
        click(activity, "c.txt"); // over the maximum: not taken
        // The counter reads selected/maximum: a.txt and b.txt were taken, so it shows 2/2.
        assertEquals("2/2", activity.countText.getText().toString());

        shadowOf(activity).clickMenuItem(ViewIds.MENU_EXPORT);
        // The activity finishes after posted work runs, so the test waits for it instead of
        // checking at once.
        waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<String> files = FileLibraryActivity.getSelectedFiles(shadowOf(activity).getResultIntent());
        // The paths come back in the order they were clicked, a.txt then b.txt, and the rejected
        // files are left out.
        assertEquals(Arrays.asList(new File(root, "a.txt").getAbsolutePath(), new File(root, "b.txt").getAbsolutePath()), files);
    }

    @Test
    public void importFromDocumentsCopiesUnderAFreeName() throws Exception {
        // This outside file has the same name as a.txt in the library, so the import has to pick
        // another name.
        File outside = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.txt");
        try (FileOutputStream os = new FileOutputStream(outside)) {
            os.write("outside".getBytes());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileLibraryActivity.class);
        intent.putExtra("ROOT_PATH", root.getAbsolutePath());
        // No KEY_MODE extra is given, so the activity runs in its default mode.
        FileLibraryActivity activity = Robolectric.buildActivity(FileLibraryActivity.class, intent).setup().get();
        waitUntil(() -> activity.gridAdapter.getItemCount() == 4);

        chooseToAdd(activity, StringIds.PICK_FROM_DOCUMENTS);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // Delivers the picked file URI as if the document picker had returned it.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(outside)));
        // Because a.txt is taken, the copy is saved as a_1.txt: the suffix _1 goes before the
        // extension.
        waitUntil(() -> names(activity).contains("a_1.txt"));
        assertEquals("outside", new String(Files.readAllBytes(new File(root, "a_1.txt").toPath())));
        // The existing a.txt keeps its own content, which shows the import did not overwrite it.
        assertEquals("a.txt", new String(Files.readAllBytes(new File(root, "a.txt").toPath())));
    }

    @Test
    public void pickFromGalleryImportsThePhotosThePhotoPickerGives() throws Exception {
        // Two colours give two files with different names and bytes, so a mix-up between them
        // would be caught.
        File[] photos = {photo("red"), photo("blue")};
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileLibraryActivity.class);
        intent.putExtra("ROOT_PATH", root.getAbsolutePath());
        FileLibraryActivity activity = Robolectric.buildActivity(FileLibraryActivity.class, intent).setup().get();
        waitUntil(() -> activity.gridAdapter.getItemCount() == 4);

        chooseToAdd(activity, StringIds.PICK_FROM_GALLERY);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The photo picker is asked for, limited to images.
        assertEquals(MediaStore.ACTION_PICK_IMAGES, pick.getAction());
        assertEquals("image/*", pick.getType());
        // Several items come back as ClipData rather than a single data URI, so the import must
        // read every clip item.
        ClipData picked = ClipData.newRawUri(null, Uri.fromFile(photos[0]));
        picked.addItem(new ClipData.Item(Uri.fromFile(photos[1])));
        Intent answer = new Intent();
        answer.setClipData(picked);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, answer);
        // No names clash here, so both photos keep their own names.
        waitUntil(() -> names(activity).containsAll(Arrays.asList("red.png", "blue.png")));
        for (File photo : photos) {
            // The library copy must be byte for byte the same as the picked file.
            assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(root, photo.getName()).toPath()));
        }
    }

    @Test
    public void missingPermissionIsExplainedAskedForAndADenialLeadsToSettings() {
        // The three media read permissions are denied up front so that the activity has to ask for
        // them.
        String[] media = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO};
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(media);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileLibraryActivity.class);
        intent.putExtra("ROOT_PATH", root.getAbsolutePath());
        // Makes the activity check storage permission when it opens, which brings up the
        // explanation dialog.
        intent.putExtra("NEED_EXTERNAL_STORAGE_PERMISSION", true);
        FileLibraryActivity activity = Robolectric.buildActivity(FileLibraryActivity.class, intent).setup().get();

        AlertDialog explanation = AppDriver.latestAlert();
        TextView message = explanation.findViewById(android.R.id.message);
        // Only the start of the message is checked, since more text may follow the tip.
        assertTrue(message.getText().toString().startsWith(activity.getString(StringIds.PERMISSION_REQUEST_TIP)));
        explanation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // All three permissions are requested together, in this order.
        assertEquals(Arrays.asList(media), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        // Stands in for the system's answer: request code 1001 with all three denied, since -1 is
        // PackageManager.PERMISSION_DENIED.
        activity.onRequestPermissionsResult(1001, media, new int[]{-1, -1, -1});
        // After the denial a second dialog appears, and its positive button leads to the app's
        // settings.
        AppDriver.latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        // A package: URI with the app's own package opens that app's details page.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        activity.onBackPressed(); // no interstitial ad is ready, so back closes the screen
        assertTrue(activity.isFinishing());
    }

    /** A 32x32 picture of one colour, made now. */
    private static File photo(String colour) throws Exception {
        // Written to the cache dir and named after the colour, for example red.png; the name
        // carries over into the library.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), colour + ".png");
        // ffmpeg must be on the PATH. The lavfi colour source draws one 32x32 frame, and -y
        // overwrites a file left from an earlier run.
        Process p = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "color=" + colour + ":s=32x32", "-frames:v", "1", file.getPath()).start();
        // A non-zero exit fails the test here, so it does not go on to fail later on a missing
        // file.
        assertEquals(0, p.waitFor());
        return file;
    }

    /** Taps the add button and the entry with that label in its menu. */
    private static void chooseToAdd(FileLibraryActivity activity, int label) {
        // The add button opens a list dialog of sources.
        activity.addButton.performClick();
        AlertDialog menu = AppDriver.latestAlert();
        int index = 0;
        // Steps through the menu entries until one has the text of the given string resource; the
        // label has to be present in the menu.
        while (!activity.getString(label).contentEquals((CharSequence) menu.getListView().getAdapter().getItem(index))) {
            index++;
        }
        AppDriver.chooseItem(index);
    }

    private static void idle() {
        // Runs every task queued on the main looper, so the effects of a click show up before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitUntil(BooleanSupplier condition) {
        AppDriver.waitUntil(condition, 30000); // counts steps: this package's clock stands still
    }

    private static List<String> names(FileLibraryActivity activity) {
        List<String> names = new java.util.ArrayList<>();
        // Names come out in adapter order, which the tests rely on for their order checks.
        for (Object item : activity.gridAdapter.getItems()) {
            names.add(((unnamed.FileItem) item).getFile().getName());
        }
        return names;
    }

    private static View row(FileLibraryActivity activity, String name) {
        RecyclerView recycler = activity.fileRecycler;
        // Without an explicit measure and layout the recycler has no children; a 1080x4000 area is
        // large enough to lay out every row of this small folder.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 4000);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View child = recycler.getChildAt(i);
            TextView text = child.findViewById(ViewIds.NAME_TEXT);
            // Rows are matched by the text in their name view, and the first match is returned.
            if (name.contentEquals(text.getText())) {
                return child;
            }
        }
        // Reached when no laid-out row shows that name.
        throw new AssertionError("no row " + name);
    }

    private static void longPress(FileLibraryActivity activity, String name) {
        // The idle lets the file menu dialog appear before the caller chooses from it.
        row(activity, name).performLongClick();
        idle();
    }

    private static void click(FileLibraryActivity activity, String name) {
        row(activity, name).performClick();
        idle();
    }
}
