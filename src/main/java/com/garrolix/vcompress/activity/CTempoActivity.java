/*
 * The screen takes a video from the "KVFP" extra and starts the preview once MediaPresenter
 * reports a duration and a video stream and the surface has a size. Tapping the speed label opens
 * a SeekBarDialog whose 0..150 slider maps linearly to the speed factor; confirming it stores
 * speed, updates the label and restarts the preview. Both the preview and the export pass the
 * factor as the two-decimal text from formatSpeed. startTempoTask captures that text before
 * handing off to runTempo on AsyncExecutor. runTempo picks a template by whether the file has
 * audio, scales the progress total by the factor, copies the temp result to the output file and
 * stores a record of type 9.
 */
package com.garrolix.vcompress.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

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
import unnamed.SeekBarDialog;
import unnamed.StringRes;
import unnamed.StringUtils;

/**
 * Changes the speed of a video (extra "KVFP"), 0.5x to 2.0x: the video timestamps are divided by
 * the factor and the audio tempo multiplied by it, so the duration becomes duration / speed;
 * record type 9.
 */
public class CTempoActivity extends PreviewBaseActivity implements ReverseCallback {

    public static final Logger LOG = Logger.getLogger(CTempoActivity.class);
    public ViewGroup bannerContainer = null;
    public View startButton = null;
    public TextView speedText = null;
    // Speed factor, 0.5 .. 2.0 in steps of 0.01.
    public double speed = 1.0;

    /**
     * The "KVFP" path; onActivityCreated closes the screen if it is empty or missing.
     */
    public String filePath = null;
    /**
     * Size of the preview surface from onSurfaceViewSizeChanged; executeScript waits until both
     * values are non-zero.
     */
    public int viewWidth = 0;
    public int viewHeight = 0;
    public RecordManager mediaLoader = null;
    /**
     * Set only when onMediaInfoLoaded accepts the file; both executeScript and startTempoTask
     * check it.
     */
    public FileInfo mediaInfo = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(LayoutRes.activity_tempo);
        super.onActivityCreated(savedInstanceState);
        initToolbar();

        setTitle(StringRes.tempo);

        bannerContainer = (ViewGroup) getView(ResIds.banner_container);
        speedText = (TextView) getView(ResIds.tv_speed);
        startButton = getView(ResIds.btn_start);

        filePath = getIntent().getStringExtra("KVFP");
        if (StringUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            toastError(StringRes.file_not_found);
            finish();
            return;
        }

        // The label starts at "1.00", the default speed.
        speedText.setText(getString(StringRes.speed_format, formatSpeed(speed)));
        speedText.setOnClickListener(this::onSpeedClicked);
        startButton.setOnClickListener(v -> runOnVersionSafeUiThread(this::startTempoTask));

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
        if (mediaInfo == null || viewWidth <= 0 || viewHeight <= 0 || isFinished)
            return;
        // The template gets the path and the factor text, for example "1.25".
        String script = StringUtils.format(AppFileUtils.getScript("tempo_script_1"), filePath, formatSpeed(speed));
        MediaHelper.playMedia(ErrorFormatter.format(script), this);
    }

    public final void onSpeedClicked(View v) {
        SeekBarDialog dialog = new SeekBarDialog(this);
        dialog.setTitle(StringRes.speed);
        // 150 is the slider position for 2.0x.
        dialog.setMax(150);
        // For example, the default speed 1.0 opens the slider at 50.
        dialog.setProgress(speedToProgress(speed));
        // The slider shows the speed it stands for, for example position 75 shows "1.25x".
        dialog.setValueFormatter((progress, max) -> formatSpeed(progressToSpeed(progress)) + "x");
        dialog.setConfirmListener(value -> {
            // Only a confirmed slider value changes the speed and restarts the preview.
            speed = progressToSpeed(value);
            speedText.setText(getString(StringRes.speed_format, formatSpeed(speed)));
            restartPlayer();
        });
        dialog.show();
    }

    /** Slider 0..150 is speed 0.5..2.0, e.g. 50 is 1.0. */
    public static double progressToSpeed(int progress) {
        // Dividing by 100.0 keeps the fraction, so 75 becomes 1.25; dividing by the integer 100
        // would give 1.0.
        return 0.5 + progress / 100.0;
    }

    public static int speedToProgress(double speed) {
        // Rounding protects the inverse from floating-point error. For example, (1.25 - 0.5) * 100
        // gives 75, and a value landing at 74.9999 would still give 75 rather than 74.
        return (int) Math.round((speed - 0.5) * 100);
    }

    public static String formatSpeed(double speed) {
        // Two decimals are always shown, for example 0.5 prints as "0.50".
        return StringUtils.format("%.2f", speed);
    }

    @Override
    public void onMediaInfoLoaded(FileInfo f) {
        // The file is refused when it has no duration or no video stream, and the screen closes.
        if (f == null || f.getDuration() <= 0 || f.getVideoStreams().size() <= 0) {
            toastError(StringRes.media_info_error);
            finish();
            return;
        }
        mediaInfo = f;
        // Playback is started through runOnSafeUiThread rather than called directly from this
        // callback.
        runOnSafeUiThread(this::restartPlayer);
    }

    @Override
    public void onListLoaded(List items) {
    }

    @Override
    public void onListUpdated(List items) {
    }

    private void startTempoTask() {
        // Unlike the preview, the export does not wait for a surface size, only for the media
        // info.
        if (mediaInfo == null) {
            toastError(StringRes.media_info_error);
            return;
        }
        if (!hasFeatureAuth("tempo_vip")) {
            alertNeedVip();
            return;
        }
        if (scoreNotEnough("tempo_score")) {
            // When score is short, a guest is asked to log in instead.
            if (app.isGuest()) {
                alertNeedLogin();
            } else {
                alertNeedScore("tempo_score");
            }
            return;
        }
        showProgressDialog();
        stopPlayer();
        // The factor is fixed here as the same two-decimal text the label shows, so a later slider
        // change does not alter an export that is running.
        String factor = formatSpeed(speed);
        AsyncExecutor.execute(() -> {
            runTempo(factor);
            hideProgressDialog();
        });
    }

    private void runTempo(String factor) {
        File inFile = new File(filePath);
        String postfix = "_" + getString(StringRes.tempo).replace(" ", "_").toLowerCase().trim();
        File outTmpFile = AppFileUtils.createTempOutputFile(getApp(), inFile, postfix, null);
        // Without an audio stream the atempo part is left out.
        String template = mediaInfo.getAudioStreams().size() > 0 ? "tempo_script_2" : "tempo_script_3";
        // The template gets three values in this order: the input path, the factor text and the
        // temp output path.
        String script = StringUtils.format(AppFileUtils.getScript(template), inFile.getAbsolutePath(), factor, outTmpFile.getAbsolutePath());

        // The output runs duration / speed seconds, which is what progress is reported against.
        double totalTime = mediaInfo.getDuration() / Double.parseDouble(factor);
        // Because the rounded text is parsed back, the total uses the same factor as the command.
        // For example, a 90 s source at "0.50" has a 180 s total.
        boolean ret = processWithProgress(script, totalTime, StringRes.progress_format, false);

        File outFile = null;
        if (ret) {
            // The output is written only after the render has succeeded. A copy that fails deletes
            // its partial output.
            outFile = AppFileUtils.createOutputFile(getApp(), inFile.getName(), postfix, null);
            ret = FileTypes.copyFile(outTmpFile, outFile);
            if (!ret && outFile.exists()) outFile.delete();
        }
        // The temp file is removed before the outcome is reported, after both success and failure.
        if (outTmpFile.exists()) outTmpFile.delete();

        if (ret) {
            RecordItem ri = new RecordItem();
            // Record type 9 marks tempo results. The score is deducted only after the record is
            // stored.
            ri.setType(9);
            ri.setFile(outFile);
            ri.setCreateTime(System.currentTimeMillis());
            mediaLoader.addRecord(ri);

            asyncDeductFeatureScore("tempo_score", getString(StringRes.tempo));
            toastSnackAction(getContentRootView(), StringRes.process_success, StringRes.view_records, v -> {
                // The records screen opens only for a VIP or when recordAfterDone allows it; the
                // screen closes either way.
                if (isVip() || recordAfterDone()) {
                    startActivity(new Intent(this, CRecordActivity.class));
                }
                finish();
            });
        } else {
            // Confirming the failure dialog restarts the preview that startTempoTask stopped.
            alert(StringRes.tips, StringRes.process_failed, StringRes.confirm, (dialog, which) -> restartPlayer());
        }
    }
}
