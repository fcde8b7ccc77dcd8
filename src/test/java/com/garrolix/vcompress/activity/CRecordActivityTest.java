/*
 * Makes one record with the flip tool, then works on that record's row in the records screen one
 * step at a time. Each step acts on a freshly built row view and waits through Tools.waitUntil,
 * because the effects land on later looper turns or in background work. The steps share the
 * renamed file, so their order matters: the rename comes first, the steps that expect trip.mp4
 * follow, and the delete comes last.
 */
package com.garrolix.vcompress.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import com.garrolix.media.activity.XgmPlayerActivity;
import com.garrolix.vcompress.AppDriver;

import unnamed.RecordListEntry;
import unnamed.ResIds;
import unnamed.ShareDialog;
import unnamed.StringRes;

/**
 * The local records screen: a tool's record (also put in the gallery) shown with its media details, renamed, saved to
 * a folder, exported to the gallery, continued in another tool, played, shared, saved elsewhere, then deleted with its file.
 */
@RunWith(RobolectricTestRunner.class)
public class CRecordActivityTest {

    /**
     * Builds a new view for the first entry that has a file, passing over entries without one;
     * rebuilding on each call lets clicks see the current item, such as the name after the rename.
     */
    private static View row(CRecordActivity screen) {
        List<?> items = screen.adapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            if (((RecordListEntry) items.get(i)).getFile() != null) return screen.adapter.getView(i, null, screen.listView);
        }
        throw new AssertionError("no record row");
    }

    @Test
    public void recordIsRenamedContinuedPlayedSharedSavedAndDeleted() throws Exception {
        CFlipActivity flip = Tools.open(CFlipActivity.class, "KVFP", Tools.video().getPath());
        Tools.waitUntil(() -> flip.mediaInfo != null && flip.viewWidth > 0);
        flip.flipHorizontalCheck.setChecked(true);
        // Flipping produces the record of kind 7 that every later step uses.
        flip.startButton.performClick();
        File made = Tools.awaitRecords(7, 1).get(0).getFile();
        // "auto save to album" is on by default: the output lands in the gallery too
        Tools.waitUntil(() -> Tools.inGallery(made.getName()) != null && Tools.inGallery(made.getName()).length() == made.length());

        CRecordActivity screen = Robolectric.buildActivity(CRecordActivity.class).setup().get();
        Tools.waitUntil(() -> !screen.adapter.getItems().isEmpty());
        // the row shows the media details of the output (160x120 at 10 fps, a mono tone)
        String video = ((TextView) row(screen).findViewById(ResIds.tv_video_info)).getText().toString();
        String audio = ((TextView) row(screen).findViewById(ResIds.tv_audio_info)).getText().toString();
        assertFalse(video + " / " + audio, (video + audio).contains("<"));
        assertTrue(video, video.contains(", 160x120, 10.00fps, "));
        // The audio line must name the 44100 Hz rate and end in mono, as expected for the
        // generated tone.
        assertTrue(audio, audio.contains(" 44100 HZ, ") && audio.endsWith(", mono"));

        row(screen).findViewById(ResIds.btn_more).performClick();
        AppDriver.chooseItem(3); // Rename
        AlertDialog input = AppDriver.latestAlert();
        // Only the base name is typed, and the rename keeps the extension, which gives trip.mp4 in
        // the same folder.
        AppDriver.find(input.getWindow().getDecorView(), EditText.class).setText("trip");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File renamed = new File(made.getParentFile(), "trip.mp4");
        assertTrue(renamed.isFile());
        // The stored record must point at the renamed file as well, not just the file on disk.
        assertEquals(renamed, Tools.records(7).get(0).getFile());

        row(screen).findViewById(ResIds.btn_clip).performClick();
        Intent[] next = new Intent[1];
        // The one-slot array lets the lambda hand back the intent it found while waitUntil repeats
        // the check.
        Tools.waitUntil(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(CClipDurationActivity.class.getName(), next[0].getComponent().getClassName());
        // The clip tool receives the renamed path, which shows the rename reached the entry the
        // row uses.
        assertEquals(renamed.getAbsolutePath(), next[0].getStringExtra("KVFP"));

        row(screen).findViewById(ResIds.btn_play).performClick();
        Tools.waitUntil(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(XgmPlayerActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(renamed.getAbsolutePath(), next[0].getStringExtra(XgmPlayerActivity.EXTRA_PATH));

        row(screen).findViewById(ResIds.btn_share).performClick();
        // Share shows a ShareDialog rather than starting an activity.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);

        row(screen).findViewById(ResIds.btn_more).performClick();
        AppDriver.chooseItem(4); // Save to a folder
        AppDriver.chooseItem(0); // Select the folder: the system's folder screen picks it
        ShadowActivity.IntentForResult[] folderPick = new ShadowActivity.IntentForResult[1];
        // Earlier starts are still queued, so the wait passes over any start that is not the
        // folder-tree request.
        Tools.waitUntil(() -> (folderPick[0] = shadowOf(screen).getNextStartedActivityForResult()) != null
                && Intent.ACTION_OPEN_DOCUMENT_TREE.equals(folderPick[0].intent.getAction()));
        File folder = new File(screen.getCacheDir(), "holiday");
        folder.mkdirs();
        // The folder pick is answered with a file URI of a folder under the cache dir.
        shadowOf(screen).receiveResult(folderPick[0].intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(folder)));
        String saved = screen.getString(StringRes.save_success_message);
        // Success shows as a dialog listing the saved message, and its button must be pressed
        // before the folder is checked.
        Tools.waitUntil(() -> ShadowDialog.getLatestDialog().isShowing()
                && AppDriver.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(saved));
        AppDriver.latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The folder must hold only the copy, under the record's current name and at the same
        // length.
        assertEquals(Arrays.asList("trip.mp4"), Arrays.asList(folder.list()));
        assertEquals(renamed.length(), new File(folder, "trip.mp4").length());

        row(screen).findViewById(ResIds.btn_more).performClick();
        AppDriver.chooseItem(1); // Export to gallery
        Tools.waitUntil(() -> Tools.inGallery("trip.mp4") != null && Tools.inGallery("trip.mp4").length() == renamed.length()
                && screen.getString(StringRes.saved_to_gallery).equals(Tools.lastToast())); // the toast follows the copy

        row(screen).findViewById(ResIds.btn_more).performClick();
        AppDriver.chooseItem(0); // Save to phone storage: the system's document screen picks the place
        ShadowActivity.IntentForResult[] pick = new ShadowActivity.IntentForResult[1];
        Tools.waitUntil(() -> (pick[0] = shadowOf(screen).getNextStartedActivityForResult()) != null
                && Intent.ACTION_CREATE_DOCUMENT.equals(pick[0].intent.getAction())); // earlier starts skipped
        File copy = new File(screen.getCacheDir(), "copy.mp4");
        shadowOf(screen).receiveResult(pick[0].intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(copy)));
        Tools.waitUntil(() -> screen.getString(StringRes.success).equals(AppDriver.lastToast())); // the progress dialog's last step
        assertEquals(renamed.length(), copy.length());

        // The first choice deletes the records together with their files, so the test first waits
        // for the file to disappear and then checks that no record of kind 7 remains.
        shadowOf(screen).clickMenuItem(ResIds.deleteMenuId);
        AppDriver.chooseItem(0); // records and their files
        Tools.waitUntil(() -> !renamed.exists());
        assertTrue(Tools.records(7).isEmpty());
    }
}
