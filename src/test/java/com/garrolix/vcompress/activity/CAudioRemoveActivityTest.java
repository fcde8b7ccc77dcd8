/*
 * Drives the audio-removal screen through its file-picker path. Opened with no file in the intent,
 * the screen asks for a pick, and the answer names a JSON file that lists the chosen paths.
 * Starting the job goes through the tasks screen and a service, and the test then waits for a
 * record of kind 2 whose file has video but no audio.
 */
package com.garrolix.vcompress.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.garrolix.vcompress.AppDriver;
import com.garrolix.vcompress.CApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;

import unnamed.FileInfo;
import unnamed.FileTypes;
import unnamed.ResIds;

@RunWith(RobolectricTestRunner.class)
public class CAudioRemoveActivityTest {

    @Test
    public void picksFileAndRemovesItsAudio() throws Exception {
        CApp app = Tools.startApp();
        File in = Tools.video("talk.mp4", "160x120", 1, true);
        CAudioRemoveActivity screen = Robolectric.buildActivity(CAudioRemoveActivity.class, new Intent(app, CAudioRemoveActivity.class)).setup().get();

        // opened without extras, the screen asks the file picker; the picker answers with one file
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The picker's result carries the path of a JSON file holding the chosen paths, not the
        // paths themselves; here the list holds only the one test video.
        File list = new File(app.getCacheDir(), "picked.js");
        FileTypes.writeText(JSON.toJSONString(Collections.singletonList(in.getAbsolutePath())), list);
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("KEY_SELECTED_FILES", list.getAbsolutePath()));
        assertEquals(1, screen.filePaths.size());

        screen.findViewById(ResIds.btn_start).performClick();
        // Start leads to the tasks screen, and the job then runs in the started service, which the
        // test runs by hand through Tools.runStartedService.
        AppDriver.startNext(CTasksActivity.class, 60000);
        Tools.runStartedService();
        AppDriver.waitUntil(() -> !Tools.records(2).isEmpty(), 30000);

        FileInfo out = Tools.info(Tools.records(2).get(0).getFile());
        assertTrue(out.getAudioStreams().isEmpty());
        assertEquals(1, out.getVideoStreams().size());
    }
}
