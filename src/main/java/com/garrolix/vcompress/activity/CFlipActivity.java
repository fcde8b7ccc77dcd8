/*
 * Previews a video with an optional horizontal and/or vertical flip and, on request, writes a
 * flipped copy. onActivityCreated reads the input path, wires the checkboxes and start button, and
 * asks MediaPresenter for media info, which comes back through onMediaInfoLoaded. The surface size
 * (onSurfaceViewSizeChanged) and the validated media info both feed updateDisplayRect and gate
 * preview and processing. The start button checks access and score, then runFlip runs on
 * AsyncExecutor: it processes into a temp file, copies that to the final output, saves a record,
 * deducts score and deletes the temp file.
 */
package com.garrolix.vcompress.activity;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.garrolix.media.listeners.OnProcessingListener;

import java.io.File;
import java.util.List;

import unnamed.AppFileUtils;
import unnamed.AsyncExecutor;
import unnamed.StringRes;
import unnamed.Logger;
import unnamed.Analytics;
import unnamed.RecordItem;
import unnamed.FileTypes;
import unnamed.MediaPresenter;
import unnamed.LayoutRes;
import unnamed.FileInfo;
import unnamed.MediaHelper;
import unnamed.AppBaseActivity;
import unnamed.RecordManager;
import unnamed.PreviewBaseActivity;
import unnamed.ReverseCallback;
import unnamed.StringUtils;
import unnamed.ErrorFormatter;
import unnamed.ResIds;

public class CFlipActivity extends PreviewBaseActivity implements ReverseCallback {

    public static final Logger LOG = Logger.getLogger(CFlipActivity.class);
    public ViewGroup bannerContainer = null;
    public View startButton = null;
    public AppCompatCheckBox flipHorizontalCheck = null;
    public AppCompatCheckBox flipVerticalCheck = null;

    // 预览相关参数
    public String filePath = null;
    /**
     * Set only by onSurfaceViewSizeChanged; while either is zero, updateDisplayRect, executeScript
     * and startFlipTask all return early.
     */
    public int viewWidth = 0;
    public int viewHeight = 0;
    /**
     * The video's letterboxed area inside the surface, recomputed by updateDisplayRect.
     */
    public RectF displayRect = new RectF(0, 0, 0, 0);
    public RecordManager mediaLoader = null;
    public FileInfo mediaInfo = null;
    public int mediaWidth = 0;
    public int mediaHeight = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 防止锁屏
        setContentView(LayoutRes.activity_flip);
        super.onActivityCreated(savedInstanceState);
        initToolbar();

        setTitle(StringRes.flip_title);

        bannerContainer = (ViewGroup) getView(ResIds.banner_container);
        flipHorizontalCheck = (AppCompatCheckBox) getView(ResIds.cb_flip_horizontal);
        flipVerticalCheck = (AppCompatCheckBox) getView(ResIds.cb_flip_vertical);
        startButton = getView(ResIds.btn_start);

        // A missing or nonexistent path ends the screen before listeners and mediaLoader are set
        // up, so mediaLoader stays null in that case.
        filePath = getIntent().getStringExtra("KVFP");
        if (StringUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            toastError(StringRes.file_not_found);
            finish();
            return;
        }

        // Toggling either box restarts the preview so it reflects the current flip choice.
        flipHorizontalCheck.setOnCheckedChangeListener((buttonView, isChecked) -> restartPlayer());
        flipVerticalCheck.setOnCheckedChangeListener((buttonView, isChecked) -> restartPlayer());
        startButton.setOnClickListener(v -> {
            runOnVersionSafeUiThread(() -> startFlipTask());
        });

        // The result arrives asynchronously in onMediaInfoLoaded, which assigns mediaInfo only if
        // it passes validation.
        mediaLoader = new MediaPresenter(getApp(), this);
        mediaLoader.loadMediaInfo(filePath);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume posts another delayed banner call on the container.
        bannerContainer.postDelayed(() -> showBanner(bannerContainer), 2000);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSurfaceViewSizeChanged(int width, int height) {
        super.onSurfaceViewSizeChanged(width, height);
        viewWidth = width;
        viewHeight = height;
        // If media info has not arrived yet this returns early; onMediaInfoLoaded calls it again,
        // so whichever of the two arrives last computes the rectangle.
        runOnSafeUiThread(this::updateDisplayRect);
    }

    private void updateDisplayRect() {
        if (mediaInfo == null || mediaInfo.getDuration() <= 0 || mediaInfo.getVideoStreams().size() <= 0 || viewWidth <= 0 || viewHeight <= 0)
            return;

        FileInfo.VideoStream imageInfo = (FileInfo.VideoStream) mediaInfo.getVideoStreams().get(0);
        int imageWidth = imageInfo.getWidth();
        int imageHeight = imageInfo.getHeight();

        // Fits the video inside the view keeping aspect ratio: view 1080x1920 and video 1920x1080
        // give scale min(0.5625, 1.78) = 0.5625, size 1080x607, top (1920-607)/2 = 656, rect (0,
        // 656, 1080, 1263).
        double scale = Math.min(1.0 * viewWidth / imageWidth, 1.0 * viewHeight / imageHeight);
        int displayWidth = (int) (imageWidth * scale);
        int displayHeight = (int) (imageHeight * scale);
        int left = (viewWidth - displayWidth) / 2;
        int top = (viewHeight - displayHeight) / 2;
        int right = left + displayWidth;
        int bottom = top + displayHeight;
        displayRect.set(left, top, right, bottom);
    }

    @Override
    public ViewGroup getPlayerViewGroup() {
        return (ViewGroup) getView(ResIds.player_container);
    }

    @Override
    public void executeScript() {
        // Also skips when the activity is already finished, so no preview starts after closing.
        if (mediaInfo == null || mediaInfo.getVideoStreams().size() <= 0 || viewWidth <= 0 || viewHeight <= 0 || isFinished)
            return;

        String outSize = buildFlipOptions();
        StringBuilder script = new StringBuilder();
        // With no flip selected the plain play script takes only the path; otherwise flip_script_1
        // takes the path plus the flip options.
        if (StringUtils.isEmpty(outSize)) {
            script.append(StringUtils.format(AppFileUtils.getScript("play_script_1"), filePath));
        } else {
            script.append(StringUtils.format(AppFileUtils.getScript("flip_script_1"), filePath, outSize));
        }

        MediaHelper.playMedia(ErrorFormatter.format(script.toString()), this);
    }

    public final String buildFlipOptions() {
        boolean isHorizontal = flipHorizontalCheck.isChecked();
        boolean isVertical = flipVerticalCheck.isChecked();

        // Returns null when neither box is checked; callers test it with StringUtils.isEmpty.
        if (!isHorizontal && !isVertical) return null;
        StringBuilder sb = new StringBuilder();

        if (isHorizontal) {
            sb.append(AppFileUtils.getScript("flip_script_2"));
        }
        if (isVertical) {
            sb.append(AppFileUtils.getScript("flip_script_3"));
        }

        // Drops only the final character of the joined text, that is, the last character of
        // whichever fragment was appended last.
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    @Override
    public void onMediaInfoLoaded(FileInfo f) {
        // A null result, zero duration or no video stream ends the screen with an error.
        if (f == null || f.getDuration() <= 0 || f.getVideoStreams().size() <= 0) {
            toastError(StringRes.media_info_error);
            finish();
            return;
        }

        FileInfo.VideoStream imageInfo = (FileInfo.VideoStream) f.getVideoStreams().get(0);
        mediaWidth = imageInfo.getWidth();
        mediaHeight = imageInfo.getHeight();
        // The first video stream must report positive dimensions, or the screen closes.
        if (mediaWidth <= 0 || mediaHeight <= 0) {
            toastError(StringRes.media_info_error);
            finish();
            return;
        }

        // Assigned only after every check, so a non-null mediaInfo means validated info.
        mediaInfo = f;
        runOnSafeUiThread(this::updateDisplayRect);
    }

    @Override
    public void onListLoaded(List items) {
    }

    @Override
    public void onListUpdated(List items) {
    }

    private void startFlipTask() {
        if (mediaInfo == null || mediaInfo.getDuration() <= 0 || mediaInfo.getVideoStreams().size() <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            toastError(StringRes.media_info_error);
            return;
        }

        // Checks run in order: feature access first, then score; a guest short of score is asked
        // to log in instead of shown the score prompt.
        if (!hasFeatureAuth("flip_vip")) {
            alertNeedVip();
            return;
        }
        if (scoreNotEnough("flip_score")) {
            if (app.isGuest()) {
                alertNeedLogin();
            } else {
                alertNeedScore("flip_score");
            }
            return;
        }
        showProgressDialog();

        // The preview stops before the job; on the worker thread the player is stopped again and
        // the dialog hidden once runFlip returns, whatever its result.
        stopPlayer();
        AsyncExecutor.execute(() -> {
            runFlip();
            stopPlayer();
            hideProgressDialog();
        });
    }

    private void runFlip() {
        Analytics.getInstance().track(getApp(), "point_0027");

        String outSize = buildFlipOptions();
        // Both boxes unchecked means nothing to do; this return happens before any temp file
        // exists.
        if (StringUtils.isEmpty(outSize)) {
            toastError(StringRes.flip_option_required);
            return;
        }

        boolean ret;
        File inFile = new File(filePath);
        // Spaces become underscores before lowercasing, so a title "Ab Cd" gives the suffix
        // "_ab_cd".
        String postfix = "_" + getString(StringRes.flip_title).replace(" ", "_").toLowerCase().trim();
        File outTmpFile = AppFileUtils.createTempOutputFile(getApp(), inFile, postfix, null);

        // flip_script_4 takes input path, flip options and temp output path; the command is passed
        // through encryptCmd before processing.
        String script = StringUtils.format(AppFileUtils.getScript("flip_script_4"), inFile.getAbsolutePath(), outSize, outTmpFile.getAbsolutePath());

        ret = MediaHelper.processVideo(AppBaseActivity.encryptCmd(script.toString()), new OnProcessingListener() {
            // Captured once when the listener is built; the progress percentage divides by it.
            private double totalTime = mediaInfo.getDuration();

            @Override
            public void onProcessBegin(String cmd) {

            }

            @Override
            public void onProcessEnd(String cmd, boolean success, String message) {

            }

            @Override
            public void onProcessUpdated(String cmd, double time) {
                // Elapsed time over duration, clamped to 0..100: time 30 with totalTime 120 shows
                // 25.00%.
                double progress = time * 100.0 / totalTime;
                if (progress > 100.0) progress = 100.0;
                progress = progress < 0 ? 0 : progress;

                String progressStr = StringUtils.format("%.2f%%", progress);
                showProgressDialog(getString(StringRes.progress_format, progressStr));
            }

            @Override
            public boolean wantToStop(String cmd) {
                // The job is never asked to stop early.
                return false;
            }
        });

        File outFile = null;
        if (ret) {
            // The processed temp file is copied to the final output; if the copy fails, both files
            // are removed and ret stays false.
            outFile = AppFileUtils.createOutputFile(getApp(), inFile.getName(), postfix, null);
            ret = FileTypes.copyFile(outTmpFile, outFile);
            if (!ret) {
                if (outTmpFile.exists()) outTmpFile.delete();
                if (outFile.exists()) outFile.delete();
            }
        }

        if (ret) {
            Analytics.getInstance().track(getApp(), "point_0028");
            // 保存到记录
            RecordItem ri = new RecordItem();
            // Type 7 tags the record as a flip result.
            ri.setType(7);
            ri.setFile(outFile);
            ri.setCreateTime(System.currentTimeMillis());
            mediaLoader.addRecord(ri);

            // Score is deducted only after a successful copy.
            asyncDeductFeatureScore("flip_score", getString(StringRes.flip_title));
            // 提示处理完成，可前往记录页
            toastSnackAction(getContentRootView(), StringRes.process_success, StringRes.view_records, v -> {
                // The snackbar action opens the records screen only for VIP users or when
                // recordAfterDone allows it, but closes this screen either way.
                if (isVip() || recordAfterDone()) {
                    Intent intent = new Intent(this, CRecordActivity.class);
                    startActivity(intent);
                }
                finish();
            });
        } else {
            Analytics.getInstance().track(getApp(), "point_0029");
            // On failure, dismissing the dialog restarts the preview.
            alert(StringRes.tips, StringRes.process_failed, StringRes.ok, (dialog, which) ->
                    CFlipActivity.this.restartPlayer());
        }

        // Removes the temp file after both success and failure, once it has been created.
        if (outTmpFile.exists()) outTmpFile.delete();
    }
}
