/*
 * Builds a side-by-side video from the source path passed in the intent and one second video the
 * user picks. The source's media info is loaded through the presenter. Once that info and the
 * surface size are known, executeScript previews either the source alone or the merged pair. A
 * picked file is checked off the UI thread before secondPath and secondInfo are set, and
 * executeScript and runMerge read those fields. The start button checks loaded info, a picked
 * second video, feature access and score, then runs the merge on the background executor and saves
 * a record.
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
 * Video mix: the source video and a second video it picks, side by side in one frame. Both are
 * scaled to the source's height; the result is as long as the shorter one and keeps the source's
 * audio.
 */
public class CVideoMergeActivity extends PreviewBaseActivity implements ReverseCallback {

    public static final Logger LOG = Logger.getLogger(CVideoMergeActivity.class);

    public ViewGroup bannerContainer = null;
    public TextView pickedView = null;
    public View pickButton = null;
    public View startButton = null;

    /**
     * Comes from the "KVFP" extra. The screen finishes at creation if it is empty or names a
     * missing file, so later code uses it without checks.
     */
    public String sourcePath = null;
    public String secondPath = null;
    /**
     * Both stay 0 until the first onSurfaceViewSizeChanged call, and startMerge and executeScript
     * refuse to run while either is 0.
     */
    public int viewWidth = 0;
    public int viewHeight = 0;

    public RecordManager recordStore = null;
    /**
     * Set only after onMediaInfoLoaded finds a positive duration and a first video stream with
     * positive width and height; null until then.
     */
    public FileInfo mediaInfo = null;
    /**
     * Set together with secondPath on the executor thread, and only once the picked file has a
     * positive duration and at least one video stream.
     */
    public FileInfo secondInfo = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(LayoutRes.activity_video_merge);
        super.onActivityCreated(savedInstanceState);
        initToolbar();
        setTitle(StringRes.videoMix);

        bannerContainer = getView(ResIds.banner_container);
        pickedView = getView(ResIds.picked_file);
        pickButton = getView(ResIds.pick_button);
        startButton = getView(ResIds.btn_start);

        sourcePath = getIntent().getStringExtra("KVFP");
        if (StringUtils.isEmpty(sourcePath) || !new File(sourcePath).exists()) {
            toastError(StringRes.invalid_params);
            finish();
            return;
        }

        // At most one video is picked; the result arrives in onFilePickResult.
        pickButton.setOnClickListener(v -> pickFiles(FileTypes.VIDEO_EXTENSIONS, 1));
        startButton.setOnClickListener(v -> runOnVersionSafeUiThread(this::startMerge));

        recordStore = new MediaPresenter(getApp(), this);
        // The probe result comes back through onMediaInfoLoaded, which stores it and starts the
        // preview.
        recordStore.loadMediaInfo(sourcePath);
    }

    @Override
    public void onSurfaceViewSizeChanged(int w, int h) {
        super.onSurfaceViewSizeChanged(w, h);
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    public void onFilePickResult(boolean ok, String[] paths) {
        // A cancelled pick or an empty result keeps any second video picked earlier.
        if (!ok || paths == null || paths.length <= 0) {
            return;
        }
        String path = paths[0];
        showProgressDialog();
        AsyncExecutor.execute(() -> {
            // The second input must have a picture to stand beside the source.
            FileInfo fi = MediaHelper.loadFileInfo(path);
            hideProgressDialog();
            if (fi == null || fi.getDuration() <= 0 || fi.getVideoStreams().size() <= 0) {
                toastError(StringRes.media_info_error);
                return;
            }
            // Both fields are written on the executor thread; only the label and preview restart
            // are posted to the UI thread.
            secondInfo = fi;
            secondPath = path;
            runOnSafeUiThread(() -> {
                pickedView.setText(new File(path).getName());
                restartPlayer();
            });
        });
    }

    // Height both inputs are scaled to: the source's, made even for the encoder
    private int targetHeight() {
        // Reads the first video stream, which onMediaInfoLoaded ensures exists. A 1080-high source
        // stays 1080, and a 721-high one gives 721 / 2 * 2 = 720.
        return mediaInfo.getVideoStreams().get(0).getHeight() / 2 * 2;
    }

    /**
     * Runs from the start button. The checks go in order: source info and surface size, a picked
     * second video, feature access, then score. A user who is not logged in and lacks score is
     * asked to log in rather than to get more score.
     */
    private void startMerge() {
        if (mediaInfo == null || viewWidth <= 0 || viewHeight <= 0) {
            toastError(StringRes.media_info_error);
            return;
        }
        if (StringUtils.isEmpty(secondPath)) {
            toastError(StringRes.pick_second_video);
            return;
        }

        if (!hasFeatureAuth("video_mix_vip")) {
            alertNeedVip();
            return;
        }

        if (scoreNotEnough("video_mix_score")) {
            if (app.isNotLoggedIn()) {
                alertNeedLogin();
            } else {
                alertNeedScore("video_mix_score");
            }
            return;
        }

        showProgressDialog();
        // The preview is stopped before the work starts. The worker stops it again afterwards and
        // hides the progress dialog whatever the outcome.
        stopPlayer();
        AsyncExecutor.execute(() -> {
            runMerge();
            stopPlayer();
            hideProgressDialog();
        });
    }

    private void runMerge() {
        // Name tag taken from the localized title, for example "Video Mix" gives "_video_mix".
        String dstTag = "_" + getString(StringRes.videoMix).replace(" ", "_").toLowerCase().trim();
        File srcFile = new File(sourcePath);
        File tempFile = AppFileUtils.createTempFile(getApp(), srcFile, dstTag, ".mp4");

        // The output ends with the shorter input, its sound too.
        double duration = Math.min(mediaInfo.getDuration(), secondInfo.getDuration());
        // With a 12.5 s source and an 8 s second video, duration is 8. That value goes into the
        // script after the source, second path, target height and temp output path, and is also
        // passed to processWithProgress.
        String cmd = StringUtils.format(AppFileUtils.getScript("video_merge_script_2"), sourcePath, secondPath, targetHeight(), tempFile.getAbsolutePath(), duration);
        boolean ok = processWithProgress(cmd, duration, StringRes.processing_progress, true);

        File dstFile = null;
        // The engine writes to a temp file, and only a successful run is copied to the output
        // folder. A failed copy removes the partial output.
        if (ok) {
            dstFile = AppFileUtils.createOutputFile(getApp(), srcFile.getName(), dstTag, ".mp4");
            ok = FileTypes.copyFile(tempFile, dstFile);
            if (!ok && dstFile.exists()) {
                dstFile.delete();
            }
        }
        // A record is added and score deducted only after the output is saved.
        if (ok) {
            RecordItem recordItem = new RecordItem();
            recordItem.setType(19);
            recordItem.setFile(dstFile);
            recordItem.setCreateTime(System.currentTimeMillis());
            recordStore.addRecord(recordItem);
            asyncDeductFeatureScore("video_mix_score", getString(StringRes.videoMix));
            // The snackbar action opens the record list for VIP users or when recordAfterDone
            // allows it, and closes this screen in both cases.
            toastSnackAction(getContentRootView(), StringRes.process_succeed, StringRes.view_records, v -> {
                if (isVip() || recordAfterDone()) {
                    startActivity(new Intent(this, CRecordActivity.class));
                }
                finish();
            });
        } else {
            // On failure, confirming the dialog restarts the preview.
            alert(StringRes.dialog_title, StringRes.process_failed, StringRes.ok, (d, w) -> restartPlayer());
        }
        // The temp file is removed after success and failure alike.
        if (tempFile.exists()) {
            tempFile.delete();
        }
    }

    @Override
    public void executeScript() {
        // isFinished keeps playback from starting on a screen that is closing.
        if (mediaInfo == null || viewWidth <= 0 || viewHeight <= 0 || isFinished) {
            return;
        }
        // Until a second video is picked the source plays alone.
        String cmd = StringUtils.isEmpty(secondPath)
                ? StringUtils.format(AppFileUtils.getScript("play_script_1"), sourcePath)
                : StringUtils.format(AppFileUtils.getScript("video_merge_script_1"), sourcePath, secondPath, targetHeight());
        MediaHelper.playMedia(ErrorFormatter.prepareScript(cmd), this);
    }

    @Override
    public ViewGroup getPlayerViewGroup() {
        return getView(ResIds.player_container);
    }

    @Override
    public void onMediaInfoLoaded(FileInfo info) {
        // Any failing check ends the screen, since targetHeight and the scripts need the first
        // stream's size.
        if (info == null || info.getDuration() <= 0 || info.getVideoStreams().size() <= 0
                || info.getVideoStreams().get(0).getWidth() <= 0 || info.getVideoStreams().get(0).getHeight() <= 0) {
            toastError(StringRes.media_info_error);
            finish();
            return;
        }
        mediaInfo = info;
        // The preview is restarted through the UI thread once valid info is stored.
        runOnSafeUiThread(this::restartPlayer);
    }

    /**
     * The list callbacks are not used by this screen.
     */
    @Override
    public void onListLoaded(List list) {
    }

    @Override
    public void onListUpdated(List list) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is shown 2 s after each resume, posted on its own container.
        bannerContainer.postDelayed(() -> showBanner(bannerContainer), 2000);
    }
}
