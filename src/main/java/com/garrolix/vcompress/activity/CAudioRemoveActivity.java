/*
 * Collects video paths from the "KVFPS" extra or from the picker into filePaths, then queues one
 * task per path when start is pressed. onActivityCreated sends the user to CTasksActivity while
 * the app's task list is not empty, so a new batch is only built when none is listed. The extra
 * goes through onFilePickResult, the same path a pick takes. startAudioRemove checks the feature
 * right and score, fills a script template per file, hands each task to the app and leaves for the
 * tasks screen.
 */
package com.garrolix.vcompress.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppBaseActivity;
import unnamed.AppFileUtils;
import unnamed.FileTypes;
import unnamed.LayoutRes;
import unnamed.ResIds;
import unnamed.StringRes;
import unnamed.StringUtils;
import unnamed.Task;

/**
 * Removes the audio streams of videos the screen picks itself (or gets under "KVFPS"), keeping
 * the video streams as they are. Each file becomes one task of the app's list (record type 2), run
 * by ProccessService and followed in CTasksActivity.
 */
public class CAudioRemoveActivity extends AppBaseActivity {

    public ViewGroup bannerContainer = null;
    public TextView filesText = null;
    /**
     * Paths are kept exactly as given and de-duplicated by string match; this list drives both the
     * shown names and the tasks built.
     */
    public List<String> filePaths = new ArrayList<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(LayoutRes.activity_audio_remove);
        initToolbar();
        setTitle(StringRes.remove_audio);

        bannerContainer = getView(ResIds.banner_container);
        filesText = getView(ResIds.tv_files);

        // While a batch is listed, the tasks screen is shown instead.
        if (getApp().getTasksCopy().size() > 0) {
            startActivity(new Intent(this, CTasksActivity.class));
            finish();
            return;
        }

        // Each pick adds to the current list rather than replacing it; see onFilePickResult.
        getView(ResIds.pick_button).setOnClickListener(v -> pickFiles(FileTypes.VIDEO_EXTENSIONS, -1));
        getView(ResIds.btn_start).setOnClickListener(v -> runOnVersionSafeUiThread(this::startAudioRemove));

        String[] paths = getIntent().getStringArrayExtra("KVFPS");
        if (paths != null && paths.length > 0) {
            onFilePickResult(true, paths);
        } else {
            // Without handed-in paths the picker opens at once.
            pickFiles(FileTypes.VIDEO_EXTENSIONS, -1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting on the container's view runs the banner on the UI thread two seconds after each
        // resume.
        if (bannerContainer != null) bannerContainer.postDelayed(() -> showBanner(bannerContainer), 2000);
    }

    @Override
    public void onFilePickResult(boolean success, String[] paths) {
        // A failed or cancelled pick leaves the list unchanged.
        if (!success || paths == null) return;
        // A path already listed is not added again.
        for (String path : paths) {
            // Missing files are skipped without a message, e.g. picking an existing a.mp4 twice
            // plus a deleted b.mp4 adds a.mp4 once.
            if (new File(path).exists() && !filePaths.contains(path)) filePaths.add(path);
        }
        List<String> fileNames = new ArrayList<>();
        for (String path : filePaths) {
            fileNames.add(new File(path).getName());
        }
        // The text is rebuilt from the whole list, one name per line, so earlier picks stay shown.
        filesText.setText(TextUtils.join("\n", fileNames));
    }

    public final void startAudioRemove() {
        // The checks run in order (files, feature right, score), and the first that fails shows
        // its message and queues nothing.
        if (filePaths.isEmpty()) {
            toastInfo(StringRes.selectFileFirst);
            return;
        }
        if (!hasFeatureAuth("remove_audio_vip")) {
            alertNeedVip();
            return;
        }
        if (scoreNotEnough("remove_audio_score")) {
            // Guests are asked to log in; logged-in users are told their score is short.
            if (app.isGuest()) {
                alertNeedLogin();
            } else {
                alertNeedScore("remove_audio_score");
            }
            return;
        }

        // The postfix comes from the localized title, e.g. "Remove Audio" gives "_remove_audio",
        // and marks the temporary output file's name.
        String postfix = "_" + getString(StringRes.remove_audio).replace(" ", "_").toLowerCase().trim();
        for (String path : filePaths) {
            File inFile = new File(path);
            File outTmpFile = AppFileUtils.createTempOutputFile(getApp(), inFile, postfix, null);
            // The template is filled with the input's and the output's absolute paths, then passed
            // through encryptCmd before it becomes the task's command.
            Task task = new Task(encryptCmd(StringUtils.format(AppFileUtils.getScript("remove_audio_script_1"), inFile.getAbsolutePath(), outTmpFile.getAbsolutePath())));
            task.inputPath = inFile.getAbsolutePath();
            task.outputPath = outTmpFile.getAbsolutePath();
            task.type = 2;
            getApp().addTask(task);
            // The deduction sits inside the loop, so three queued files cost three deductions.
            asyncDeductFeatureScore("remove_audio_score", getString(StringRes.remove_audio));
        }
        // After finishing, a later visit meets the redirect check in onActivityCreated for as long
        // as tasks remain.
        startActivity(new Intent(this, CTasksActivity.class));
        finish();
    }
}
