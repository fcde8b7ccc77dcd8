/*
 * Drives the text-to-speech and speech-to-text screens and the remote records screen that lists
 * their server tasks. speakThenRecognise runs one sentence through both tools: snackbar actions
 * open the records, the row's tool menu moves the speech into recognition, and each step waits on
 * the server. The main test runs it twice and then uses the four tasks to open outputs, save one
 * through the document picker, delete one and provoke a failed download. Other tests check the
 * screen's length limit and the login prompts. Dialogs are found by comparing the count of shown
 * dialogs before and after an action, so each helper takes that count first.
 */
package com.garrolix.vcompress.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.StringRes;
import unnamed.TaskInfo;

/**
 * Text to speech, speech to text and the remote records they produce, against the backend
 * replacement (espeak-ng and pocketsphinx do the work).
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechTasksTest {

    /**
     * sharesWords checks recognised text against this sentence only.
     */
    private static final String SENTENCE = "The weather is nice today and we will walk in the park.";
    /**
     * Spoken and recognised second, so the remote list holds four tasks.
     */
    private static final String SECOND = "Please open the door and turn on the light in the kitchen.";

    /**
     * Holds the file the save step writes to. It is removed after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Depth-first search of the view tree for the first TextView whose text has exactly the given
     * characters. Returns null if none matches.
     */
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
        // Up to two minutes, because the action appears only after the server task is set up.
        AppDriver.waitUntil(() -> findByText(activity.getWindow().getDecorView(), label) != null, 120000);
        findByText(activity.getWindow().getDecorView(), label).performClick();
    }

    /**
     * Waits until more dialogs have been shown than before and returns the newest, cast to
     * AlertDialog. Callers pass the count taken before the action that shows the dialog.
     */
    private static AlertDialog waitForDialog(int before) {
        AppDriver.waitUntil(() -> ShadowDialog.getShownDialogs().size() > before, 10000);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        return (AlertDialog) shown.get(shown.size() - 1);
    }

    /** Taps "more" on the task's row and picks entry n of the tool menu. */
    private static void toolMenu(CRecordsRemoteActivity records, TaskInfo task, int n) {
        int before = ShadowDialog.getShownDialogs().size();
        // The row is inflated fresh for the task's position, and its own button is clicked.
        int position = records.adapter.getItems().indexOf(task);
        records.adapter.getView(position, null, records.listView).findViewById(unnamed.R.id.btnMore).performClick();
        waitForDialog(before).getListView().performItemClick(null, n, n);
    }

    /**
     * Keeps only adapter items whose type is 0; the counts and lookups in these tests use only
     * these.
     */
    private static List<TaskInfo> tasks(CRecordsRemoteActivity records) {
        List<TaskInfo> tasks = new ArrayList<>();
        for (Object o : records.adapter.getItems()) {
            if (((TaskInfo) o).getType() == 0) tasks.add((TaskInfo) o);
        }
        return tasks;
    }

    /** The oldest task with an output of that extension (the list is newest first). */
    private static TaskInfo oldestWithOutput(List<TaskInfo> tasks, String ext) {
        // Only each task's first output is checked for the extension.
        for (int i = tasks.size() - 1; i >= 0; i--) {
            if (tasks.get(i).getOutputs().get(0).getPath().endsWith(ext)) return tasks.get(i);
        }
        throw new AssertionError("no task with a " + ext + " output");
    }

    /** Taps "Open" on the task's row and returns the file that the player or text reader is given. */
    private static File open(CRecordsRemoteActivity records, TaskInfo task) {
        // Opening may download first, so the started activity is polled rather than read once.
        int position = records.adapter.getItems().indexOf(task);
        records.adapter.getView(position, null, records.listView).findViewById(unnamed.R.id.viwOpen).performClick();
        AtomicReference<Intent> next = new AtomicReference<>();
        AppDriver.waitUntil(() -> {
            next.set(shadowOf(records).getNextStartedActivity());
            return next.get() != null;
        }, 20000);
        // The started screen gets the local file in its "path" extra.
        return new File(next.get().getStringExtra("path"));
    }

    /**
     * Text to speech of the sentence ("view records" on the snackbar), then that task's audio
     * continued in speech to text (tool menu entry 25 downloads it first); returns the records
     * screen that the recognition's snackbar opens.
     */
    private static CRecordsRemoteActivity speakThenRecognise(String sentence, int tasksBefore) throws Exception {
        // Waits for the TTS config before typing. tasksBefore is the number of tasks expected
        // before this run, and the new speech task must bring it to tasksBefore + 1.
        CTTSActivity tts = openTts();
        tts.inputText.setText(sentence);
        tts.generateButton.performClick();
        tapSnackbarAction(tts, tts.getString(StringRes.view_records));
        CRecordsRemoteActivity records = AppDriver.startNext(CRecordsRemoteActivity.class, 60000);
        AppDriver.waitUntil(() -> tasks(records).size() == tasksBefore + 1, 20000);
        toolMenu(records, tasks(records).get(0), 25); // the newest task is this speech

        // The recognition screen receives the downloaded speech. A probe longer than 2 s shows it
        // is real audio, not an empty file.
        CSTTActivity stt = AppDriver.startNext(CSTTActivity.class, 60000);
        AppDriver.waitUntil(() -> stt.mediaProbe != null, 30000);
        assertTrue(stt.selectedFile.getName().endsWith(".mp3"));
        assertTrue("real speech lasts", stt.mediaProbe.getDuration() > 2);
        // First option in the option dialog, then start.
        int before = ShadowDialog.getShownDialogs().size();
        stt.optionButton.performClick();
        waitForDialog(before).getListView().performItemClick(null, 0, 0);
        stt.startButton.performClick();
        tapSnackbarAction(stt, stt.getString(StringRes.viewRemoteRecords));
        CRecordsRemoteActivity after = AppDriver.startNext(CRecordsRemoteActivity.class, 60000);
        // The recognition adds the second task of this run.
        AppDriver.waitUntil(() -> tasks(after).size() == tasksBefore + 2, 20000);
        return after;
    }

    /**
     * Counts the words of four or more letters in SENTENCE (weather, nice, today, will, walk,
     * park) that occur as whole words in text. Padding with spaces lets the first and last words
     * match. Example: "the weather is nice" contains " weather " and " nice ", so 2 are shared and
     * the result is true for count 2.
     */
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
        Tools.signIn("WELCOME100"); // points for two of each task

        // Two sentences, each spoken and then recognised: four tasks, each opening its own output.
        speakThenRecognise(SENTENCE, 0);
        // The first call started from 0 tasks and left 2, so the second starts from 2.
        CRecordsRemoteActivity records2 = speakThenRecognise(SECOND, 2);
        Set<File> opened = new HashSet<>();
        for (TaskInfo task : tasks(records2)) {
            File file = open(records2, task);
            // Each opened file has the size the server reports for that output, and the set of 4
            // shows each task opened its own file.
            assertEquals(task.getOutputs().get(0).getSize().longValue(), file.length());
            opened.add(file);
        }
        assertEquals(4, opened.size());
        // Oldest, since the list is newest first: the first sentence's speech and its recognition.
        TaskInfo speech = oldestWithOutput(tasks(records2), ".mp3");
        TaskInfo text = oldestWithOutput(tasks(records2), ".txt");
        // the first recognition's text shares words with the first sentence
        String recognised = new String(Files.readAllBytes(open(records2, text).toPath()), StandardCharsets.UTF_8);
        assertTrue(recognised, sharesWords(recognised, 2));

        // Save the speech (entry 0): downloaded, then written where the document picker points.
        toolMenu(records2, speech, 0);
        ShadowActivity shadow = shadowOf(records2);
        AtomicReference<Intent> request = new AtomicReference<>();
        AppDriver.waitUntil(() -> {
            // peek rather than get, so the loop can keep looking until the document request
            // arrives.
            Intent i = shadow.peekNextStartedActivity();
            if (i != null && Intent.ACTION_CREATE_DOCUMENT.equals(i.getAction())) {
                request.set(i);
                return true;
            }
            return false;
        }, 20000);
        File saved = new File(tmp.getRoot(), "saved.mp3");
        Uri uri = Uri.parse("content://documents/saved.mp3");
        // Stands in for the document provider: what the app writes to this URI goes to the saved
        // file.
        shadowOf(records2.getContentResolver()).registerOutputStream(uri, new FileOutputStream(saved));
        shadow.receiveResult(request.get(), Activity.RESULT_OK, new Intent().setData(uri));
        // Done when the saved file reaches the output's server-reported size.
        AppDriver.waitUntil(() -> saved.length() > 0 && saved.length() == speech.getOutputs().get(0).getSize(), 20000);

        // Delete the text task (entry 6, then confirm): it leaves the list and the server.
        int before = ShadowDialog.getShownDialogs().size();
        toolMenu(records2, text, 6);
        // before + 1 because the tool menu itself is the first new dialog and the confirmation is
        // the second.
        AlertDialog confirm = waitForDialog(before + 1);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitUntil(() -> tasks(records2).size() == 3, 20000);
        assertFalse(tasks(records2).contains(text));
        // Reloading from the server still gives 3, so the task was deleted there and not only
        // hidden.
        records2.onRefresh();
        AppDriver.waitUntil(() -> !records2.refreshLayout.isRefreshing(), 20000);
        assertEquals(3, tasks(records2).size());

        // A speech whose file is gone from the server and the cache: the download fails once and says so.
        TaskInfo gone = oldestWithOutput(tasks(records2), ".mp3");
        unnamed.CacheUtils.getCachedFile(records2, gone.getOutputs().get(0).getPath()).delete();
        String url = gone.getOutputs().get(0).getDownloadUrl();
        // The server file is named by the last segment of the download URL.
        new File(AppDriver.server.getFileDir(), url.substring(url.lastIndexOf('/') + 1)).delete();
        records2.adapter.getView(records2.adapter.getItems().indexOf(gone), null, records2.listView).findViewById(unnamed.R.id.viwOpen).performClick();
        AppDriver.waitUntil(() -> records2.getString(StringRes.download_failed).equals(AppDriver.lastToast()), 20000);
    }

    @Test
    public void overLongTextIsRefusedByTheScreen() throws Exception {
        AppDriver.startBackend();
        AppDriver.launchToMain();
        CTTSActivity tts = openTts();
        // Builds text one "word " (5 chars) at a time until it exceeds max. For max 10: 5, 10,
        // then 15, so 15 characters are sent.
        int max = tts.ttsConfig.getMaxLength();
        StringBuilder text = new StringBuilder();
        while (text.length() <= max) text.append("word ");
        tts.inputText.setText(text);
        tts.generateButton.performClick();
        String message = tts.getString(StringRes.text_too_long, max);
        // The toast uses a custom view, so its text is searched within that view.
        AppDriver.waitUntil(() -> ShadowToast.getLatestToast() != null
                && findByText(ShadowToast.getLatestToast().getView(), message) != null, 10000);
        // The counter shows length over limit, for example "15/10".
        assertTrue(AppDriver.visibleTexts(tts.countLabel).get(0).contains(text.length() + "/" + max));
    }

    @Test
    public void loggedOutUserIsAskedToLogInOnEachSpeechScreen() throws Exception {
        AppDriver.startBackend().setCustomValue("auto_annm_login", false); // no anonymous sign-in at start
        try {
            AppDriver.launchToMain();
        } finally {
            // Restored in finally so later tests sign in anonymously again.
            AppDriver.server.setCustomValue("auto_annm_login", true);
        }
        assertTrue(((com.garrolix.vcompress.CApp) RuntimeEnvironment.getApplication()).isConsentMissing());
        Activity[] screens = {
                Robolectric.buildActivity(CTTSActivity.class).setup().get(),
                Robolectric.buildActivity(CSTTActivity.class).setup().get(),
                Robolectric.buildActivity(CRecordsRemoteActivity.class).setup().get()};
        // Each screen's expected message, in the same order as screens.
        int[] messages = {StringRes.login_required, StringRes.loginMessage, StringRes.loginRequiredMessage};
        for (int i = 0; i < screens.length; i++) {
            Activity screen = screens[i];
            String message = screen.getString(messages[i]);
            // Waits for a showing dialog with this screen's message. Earlier screens' dialogs may
            // still be up, so every shown dialog is checked.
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
