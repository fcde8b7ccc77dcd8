/*
 * Previews and renders a rotated copy of one video. onActivityCreated checks the path and starts
 * loading the media info. onMediaInfoLoaded keeps that info and starts the preview, whose script
 * executeScript builds from the checked angle; changing the angle restarts the preview. The start
 * button checks the info, permission and score, then runs runRotation on the background executor.
 * runRotation renders to a temp file, copies it to the output location, records it and deducts the
 * score.
 */
package com.garrolix.vcompress.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioGroup;

import java.io.File;
import java.util.List;

import unnamed.Analytics;
import unnamed.AppBaseActivity;
import unnamed.AppFileUtils;
import unnamed.AsyncExecutor;
import unnamed.PreviewBaseActivity;
import unnamed.ErrorFormatter;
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
 * Rotates a video (extra "KVFP") by 90, 180 or 270 degrees clockwise; record type 8.
 */
public class CRotationActivity extends PreviewBaseActivity implements ReverseCallback {

    public static final Logger LOG = Logger.getLogger(CRotationActivity.class);
    public ViewGroup bannerContainer = null;
    public View startButton = null;
    public RadioGroup rotationGroup = null;

    public String filePath = null;
    /**
     * The preview surface size, set by onSurfaceViewSizeChanged; executeScript waits until both
     * values are positive.
     */
    public int viewWidth = 0;
    public int viewHeight = 0;
    /**
     * Loads the media info with this activity as its callback, and later stores the finished
     * record.
     */
    public RecordManager mediaLoader = null;
    public FileInfo mediaInfo = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Keeps the screen on during preview and rendering.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(LayoutRes.activity_rotation);
        super.onActivityCreated(savedInstanceState);
        initToolbar();

        setTitle(StringRes.rotation);

        bannerContainer = (ViewGroup) getView(ResIds.banner_container);
        rotationGroup = (RadioGroup) getView(ResIds.rg_rotation);
        startButton = getView(ResIds.btn_start);

        filePath = getIntent().getStringExtra("KVFP");
        // An empty or missing path shows an error and finishes before any listener is set.
        if (StringUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            toastError(StringRes.file_not_found);
            finish();
            return;
        }

        // Each angle change restarts the preview, whose script is built from the newly checked
        // angle.
        rotationGroup.setOnCheckedChangeListener((group, checkedId) -> restartPlayer());
        startButton.setOnClickListener(v -> runOnVersionSafeUiThread(this::startRotationTask));

        mediaLoader = new MediaPresenter(getApp(), this);
        mediaLoader.loadMediaInfo(filePath);
    }

    @Override
    public void onResume() {
        super.onResume();
        bannerContainer.postDelayed(() -> showBanner(bannerContainer), 2000);
    }

    @Override
    public void onSurfaceViewSizeChanged(int width, int height) {
        super.onSurfaceViewSizeChanged(width, height);
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public ViewGroup getPlayerViewGroup() {
        return (ViewGroup) getView(ResIds.player_container);
    }

    @Override
    public void executeScript() {
        // Preview plays only once the info and surface size are known, and never after the screen
        // has finished.
        if (mediaInfo == null || viewWidth <= 0 || viewHeight <= 0 || isFinished)
            return;
        // The preview uses the same filter the output will use.
        String script = StringUtils.format(AppFileUtils.getScript("rotation_script_1"), filePath, buildRotationFilter());
        MediaHelper.playMedia(ErrorFormatter.format(script), this);
    }

    /**
     * The transpose filter of the checked angle: 90 clockwise, 180, or 270 (90 counterclockwise).
     */
    public final String buildRotationFilter() {
        int checkedId = rotationGroup.getCheckedRadioButtonId();
        // Any other id, including -1 when nothing is checked, falls through to 90 degrees
        // clockwise.
        if (checkedId == ResIds.rb_rotate_180) return AppFileUtils.getScript("rotation_script_3");
        if (checkedId == ResIds.rb_rotate_270) return AppFileUtils.getScript("rotation_script_4");
        return AppFileUtils.getScript("rotation_script_2");
    }

    @Override
    public void onMediaInfoLoaded(FileInfo f) {
        // Needs a positive duration and a first video stream with a positive width and height, so
        // an audio-only file is rejected.
        if (f == null || f.getDuration() <= 0 || f.getVideoStreams().size() <= 0
                || f.getVideoStreams().get(0).getWidth() <= 0 || f.getVideoStreams().get(0).getHeight() <= 0) {
            toastError(StringRes.media_info_error);
            finish();
            return;
        }
        mediaInfo = f;
        // The preview starts on the UI thread once the info is known.
        runOnSafeUiThread(this::restartPlayer);
    }

    @Override
    public void onListLoaded(List items) {
    }

    @Override
    public void onListUpdated(List items) {
    }

    private void startRotationTask() {
        if (mediaInfo == null) {
            toastError(StringRes.media_info_error);
            return;
        }
        if (!hasFeatureAuth("rotation_vip")) {
            alertNeedVip();
            return;
        }
        if (scoreNotEnough("rotation_score")) {
            // A guest is asked to log in; anyone else is told the score is short.
            if (app.isGuest()) {
                alertNeedLogin();
            } else {
                alertNeedScore("rotation_score");
            }
            return;
        }
        showProgressDialog();
        stopPlayer();
        // The filter is read here on the UI thread, because it reads the RadioGroup. Capturing it
        // at the click keeps later angle changes from affecting the running job.
        String filter = buildRotationFilter();
        AsyncExecutor.execute(() -> {
            runRotation(filter);
            hideProgressDialog();
        });
    }

    private void runRotation(String filter) {
        File inFile = new File(filePath);
        // A title such as "Rotation" becomes the suffix "_rotation".
        String postfix = "_" + getString(StringRes.rotation).replace(" ", "_").toLowerCase().trim();
        // Output is rendered to a temp file first and copied to the output location only on
        // success.
        File outTmpFile = AppFileUtils.createTempOutputFile(getApp(), inFile, postfix, null);
        String script = StringUtils.format(AppFileUtils.getScript("rotation_script_5"), inFile.getAbsolutePath(), filter, outTmpFile.getAbsolutePath());

        double totalTime = mediaInfo.getDuration();
        boolean ret = processWithProgress(script, totalTime, StringRes.progress_format, false);

        File outFile = null;
        if (ret) {
            outFile = AppFileUtils.createOutputFile(getApp(), inFile.getName(), postfix, null);
            ret = FileTypes.copyFile(outTmpFile, outFile);
            // A failed copy removes the partly written output file.
            if (!ret && outFile.exists()) outFile.delete();
        }
        // The temp file is deleted in every case.
        if (outTmpFile.exists()) outTmpFile.delete();

        if (ret) {
            RecordItem ri = new RecordItem();
            ri.setType(8);
            ri.setFile(outFile);
            ri.setCreateTime(System.currentTimeMillis());
            mediaLoader.addRecord(ri);

            // Score is deducted only after the copy succeeds and the record is added.
            asyncDeductFeatureScore("rotation_score", getString(StringRes.rotation));
            // The action opens the records only for VIP users or when recordAfterDone allows it,
            // and finishes the screen in every case.
            toastSnackAction(getContentRootView(), StringRes.process_success, StringRes.view_records, v -> {
                if (isVip() || recordAfterDone()) {
                    startActivity(new Intent(this, CRecordActivity.class));
                }
                finish();
            });
        } else {
            // On failure, confirming the dialog restarts the preview that was stopped before
            // rendering.
            alert(StringRes.tips, StringRes.process_failed, StringRes.confirm, (dialog, which) -> restartPlayer());
        }
    }
}
