package com.garrolix.vcompress.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.garrolix.vcompress.AppDriver;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.StringRes;
import unnamed.TaskInfo;

/**
 * Text to speech, speech to text and the remote records they produce, against the backend
 * replacement (espeak-ng and pocketsphinx do the work).
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechTasksTest {

    private static final String SENTENCE = "The weather is nice today and we will walk in the park.";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static View findByText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits for the snackbar action with that label and taps it. */
    private static void tapSnackbarAction(Activity activity, String label) {
        AppDriver.waitUntil(() -> findByText(activity.getWindow().getDecorView(), label) != null, 120000);
        findByText(activity.getWindow().getDecorView(), label).performClick();
    }

    private static AlertDialog waitForDialog(int before) {
        AppDriver.waitUntil(() -> ShadowDialog.getShownDialogs().size() > before, 10000);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        return (AlertDialog) shown.get(shown.size() - 1);
    }

    /** Taps "more" on the task's row and picks entry n of the tool menu. */
    private static void toolMenu(CRecordsRemoteActivity records, TaskInfo task, int n) {
        int before = ShadowDialog.getShownDialogs().size();
        int position = records.adapter.getItems().indexOf(task);
        records.adapter.getView(position, null, records.listView).findViewById(unnamed.R.id.btnMore).performClick();
        waitForDialog(before).getListView().performItemClick(null, n, n);
    }

    private static List<TaskInfo> tasks(CRecordsRemoteActivity records) {
        List<TaskInfo> tasks = new ArrayList<>();
        for (Object o : records.adapter.getItems()) {
            if (((TaskInfo) o).getType() == 0) tasks.add((TaskInfo) o);
        }
        return tasks;
    }

    private static TaskInfo taskWithOutput(List<TaskInfo> tasks, String ext) {
        for (TaskInfo t : tasks) {
            if (t.getOutputs().get(0).getPath().endsWith(ext)) return t;
        }
        throw new AssertionError("no task with a " + ext + " output");
    }

    private static boolean sharesWords(String text, int count) {
        int shared = 0;
        String lower = " " + text.toLowerCase(Locale.US) + " ";
        for (String w : SENTENCE.toLowerCase(Locale.US).replaceAll("[^a-z ]", "").split(" ")) {
            if (w.length() >= 4 && lower.contains(" " + w + " ")) shared++;
        }
        return shared >= count;
    }

    private static CTTSActivity openTts() {
        CTTSActivity tts = Robolectric.buildActivity(CTTSActivity.class).setup().get();
        AppDriver.waitUntil(() -> tts.ttsConfig != null, 20000);
        return tts;
    }

    @Test
    public void typedSentenceBecomesSpeechThenTextAndBothTasksAreManagedInRemoteRecords() throws Exception {
        AppDriver.startBackend();
        AppDriver.launchToMain();
        Tools.signIn(null);

        // Text to speech: type, submit, then "view records" on the snackbar.
        CTTSActivity tts = openTts();
        tts.inputText.setText(SENTENCE);
        tts.generateButton.performClick();
        tapSnackbarAction(tts, tts.getString(StringRes.view_records));

        // The TTS task's audio continues in speech to text (tool menu entry 25 downloads it first).
        CRecordsRemoteActivity records = AppDriver.startNext(CRecordsRemoteActivity.class, 60000);
        AppDriver.waitUntil(() -> tasks(records).size() == 1, 20000);
        toolMenu(records, tasks(records).get(0), 25);

        CSTTActivity stt = AppDriver.startNext(CSTTActivity.class, 60000);
        AppDriver.waitUntil(() -> stt.mediaProbe != null, 30000);
        assertTrue(stt.selectedFile.getName().endsWith(".mp3"));
        assertTrue("real speech lasts", stt.mediaProbe.getDuration() > 2);
        int before = ShadowDialog.getShownDialogs().size();
        stt.optionButton.performClick();
        waitForDialog(before).getListView().performItemClick(null, 0, 0);
        stt.startButton.performClick();
        tapSnackbarAction(stt, stt.getString(StringRes.viewRemoteRecords));

        // Both tasks are listed; the text shares words with the sentence.
        CRecordsRemoteActivity records2 = AppDriver.startNext(CRecordsRemoteActivity.class, 60000);
        AppDriver.waitUntil(() -> tasks(records2).size() == 2, 20000);
        TaskInfo speech = taskWithOutput(tasks(records2), ".mp3");
        TaskInfo text = taskWithOutput(tasks(records2), ".txt");
        AtomicReference<File> textFile = new AtomicReference<>();
        records2.adapter.runWithLocalFile(text, (file, isLocal) -> textFile.set(file));
        AppDriver.waitUntil(() -> textFile.get() != null, 20000);
        String recognised = new String(Files.readAllBytes(textFile.get().toPath()), StandardCharsets.UTF_8);
        assertTrue(recognised, sharesWords(recognised, 2));

        // Save the speech (entry 0): downloaded, then written where the document picker points.
        toolMenu(records2, speech, 0);
        ShadowActivity shadow = shadowOf(records2);
        AtomicReference<Intent> request = new AtomicReference<>();
        AppDriver.waitUntil(() -> {
            Intent i = shadow.peekNextStartedActivity();
            if (i != null && Intent.ACTION_CREATE_DOCUMENT.equals(i.getAction())) {
                request.set(i);
                return true;
            }
            return false;
        }, 20000);
        File saved = new File(tmp.getRoot(), "saved.mp3");
        Uri uri = Uri.parse("content://documents/saved.mp3");
        shadowOf(records2.getContentResolver()).registerOutputStream(uri, new FileOutputStream(saved));
        shadow.receiveResult(request.get(), Activity.RESULT_OK, new Intent().setData(uri));
        AppDriver.waitUntil(() -> saved.length() > 0 && saved.length() == speech.getOutputs().get(0).getSize(), 20000);

        // Delete the text task (entry 6, then confirm): it leaves the list and the server.
        before = ShadowDialog.getShownDialogs().size();
        toolMenu(records2, text, 6);
        AlertDialog confirm = waitForDialog(before + 1);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitUntil(() -> tasks(records2).size() == 1, 20000);
        assertEquals(speech.getId(), tasks(records2).get(0).getId());
        records2.onRefresh();
        AppDriver.waitUntil(() -> !records2.refreshLayout.isRefreshing(), 20000);
        assertEquals(1, tasks(records2).size());
    }

    @Test
    public void overLongTextIsRefusedByTheScreen() throws Exception {
        AppDriver.startBackend();
        AppDriver.launchToMain();
        CTTSActivity tts = openTts();
        int max = tts.ttsConfig.getMaxLength();
        StringBuilder text = new StringBuilder();
        while (text.length() <= max) text.append("word ");
        tts.inputText.setText(text);
        tts.generateButton.performClick();
        String message = tts.getString(StringRes.text_too_long, max);
        AppDriver.waitUntil(() -> ShadowToast.getLatestToast() != null
                && findByText(ShadowToast.getLatestToast().getView(), message) != null, 10000);
        assertTrue(AppDriver.visibleTexts(tts.countLabel).get(0).contains(text.length() + "/" + max));
    }

    @Test
    public void loggedOutUserIsAskedToLogInOnEachSpeechScreen() throws Exception {
        AppDriver.startBackend().setCustomValue("auto_annm_login", false); // no anonymous sign-in at start
        try {
            AppDriver.launchToMain();
        } finally {
            AppDriver.server.setCustomValue("auto_annm_login", true);
        }
        assertTrue(((com.garrolix.vcompress.CApp) RuntimeEnvironment.getApplication()).isConsentMissing());
        Activity[] screens = {
                Robolectric.buildActivity(CTTSActivity.class).setup().get(),
                Robolectric.buildActivity(CSTTActivity.class).setup().get(),
                Robolectric.buildActivity(CRecordsRemoteActivity.class).setup().get()};
        int[] messages = {StringRes.login_required, StringRes.loginMessage, StringRes.loginRequiredMessage};
        for (int i = 0; i < screens.length; i++) {
            Activity screen = screens[i];
            String message = screen.getString(messages[i]);
            AppDriver.waitUntil(() -> {
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d.isShowing() && findByText(d.getWindow().getDecorView(), message) != null) return true;
                }
                return false;
            }, 10000);
        }
        // no config is asked for without an account
        assertTrue(((CTTSActivity) screens[0]).ttsConfig == null);
    }
}
