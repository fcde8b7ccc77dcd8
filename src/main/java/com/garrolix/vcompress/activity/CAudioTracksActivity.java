/*
 * Lists the audio streams of one file as checkboxes and runs a single command over the checked
 * ones, either keeping them with the picture or extracting them. onActivityCreated validates the
 * path and asks the MediaPresenter for media info, and onMediaInfoLoaded rejects unusable files
 * and stores mediaInfo, which startTracks and executeScript both wait on. startTracks checks the
 * right and score on the UI thread, then processTracks runs in the background: it builds the
 * command, moves the temporary output to its final place, records it and shows the outcome dialog.
 * The preview player is stopped before processing and restarted after a failure.
 */
package com.garrolix.vcompress.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;

import java.io.File;
import java.util.ArrayList;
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
 * Audio tracks screen. It lists the audio streams of the "KVFP" file, one checkbox each, and
 * either keeps the checked ones with the picture (the others are dropped) or extracts them into
 * an audio-only file. Streams are copied, not re-encoded.
 */
public class CAudioTracksActivity extends PreviewBaseActivity implements ReverseCallback {

    public static final Logger LOG = Logger.getLogger(CAudioTracksActivity.class);

    public View keepButton = null;
    public View extractButton = null;
    public LinearLayout trackList = null;
    public ViewGroup bannerContainer = null;

    /**
     * Input path from the "KVFP" extra; it must exist, or the screen closes before anything else
     * is set up.
     */
    public String filePath = null;
    public RecordManager processor = null;
    /**
     * Null until onMediaInfoLoaded accepts the file; startTracks refuses to run and executeScript
     * plays nothing until then.
     */
    public FileInfo mediaInfo = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(LayoutRes.activity_audio_tracks);
        super.onActivityCreated(savedInstanceState);
        initToolbar();

        setTitle(StringRes.audioTracks);

        bannerContainer = (ViewGroup) getView(ResIds.BANNER_CONTAINER);
        trackList = (LinearLayout) getView(ResIds.TRACK_LIST);
        keepButton = getView(ResIds.KEEP_BUTTON);
        extractButton = getView(ResIds.EXTRACT_BUTTON);

        filePath = getIntent().getStringExtra("KVFP");
        if (StringUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            toastError(StringRes.MSG_OPEN_FAILED);
            finish();
            return;
        }

        // This activity is the presenter's callback, so onMediaInfoLoaded, onListLoaded and
        // onListUpdated come back here.
        processor = new MediaPresenter(getApp(), this);

        keepButton.setOnClickListener(view -> runOnVersionSafeUiThread(() -> startTracks(false)));
        extractButton.setOnClickListener(view -> runOnVersionSafeUiThread(() -> startTracks(true)));

        // Loading starts only after the buttons are wired; its result arrives through
        // onMediaInfoLoaded.
        processor.loadMediaInfo(filePath);
    }

    @Override
    public void onMediaInfoLoaded(FileInfo fileInfo) {
        // Without an audio stream there is nothing to keep or extract.
        if (fileInfo == null || fileInfo.getDuration() <= 0) {
            // A null info or a non-positive duration means the file could not be read as media, so
            // the screen closes.
            toastError(StringRes.MSG_INVALID_FILE);
            finish();
            return;
        }
        if (fileInfo.getAudioStreams().size() <= 0) {
            toastError(StringRes.no_audio_track);
            finish();
            return;
        }
        mediaInfo = fileInfo;
        // showTracks touches views, so it is posted through runOnSafeUiThread.
        runOnSafeUiThread(this::showTracks);
    }

    private void showTracks() {
        // Clearing first keeps a repeated load from stacking duplicate boxes.
        trackList.removeAllViews();
        List<FileInfo.AudioStream> streams = mediaInfo.getAudioStreams();
        for (int i = 0; i < streams.size(); i++) {
            AppCompatCheckBox checkBox = new AppCompatCheckBox(this);
            // Labels count from 1 by position, e.g. the third stream reads as track 3 whatever its
            // stream index is.
            checkBox.setText(getString(StringRes.audio_track_item, i + 1));
            // The tag is the stream index that the -map option names.
            checkBox.setTag(streams.get(i).getIndex());
            // Every box starts checked, so pressing keep without changes keeps every audio stream.
            checkBox.setChecked(true);
            trackList.addView(checkBox);
        }
    }

    /**
     * Stream indexes of the checked boxes, in list order.
     */
    public final List<Integer> getCheckedStreams() {
        List<Integer> indexes = new ArrayList<>();
        // Indexes come back in display order, which is stream order, so the map fragments keep the
        // input's order.
        for (int i = 0; i < trackList.getChildCount(); i++) {
            AppCompatCheckBox checkBox = (AppCompatCheckBox) trackList.getChildAt(i);
            if (checkBox.isChecked()) {
                indexes.add((Integer) checkBox.getTag());
            }
        }
        return indexes;
    }

    private void startTracks(boolean extract) {
        if (mediaInfo == null) {
            toastError(StringRes.MSG_INVALID_FILE);
            return;
        }
        // The checked list is read on the UI thread before the work moves off it, so the
        // background run sees a fixed list.
        final List<Integer> indexes = getCheckedStreams();
        // With every box unchecked there would be nothing to map, so the run is refused.
        if (indexes.isEmpty()) {
            toastError(StringRes.select_audio_track);
            return;
        }

        if (!hasFeatureAuth("audio_tracks_vip")) {
            alertNeedVip();
            return;
        }
        if (scoreNotEnough("audio_tracks_score")) {
            if (app.isNotLoggedIn()) {
                alertNeedLogin();
            } else {
                alertNeedScore("audio_tracks_score");
            }
            return;
        }

        // The player is stopped before the command runs, and the dialog is hidden once
        // processTracks returns, whatever its outcome.
        showProgressDialog();
        stopPlayer();
        AsyncExecutor.execute(() -> {
            processTracks(indexes, extract);
            hideProgressDialog();
        });
    }

    /**
     * Keep: the picture plus the checked audio streams, in the input's container. Extract: the
     * checked audio streams alone, in a Matroska audio file, which takes any audio codec as is.
     */
    public final void processTracks(List<Integer> indexes, boolean extract) {
        // One map fragment per checked index, appended in order, e.g. indexes 1 and 3 give the
        // fragment filled with 1 and then with 3.
        String mapScript = AppFileUtils.loadScript("audio_tracks_script_3");
        StringBuilder maps = new StringBuilder();
        for (int index : indexes) {
            maps.append(StringUtils.format(mapScript, index));
        }

        String suffix = getString(StringRes.audioTracks).replace(" ", "_").toLowerCase().trim();
        // Keep passes no extension, so the input's container is used; extract forces .mka.
        String ext = extract ? ".mka" : null;

        File file = new File(filePath);
        // The command writes to a temporary file, and the output location only gets a file after
        // the command has succeeded.
        File file2 = AppFileUtils.createTempFile(getApp(), file, "_" + suffix, ext);

        // The input's duration is the total that progress is measured against.
        final double duration = mediaInfo.getDuration();
        String template = AppFileUtils.loadScript(extract ? "audio_tracks_script_2" : "audio_tracks_script_1");
        // Template slots are filled in order: input path, joined map fragments, temporary output
        // path.
        String cmd = StringUtils.format(template, filePath, maps.toString(), file2.getAbsolutePath());
        boolean success = processWithProgress(cmd, duration, StringRes.MSG_PROGRESS, false);

        File file3 = null;
        if (success) {
            file3 = AppFileUtils.createOutputFile(getApp(), file.getName(), "_" + suffix, ext);
            // When the move fails, any half-written target is deleted.
            success = FileTypes.moveFile(file2, file3);
            if (!success && file3.exists()) {
                file3.delete();
            }
        }

        if (success) {
            RecordItem item = new RecordItem();
            // A type 15 record pointing at the final file is added through the presenter.
            item.setType(15);
            item.setFile(file3);
            item.setCreateTime(System.currentTimeMillis());
            processor.addRecord(item);

            // Score is taken only after the output is in place and recorded.
            asyncDeductFeatureScore("audio_tracks_score", getString(StringRes.audioTracks));
            // "Keep editing" stops playback if it is running and stays here. "View records" opens
            // the records screen only when the user is VIP or recordAfterDone() allows it, and
            // closes this screen in both cases.
            alert(StringRes.tips, StringRes.process_success, StringRes.keep_editing, (dialog, id) -> {
                if (isPlayerActive()) {
                    stopPlayer();
                }
            }, StringRes.view_records, (dialog, id) -> {
                if (isVip() || recordAfterDone()) {
                    startActivity(new Intent(this, CRecordActivity.class));
                }
                finish();
            });
        } else {
            // On failure the preview, stopped in startTracks, is restarted.
            alert(StringRes.tips, StringRes.process_failed, StringRes.confirm, (dialog, id) -> restartPlayer());
        }

        // The temporary file is deleted whatever the outcome.
        if (file2.exists()) {
            file2.delete();
        }
    }

    @Override
    public void executeScript() {
        // The preview plays only once info is loaded and while the screen is not finishing.
        if (mediaInfo != null && !isFinished) {
            String script = StringUtils.format(AppFileUtils.loadScript("play_script_1"), filePath);
            MediaHelper.playMedia(ErrorFormatter.format(script), this);
        }
    }

    @Override
    public void onListLoaded(List list) {
    }

    @Override
    public void onListUpdated(List list) {
    }

    @Override
    public ViewGroup getPlayerViewGroup() {
        return (ViewGroup) getView(ResIds.PLAYER_CONTAINER);
    }

    @Override
    public void onResume() {
        super.onResume();
        bannerContainer.postDelayed(() -> showBanner(bannerContainer), 2000);
    }
}
