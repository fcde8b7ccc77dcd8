/*
 * The screen takes its source video from the "KVFP" extra and asks MediaPresenter for the media
 * info; onMediaInfoLoaded stores it and starts the preview. While no subtitle is picked,
 * executeScript plays the source alone; after one is picked, it plays the source with that
 * subtitle. Picking goes through pickFiles and onFilePickResult, which sets secondPath and
 * restarts the preview. The start button checks its preconditions on the UI thread, then runs
 * runSubtitle on AsyncExecutor: it renders to a temp file, copies that to the output file, stores
 * a record of type 24 and deducts the feature score. mediaInfo and the surface size gate both the
 * preview and the export; the export also needs secondPath.
 */
package com.garrolix.vcompress.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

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
 * Subtitles: burns a subtitle file it picks (.srt or .ass) into the source video's picture with
 * the subtitles filter; the sound is copied.
 */
public class CSubtitleActivity extends PreviewBaseActivity implements ReverseCallback {

    public static final Logger LOG = Logger.getLogger(CSubtitleActivity.class);

    public ViewGroup bannerContainer = null;
    public TextView pickedView = null;
    public View pickButton = null;
    public View startButton = null;

    /**
     * The "KVFP" path; onActivityCreated closes the screen if it is empty or missing on disk.
     */
    public String sourcePath = null;
    /**
     * The picked subtitle file. It stays null until onFilePickResult accepts one, and while it is
     * null the preview plays the source alone.
     */
    public String secondPath = null;
    /**
     * Size of the preview surface, taken from onSurfaceViewSizeChanged. It is zero until then, and
     * zero blocks both executeScript and startSubtitle.
     */
    public int viewWidth = 0;
    public int viewHeight = 0;

    public RecordManager recordStore = null;
    /**
     * Set only by onMediaInfoLoaded once the duration and first video stream size pass; null means
     * not loaded yet or rejected.
     */
    public FileInfo mediaInfo = null;

    // Subtitle files the filter can burn in
    public static final Set<String> SUBTITLE_EXTENSIONS = new LinkedHashSet<>();

    static {
        // The entries are lower case because onFilePickResult lower-cases the picked extension
        // before looking it up.
        SUBTITLE_EXTENSIONS.add(".srt");
        SUBTITLE_EXTENSIONS.add(".ass");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Keeps the screen on while the preview or a long export runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(LayoutRes.activity_subtitle);
        super.onActivityCreated(savedInstanceState);
        initToolbar();
        setTitle(StringRes.subtitle);

        bannerContainer = getView(ResIds.banner_container);
        pickedView = getView(ResIds.picked_file);
        pickButton = getView(ResIds.pick_button);
        startButton = getView(ResIds.btn_start);

        sourcePath = getIntent().getStringExtra("KVFP");
        // Returning here leaves the listeners and the media loader unset, so nothing else runs for
        // a bad path.
        if (StringUtils.isEmpty(sourcePath) || !new File(sourcePath).exists()) {
            toastError(StringRes.invalid_params);
            finish();
            return;
        }

        pickButton.setOnClickListener(v -> pickFiles(SUBTITLE_EXTENSIONS, 1));
        startButton.setOnClickListener(v -> runOnVersionSafeUiThread(this::startSubtitle));

        // The loader answers through the ReverseCallback methods of this class; onMediaInfoLoaded
        // is the one that starts the preview.
        recordStore = new MediaPresenter(getApp(), this);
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
        // A cancelled or empty pick keeps any subtitle picked before.
        if (!ok || paths == null || paths.length <= 0) {
            return;
        }
        // Only the first returned path is used.
        String path = paths[0];
        // A directory or a missing path is refused with the same message as a wrong extension.
        // Because the extension is lower-cased first, a name ending in ".SRT" also passes.
        if (!new File(path).isFile() || !SUBTITLE_EXTENSIONS.contains(FileTypes.getExtension(path).toLowerCase())) {
            toastError(StringRes.unsupported_format);
            return;
        }
        secondPath = path;
        pickedView.setText(new File(path).getName());
        // Restarting makes executeScript switch from the plain source to the subtitle preview.
        restartPlayer();
    }

    /**
     * The checks run in a fixed order (media and surface, picked file, feature access, score); the
     * first one that fails shows its message and stops.
     */
    private void startSubtitle() {
        if (mediaInfo == null || viewWidth <= 0 || viewHeight <= 0) {
            toastError(StringRes.media_info_error);
            return;
        }
        if (StringUtils.isEmpty(secondPath)) {
            toastError(StringRes.pick_subtitle_first);
            return;
        }

        if (!hasFeatureAuth("subtitle_vip")) {
            alertNeedVip();
            return;
        }

        if (scoreNotEnough("subtitle_score")) {
            // When score is short, a user who is not logged in is asked to log in rather than told
            // to get more score.
            if (app.isNotLoggedIn()) {
                alertNeedLogin();
            } else {
                alertNeedScore("subtitle_score");
            }
            return;
        }

        showProgressDialog();
        // The preview is stopped before the export starts, so both never run at once.
        stopPlayer();
        AsyncExecutor.execute(() -> {
            runSubtitle();
            stopPlayer();
            // Runs after runSubtitle returns, whether it succeeded or failed.
            hideProgressDialog();
        });
    }

    private void runSubtitle() {
        // The title has its spaces turned into underscores, is lower-cased and gets a leading "_".
        // For example, "Add Subtitle" becomes "_add_subtitle".
        String dstTag = "_" + getString(StringRes.subtitle).replace(" ", "_").toLowerCase().trim();
        File srcFile = new File(sourcePath);
        File tempFile = AppFileUtils.createTempFile(getApp(), srcFile, dstTag, null);

        // The template gets three values in this order: the source path, the subtitle path and the
        // temp output path.
        String cmd = StringUtils.format(AppFileUtils.getScript("subtitle_script_2"), sourcePath, secondPath, tempFile.getAbsolutePath());
        double duration = mediaInfo.getDuration();
        // The source duration is the total that progress is measured against.
        boolean ok = processWithProgress(cmd, duration, StringRes.processing_progress, true);

        File dstFile = null;
        if (ok) {
            // The result reaches the output folder only after the render has succeeded. A copy
            // that fails deletes its partial output, so no broken file gets a record.
            dstFile = AppFileUtils.createOutputFile(getApp(), srcFile.getName(), dstTag, null);
            ok = FileTypes.copyFile(tempFile, dstFile);
            if (!ok && dstFile.exists()) {
                dstFile.delete();
            }
        }
        if (ok) {
            RecordItem recordItem = new RecordItem();
            recordItem.setType(24);
            recordItem.setFile(dstFile);
            recordItem.setCreateTime(System.currentTimeMillis());
            recordStore.addRecord(recordItem);
            // The score is deducted only after the output file exists and its record is stored.
            asyncDeductFeatureScore("subtitle_score", getString(StringRes.subtitle));
            toastSnackAction(getContentRootView(), StringRes.process_succeed, StringRes.view_records, v -> {
                // The records screen opens only for a VIP or when recordAfterDone allows it; the
                // screen closes in either case.
                if (isVip() || recordAfterDone()) {
                    startActivity(new Intent(this, CRecordActivity.class));
                }
                finish();
            });
        } else {
            // Confirming the failure dialog restarts the preview that startSubtitle stopped.
            alert(StringRes.dialog_title, StringRes.process_failed, StringRes.ok, (d, w) -> restartPlayer());
        }
        // The temp file is removed after both success and failure.
        if (tempFile.exists()) {
            tempFile.delete();
        }
    }

    @Override
    public void executeScript() {
        // isFinished keeps a closing screen from starting a new player.
        if (mediaInfo == null || viewWidth <= 0 || viewHeight <= 0 || isFinished) {
            return;
        }
        // Until a subtitle file is picked the source plays alone.
        String cmd = StringUtils.isEmpty(secondPath)
                ? StringUtils.format(AppFileUtils.getScript("play_script_1"), sourcePath)
                : StringUtils.format(AppFileUtils.getScript("subtitle_script_1"), sourcePath, secondPath);
        MediaHelper.playMedia(ErrorFormatter.prepareScript(cmd), this);
    }

    @Override
    public ViewGroup getPlayerViewGroup() {
        return getView(ResIds.player_container);
    }

    @Override
    public void onMediaInfoLoaded(FileInfo info) {
        // The file is refused when it has no duration, no video stream or no size for its first
        // video stream; without those the screen has nothing to preview, so it closes.
        if (info == null || info.getDuration() <= 0 || info.getVideoStreams().size() <= 0
                || info.getVideoStreams().get(0).getWidth() <= 0 || info.getVideoStreams().get(0).getHeight() <= 0) {
            toastError(StringRes.media_info_error);
            finish();
            return;
        }
        mediaInfo = info;
        // Playback is started through runOnSafeUiThread rather than called directly from this
        // callback.
        runOnSafeUiThread(this::restartPlayer);
    }

    @Override
    public void onListLoaded(List list) {
    }

    @Override
    public void onListUpdated(List list) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is requested 2000 ms after every resume.
        bannerContainer.postDelayed(() -> showBanner(bannerContainer), 2000);
    }
}
