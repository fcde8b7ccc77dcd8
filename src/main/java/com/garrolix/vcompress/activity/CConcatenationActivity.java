/*
 * Builds an ordered list of videos from the "KVFPS" extra and from picks, loading each file's
 * media info in the background and keeping files and infos as parallel lists. startConcat needs at
 * least two files plus the feature right and score. runConcat then builds one command from both
 * lists, runs it against the summed duration, copies the temporary MP4 to the output place and
 * records it. Both lists are filled under a lock on files from a background thread, and
 * refreshList reads them on the UI thread to redraw the list view.
 */
package com.garrolix.vcompress.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppBaseActivity;
import unnamed.AppFileUtils;
import unnamed.AsyncExecutor;
import unnamed.FileInfo;
import unnamed.FileTypes;
import unnamed.LayoutRes;
import unnamed.Logger;
import unnamed.MediaHelper;
import unnamed.MediaPresenter;
import unnamed.RecordItem;
import unnamed.RecordManager;
import unnamed.ResIds;
import unnamed.ReverseCallback;
import unnamed.StringRes;
import unnamed.StringUtils;

/**
 * Joins several picked videos, in the order they were picked, into one file. Every input is
 * scaled and padded to the size of the first one and re-encoded, so inputs of different sizes and
 * codecs join; an input without audio gets silence for its length.
 */
public class CConcatenationActivity extends AppBaseActivity implements ReverseCallback {

    public static final Logger LOG = Logger.getLogger(CConcatenationActivity.class);

    public ViewGroup bannerContainer = null;
    public ListView listView = null;
    public View emptyView = null;
    public View pickButton = null;
    public View startButton = null;

    /**
     * Used here only to add the finished record; its callbacks are left empty.
     */
    public RecordManager recordStore = null;

    // Picked files and their media info, in pick order
    public List<File> files = new ArrayList<>();
    /**
     * infos.get(i) describes files.get(i); the two are only added together, under the lock on
     * files.
     */
    public List<FileInfo> infos = new ArrayList<>();
    public ArrayAdapter<String> adapter = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(LayoutRes.activity_concatenation);
        initToolbar();
        setTitle(StringRes.concat);

        bannerContainer = getView(ResIds.banner_container);
        listView = getView(ResIds.list_view);
        emptyView = getView(ResIds.empty_view);
        pickButton = getView(ResIds.pick_button);
        startButton = getView(ResIds.btn_start);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);

        pickButton.setOnClickListener(v -> pickFiles(FileTypes.VIDEO_EXTENSIONS, -1));
        startButton.setOnClickListener(v -> runOnVersionSafeUiThread(this::startConcat));

        recordStore = new MediaPresenter(getApp(), this);

        // Paths handed in by the caller are added as if they had been picked.
        String[] paths = getIntent().getStringArrayExtra("KVFPS");
        if (paths != null && paths.length > 0) {
            // The extra goes through the same background loading as a pick.
            onFilePickResult(true, paths);
        }
        // The first refresh shows the empty view; handed-in files appear when their loading
        // finishes and refreshes the list again.
        refreshList();
    }

    @Override
    public void onFilePickResult(boolean ok, String[] paths) {
        // An empty or cancelled pick changes nothing.
        if (!ok || paths == null || paths.length <= 0) {
            return;
        }
        showProgressDialog(StringRes.W5);
        AsyncExecutor.execute(() -> {
            int bad = 0;
            for (String path : paths) {
                // Files without a readable video stream can not be joined and are left out.
                FileInfo fi = MediaHelper.loadFileInfo(path);
                if (fi == null || fi.getDuration() <= 0 || fi.getVideoStreams().size() <= 0
                        || fi.getVideoStreams().get(0).getWidth() <= 0 || fi.getVideoStreams().get(0).getHeight() <= 0) {
                    // E.g. picking two videos and one audio-only file adds the two videos and
                    // counts one bad, since the audio file has no video stream.
                    bad++;
                    continue;
                }
                // The lock keeps each file and its info added as a pair while refreshList may be
                // reading.
                synchronized (files) {
                    files.add(new File(path));
                    infos.add(fi);
                }
            }
            if (bad > 0) {
                // A single toast is shown however many files were left out.
                toastError(StringRes.media_info_error);
            }
            hideProgressDialog();
            // The list view is redrawn on the UI thread, even when nothing was added.
            runOnSafeUiThread(this::refreshList);
        });
    }

    public final void refreshList() {
        // The rows are rebuilt from scratch each time, so they follow files in order.
        adapter.clear();
        synchronized (files) {
            for (File f : files) {
                adapter.add(f.getName());
            }
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(files.size() > 0 ? View.GONE : View.VISIBLE);
    }

    private void startConcat() {
        // With fewer than two files there is nothing to join.
        if (files.size() < 2) {
            toastError(StringRes.concat_need_two);
            return;
        }

        if (!hasFeatureAuth("concat_vip")) {
            alertNeedVip();
            return;
        }

        if (scoreNotEnough("concat_score")) {
            if (app.isNotLoggedIn()) {
                alertNeedLogin();
            } else {
                alertNeedScore("concat_score");
            }
            return;
        }

        showProgressDialog();
        AsyncExecutor.execute(() -> {
            runConcat();
            hideProgressDialog();
        });
    }

    /**
     * The command line for the files: the inputs, one scale/pad part per video and one audio part
     * per file (its first audio stream, or silence of its length), joined by the concat filter.
     * Audio is left out only when no file has any.
     */
    public final String buildCommand(List<File> files, List<FileInfo> infos, String outPath) {
        // The target size comes from the first file's first video stream, and every input is
        // scaled and padded to it.
        FileInfo.VideoStream first = infos.get(0).getVideoStreams().get(0);
        // Sizes are made even for the encoder, e.g. 853x480 becomes 852x480.
        int w = first.getWidth() / 2 * 2;
        int h = first.getHeight() / 2 * 2;

        // withAudio decides for every segment at once: either each file gets an audio part or none
        // does.
        boolean withAudio = false;
        for (FileInfo fi : infos) {
            if (fi.getAudioStreams().size() > 0) {
                withAudio = true;
            }
        }

        StringBuilder inputs = new StringBuilder();
        StringBuilder parts = new StringBuilder();
        StringBuilder names = new StringBuilder();
        // For each file i this adds an input fragment, a video part for index i at w x h, and its
        // label; when withAudio is set it also adds an audio part and its label. E.g. with two
        // files where the second is a silent 5.0 s clip, file 0 uses its own stream and file 1
        // gets silence of 5.0.
        for (int i = 0; i < files.size(); i++) {
            FileInfo fi = infos.get(i);
            inputs.append(StringUtils.format(AppFileUtils.getScript("concat_script_1"), files.get(i).getAbsolutePath()));
            parts.append(StringUtils.format(AppFileUtils.getScript("concat_script_2"), i, w, h));
            names.append(StringUtils.format(AppFileUtils.getScript("concat_script_5"), i));
            if (withAudio) {
                if (fi.getAudioStreams().size() > 0) {
                    parts.append(StringUtils.format(AppFileUtils.getScript("concat_script_3"), i));
                } else {
                    parts.append(StringUtils.format(AppFileUtils.getScript("concat_script_4"), i, fi.getDuration()));
                }
                names.append(StringUtils.format(AppFileUtils.getScript("concat_script_6"), i));
            }
        }
        // The final template gets the inputs, the parts followed by the names, the segment count
        // and the output path.
        String sf = AppFileUtils.getScript(withAudio ? "concat_script_7" : "concat_script_8");
        return StringUtils.format(sf, inputs.toString(), parts.toString() + names, files.size(), outPath);
    }

    private void runConcat() {
        // The postfix comes from the localized title, e.g. "Concat" gives "_concat".
        String dstTag = "_" + getString(StringRes.concat).replace(" ", "_").toLowerCase().trim();
        File srcFile = files.get(0);
        // Both the temporary and the final name are derived from the first file.
        File tempFile = AppFileUtils.createTempFile(getApp(), srcFile, dstTag, ".mp4");

        // The total is the sum of all durations, e.g. 10 s and 15.5 s give 25.5 s, the length of
        // the joined output.
        double total = 0;
        for (FileInfo fi : infos) {
            total += fi.getDuration();
        }

        String cmd = buildCommand(files, infos, tempFile.getAbsolutePath());
        boolean ok = processWithProgress(cmd, total, StringRes.processing_progress, true);

        File dstFile = null;
        if (ok) {
            dstFile = AppFileUtils.createOutputFile(getApp(), srcFile.getName(), dstTag, ".mp4");
            // The file is copied, and a half-written target is deleted when the copy fails.
            ok = FileTypes.copyFile(tempFile, dstFile);
            if (!ok && dstFile.exists()) {
                dstFile.delete();
            }
        }
        if (ok) {
            RecordItem recordItem = new RecordItem();
            // A type 12 record pointing at the final file is added through recordStore.
            recordItem.setType(12);
            recordItem.setFile(dstFile);
            recordItem.setCreateTime(System.currentTimeMillis());
            recordStore.addRecord(recordItem);
            // Score is deducted only after the output is copied and recorded.
            asyncDeductFeatureScore("concat_score", getString(StringRes.concat));
            toastSnackAction(getContentRootView(), StringRes.process_succeed, StringRes.view_records, v -> {
                if (isVip() || recordAfterDone()) {
                    startActivity(new Intent(this, CRecordActivity.class));
                }
                finish();
            });
        } else {
            // A failure only shows a dialog; this screen has no preview to restart.
            alert(StringRes.dialog_title, StringRes.process_failed, StringRes.ok, null);
        }
        // The temporary file is deleted whatever the outcome.
        if (tempFile.exists()) {
            tempFile.delete();
        }
    }

    @Override
    public void onListLoaded(List list) {
    }

    @Override
    public void onMediaInfoLoaded(FileInfo fileInfo) {
    }

    @Override
    public void onListUpdated(List list) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting on the container's view shows the banner on the UI thread two seconds after each
        // resume.
        bannerContainer.postDelayed(() -> showBanner(bannerContainer), 2000);
    }
}
