/*
 * The screen keeps the paths from the "KSFPS" extra that exist on disk and closes if none remain.
 * If the app already holds tasks, it forwards the extra unchanged to CTasksActivity and closes.
 * Otherwise it fills a spinner with the format names from FormatDao. startTranscode turns each
 * kept file into one Task whose command uses the chosen format, adds it to the app's task list,
 * then opens CTasksActivity and closes. Nothing is converted on this screen.
 */
package com.garrolix.vcompress.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.garrolix.vcompress.entity.Format;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppBaseActivity;
import unnamed.AppFileUtils;
import unnamed.FileTypes;
import unnamed.FormatDao;
import unnamed.LayoutRes;
import unnamed.ResIds;
import unnamed.StringRes;
import unnamed.StringUtils;
import unnamed.Task;

/**
 * Converts the files passed under "KSFPS" to a container picked from the format config. Each file
 * becomes one task of the app's list (record type 1), run by ProccessService and followed in
 * CTasksActivity.
 */
public class CTranscodeActivity extends AppBaseActivity {

    public ViewGroup bannerContainer = null;
    public Spinner formatSpinner = null;
    public TextView filesText = null;

    /**
     * Holds only the paths that are non-empty and exist; any others are dropped without a message.
     */
    public List<String> filePaths = new ArrayList<>();
    /**
     * Kept in the same order as the spinner entries, so the spinner position indexes this list.
     */
    public List<Format> formats = new ArrayList<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(LayoutRes.activity_transcode);
        initToolbar();
        setTitle(StringRes.transcode);

        bannerContainer = getView(ResIds.banner_container);
        formatSpinner = getView(ResIds.sp_format);
        filesText = getView(ResIds.tv_files);

        String[] paths = getIntent().getStringArrayExtra("KSFPS");
        if (paths != null) {
            for (String path : paths) {
                if (StringUtils.isNotEmpty(path) && new File(path).exists()) filePaths.add(path);
            }
        }
        // The screen closes only when no usable path is left.
        if (filePaths.isEmpty()) {
            toastError(StringRes.file_not_found);
            finish();
            return;
        }
        // While a batch is listed, the tasks screen is shown instead; it tells that the new files
        // are dropped.
        if (getApp().getTasksCopy().size() > 0) {
            Intent intent = new Intent(this, CTasksActivity.class);
            // The original array is passed on, including any paths filtered out above.
            intent.putExtra("KSFPS", paths);
            startActivity(intent);
            finish();
            return;
        }

        // The names are added in query order so the spinner and formats stay aligned.
        formats = new FormatDao(getApp().getDatabase()).queryAll();
        List<String> names = new ArrayList<>();
        for (Format format : formats) {
            names.add(format.name);
        }
        formatSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));

        List<String> fileNames = new ArrayList<>();
        for (String path : filePaths) {
            fileNames.add(new File(path).getName());
        }
        // One file name per line.
        filesText.setText(TextUtils.join("\n", fileNames));

        getView(ResIds.btn_start).setOnClickListener(v -> runOnVersionSafeUiThread(this::startTranscode));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check keeps a resume from failing when setup stopped before the view was looked
        // up.
        if (bannerContainer != null) bannerContainer.postDelayed(() -> showBanner(bannerContainer), 2000);
    }

    public final void startTranscode() {
        // There may be no formats to pick from, or no item selected.
        if (formats.isEmpty() || formatSpinner.getSelectedItemPosition() < 0) {
            toastError(StringRes.selectOptionFirst);
            return;
        }
        if (!hasFeatureAuth("transcode_vip")) {
            alertNeedVip();
            return;
        }
        // When score is short, a guest is asked to log in instead.
        if (scoreNotEnough("transcode_score")) {
            if (app.isGuest()) {
                alertNeedLogin();
            } else {
                alertNeedScore("transcode_score");
            }
            return;
        }

        Format format = formats.get(formatSpinner.getSelectedItemPosition());
        String postfix = "_" + getString(StringRes.transcode).replace(" ", "_").toLowerCase().trim();
        // Audio containers get the audio alone.
        String template = FileTypes.isAudio("a." + format.ext) ? "transcode_script_2" : "transcode_script_1";
        for (String path : filePaths) {
            File inFile = new File(path);
            // The temp output takes the format's extension.
            File outTmpFile = AppFileUtils.createTempOutputFile(getApp(), inFile, postfix, format.ext);
            // The template gets three values in this order: the input path, the format's format
            // value and the temp path; the filled command goes through encryptCmd before it is
            // stored in the Task.
            Task task = new Task(encryptCmd(StringUtils.format(AppFileUtils.getScript(template), inFile.getAbsolutePath(), format.format, outTmpFile.getAbsolutePath())));
            task.inputPath = inFile.getAbsolutePath();
            task.outputPath = outTmpFile.getAbsolutePath();
            // Type 1 is the record type given to transcode results.
            task.type = 1;
            getApp().addTask(task);
            // The score is deducted once per file, so three files cost three deductions.
            asyncDeductFeatureScore("transcode_score", getString(StringRes.transcode));
        }
        // The tasks screen starts the service and follows the batch.
        startActivity(new Intent(this, CTasksActivity.class));
        finish();
    }
}
