/*
 * Runs the transcode screen on two generated clips at once, passed as a string array under
 * "KSFPS". With mkv picked in the format spinner and start clicked, the app must hold two tasks.
 * The tasks screen is then caught and the started service is run. The test waits for the app to
 * settle, then checks the screen title, each row's status, and the two saved records.
 */
package com.garrolix.vcompress.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.garrolix.vcompress.AppDriver;
import com.garrolix.vcompress.CApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.List;

import unnamed.RecordItem;
import unnamed.ResIds;
import unnamed.StringRes;
import unnamed.Task;

@RunWith(RobolectricTestRunner.class)
public class CTranscodeActivityTest {

    @Test
    public void twoFilesRunAsTwoTasksToMkv() throws Exception {
        CApp app = Tools.startApp();
        Tools.signIn(null); // the tool costs points: the user signs in for the day first
        File a = Tools.video("a.mp4", "160x120", 1, true);
        File b = Tools.video("b.mp4", "160x120", 1, false);
        Intent intent = new Intent(app, CTranscodeActivity.class).putExtra("KSFPS", new String[]{a.getAbsolutePath(), b.getAbsolutePath()});
        CTranscodeActivity screen = Robolectric.buildActivity(CTranscodeActivity.class, intent).setup().get();

        // The loop keeps the index of the last format whose ext is mkv; the spinner is then set to
        // that position.
        int mkv = -1;
        for (int i = 0; i < screen.formats.size(); i++) {
            if ("mkv".equals(screen.formats.get(i).ext)) mkv = i;
        }
        ((Spinner) screen.findViewById(ResIds.sp_format)).setSelection(mkv);
        screen.findViewById(ResIds.btn_start).performClick();
        // Only the task count is awaited here, up to 5 s, before moving on to the next screen.
        AppDriver.waitUntil(() -> app.getTasksCopy().size() == 2, 5000);

        // Waits up to 60 s for CTasksActivity to be started and returns that screen, whose adapter
        // and title are read below.
        CTasksActivity tasks = AppDriver.startNext(CTasksActivity.class, 60000);
        Tools.runStartedService();
        // Status 0 and every task in state 4 must both hold at the same poll before the checks
        // run.
        AppDriver.waitUntil(() -> app.getStatus() == 0 && ((List<Task>) app.getTasksCopy()).stream().allMatch(t -> t.getState() == 4), 30000);
        // the tasks screen polls once a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(tasks.getString(StringRes.tasks_finished), tasks.getSupportActionBar().getTitle().toString());

        // Rows are built straight from the adapter for positions 0 and 1, one per task, and each
        // must show the done text.
        for (int i = 0; i < 2; i++) {
            View row = tasks.taskAdapter.getView(i, null, tasks.taskList);
            assertEquals(tasks.getString(StringRes.status_done), ((TextView) row.findViewById(ResIds.tv_status)).getText().toString());
        }
        List<RecordItem> records = Tools.records(1);
        assertEquals(2, records.size());
        for (RecordItem r : records) {
            assertTrue(r.getFile().getName().endsWith(".mkv"));
            // The .mkv name is not enough on its own, so the container reported for the file must
            // also start with matroska.
            assertTrue(Tools.container(r.getFile()).startsWith("matroska"));
        }
    }
}
