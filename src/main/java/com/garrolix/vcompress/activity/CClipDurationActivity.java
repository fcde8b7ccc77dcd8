/*
 * Lets the user choose a time range in the video whose path arrives in the intent, previews only
 * that range, and then either keeps just that range (cut) or drops it and joins the parts before
 * and after it (remove). Media info loads asynchronously through the presenter. onMediaInfoLoaded
 * sets clipInfo and a full-length range, and the pickers and the cut and remove actions do nothing
 * useful until then. The pickers change startTime and endTime and restart the player.
 * executeScript plays only the chosen range, and onCurrentTime seeks back to the start when
 * playback leaves it. Cut and remove validate the range, stop playback and run a media command on
 * a background executor. That command writes a temp file, which is then moved to an output file,
 * recorded, and reported in a dialog.
 */
package com.garrolix.vcompress.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.garrolix.media.listeners.OnProcessingListener;
import com.garrolix.vcompress.CApp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import unnamed.TimeInputDialog;
import unnamed.MediaHelper;
import unnamed.AppBaseActivity;
import unnamed.RecordManager;
import unnamed.PreviewBaseActivity;
import unnamed.ReverseCallback;
import unnamed.FormatUtils;
import unnamed.StringUtils;
import unnamed.ErrorFormatter;
import unnamed.ResIds;

/**
 * Acts as the presenter's callback, so media info and list results arrive through
 * onMediaInfoLoaded, onListLoaded and onListUpdated below.
 */
public class CClipDurationActivity extends PreviewBaseActivity implements ReverseCallback {

    public static final Logger LOG = Logger.getLogger(CClipDurationActivity.class);

    public View cutButton = null;
    public View removeButton = null;
    public View startButton = null;
    public View endButton = null;

    public TextView startText = null;
    public TextView endText = null;

    public AppCompatCheckBox keepAudioCheckBox = null;

    public ViewGroup bannerContainer = null;

    /**
     * Path read from the "KVFP" intent extra; onActivityCreated finishes the activity when it is
     * empty or names no existing file.
     */
    public String filePath = null;
    public Map params2 = new HashMap<>();
    /**
     * Created with this activity as its callback; also stores each finished output as a record.
     */
    public RecordManager processor = null;
    /**
     * Null until onMediaInfoLoaded accepts a result; every action checks it first.
     */
    public FileInfo clipInfo = null;
    /**
     * Range bounds in seconds. onMediaInfoLoaded resets them to 0 and the full duration, and the
     * pickers keep startTime below endTime.
     */
    public double startTime = 0;
    public double endTime = 0;

    /**
     * While true, onCurrentTime does not seek again; it is cleared 2000 ms after each seek.
     */
    public boolean seekLocked = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Keeps the screen on during preview and long-running processing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(LayoutRes.activity_clip_duration);
        super.onActivityCreated(savedInstanceState);
        initToolbar();

        setTitle(StringRes.clip_duration);

        removeButton = getView(ResIds.remove_button);

        bannerContainer = (ViewGroup) getView(ResIds.banner_container);

        startButton = getView(ResIds.start_button);

        endButton = getView(ResIds.end_button);

        startText = (TextView) getView(ResIds.start_text);

        endText = (TextView) getView(ResIds.end_text);

        keepAudioCheckBox = (AppCompatCheckBox) getView(ResIds.keep_audio_checkbox);

        removeButton = getView(ResIds.remove_button);

        cutButton = getView(ResIds.cut_button);

        // Read before the processor is created, so a bad path leaves no presenter, listeners or
        // media load running.
        filePath = getIntent().getStringExtra("KVFP");

        if (StringUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            toastError(StringRes.file_not_found);
            // Returns right after finish so the listener setup and loadMediaInfo below never run
            // for a missing file.
            finish();
            return;
        }

        processor = new MediaPresenter(getApp(), this);

        // Both action buttons start their work through runOnVersionSafeUiThread, so validation,
        // dialogs and the checkbox read happen there.
        cutButton.setOnClickListener(view -> {
            runOnVersionSafeUiThread(() -> {
                startCutClip();
            });
        });

        removeButton.setOnClickListener(view -> {
            runOnVersionSafeUiThread(() -> {
                startRemoveClip();
            });
        });

        startButton.setOnClickListener(v -> {
            pickStartTime(v);
        });

        endButton.setOnClickListener(v -> {
            pickEndTime(v);
        });

        // Issued last, after all listeners exist; the answer arrives in onMediaInfoLoaded.
        processor.loadMediaInfo(filePath);
    }

    /**
     * Both labels are rebuilt from the current fields, so call this after any change to startTime
     * or endTime.
     */
    private void updateTimeTexts() {
        startText.setText(getString(StringRes.start_time_format, FormatUtils.formatSeconds(startTime)));
        endText.setText(getString(StringRes.end_time_format, FormatUtils.formatSeconds(endTime)));
    }

    /**
     * Checks run in this order: range inside the duration, start before end, VIP feature, then
     * score. When score is short, a logged-out user is asked to log in rather than to add score.
     */
    private void startCutClip() {
        if (clipInfo == null || startTime < 0 || startTime > clipInfo.getDuration() || endTime < 0 || endTime > clipInfo.getDuration()) {
            toastError(StringRes.invalid_time);
            return;
        }
        if (startTime >= endTime) {
            toastError(StringRes.start_not_before_end);
            return;
        }

        if (!hasFeatureAuth("clip_duration_vip")) {
            alertNeedVip();
            return;
        }
        if (scoreNotEnough("clip_duration_score")) {
            if (app.isNotLoggedIn()) {
                alertNeedLogin();
            } else {
                alertNeedScore("clip_duration_score");
            }
            return;
        }

        // The checkbox is read here, before the background task starts, and the value is passed
        // into cutClip.
        final boolean keepAudio = keepAudioCheckBox.isChecked();
        showProgressDialog();
        // Playback is stopped before processing starts; the success and failure dialogs restart or
        // stop it again.
        if (isPlayerActive()) {
            stopPlayer();
        }
        // cutClip blocks until the media command ends, so it runs off the UI thread and the
        // progress dialog is hidden afterwards.
        AsyncExecutor.execute(() -> {
            cutClip(keepAudio);
            hideProgressDialog();
        });
    }

    /**
     * Same flow as startCutClip, but only the VIP feature check applies; there is no score check
     * here and no score deduction in removeClip.
     */
    public final void startRemoveClip() {
        if (clipInfo == null || startTime < 0 || startTime > clipInfo.getDuration() || endTime < 0 || endTime > clipInfo.getDuration()) {
            toastError(StringRes.invalid_time);
            return;
        }

        // Rejects a range that covers the whole clip, since nothing would remain. For example, a
        // duration of 60 with start 0 and end 60 gives 60 >= 60 and is refused.
        if (endTime - startTime >= clipInfo.getDuration()) {
            toastError(StringRes.invalid_time);
            return;
        }

        if (startTime >= endTime) {
            toastError(StringRes.start_not_before_end);
            return;
        }

        if (!hasFeatureAuth("clip_duration_vip")) {
            alertNeedVip();
            return;
        }

        final boolean keepAudio = keepAudioCheckBox.isChecked();
        showProgressDialog();
        if (isPlayerActive()) {
            stopPlayer();
        }
        AsyncExecutor.execute(() -> {
            removeClip(keepAudio);
            hideProgressDialog();
        });
    }

    /**
     * Runs on the background executor. It builds one command from the loaded scripts, runs it into
     * a temp file, and on success moves that file to an output file and records it.
     */
    public final void cutClip(boolean keepAudio) {
        Analytics.getInstance().logEvent(getApp(), "point_0018");

        String cutClipScript2 = AppFileUtils.loadScript("clip_duration_script_2");
        String cutClipScript10 = AppFileUtils.loadScript("clip_duration_script_10");
        String startTimeStr = FormatUtils.formatSeconds(startTime);
        String endTimeStr = FormatUtils.formatSeconds(endTime);
        // Output name suffix taken from the localized title: spaces become underscores, then it is
        // lowercased. For example, "Clip Duration" would become "clip_duration".
        String suffix = getString(StringRes.clip_duration).replace(" ", "_").toLowerCase().trim();

        File file = new File(filePath);

        File file2 = AppFileUtils.createTempFile(getApp(), file, "_" + suffix, null);

        // Length of the kept range, used only to scale progress updates.
        final double duration = endTime - startTime;

        // Arguments in order: input path, an extra fragment (empty when audio is kept, script 10
        // otherwise), start, end and temp output path.
        String cmd = StringUtils.format(cutClipScript2, filePath, keepAudio ? "" : cutClipScript10, startTimeStr, endTimeStr, file2.getAbsolutePath());
        boolean success = MediaHelper.processVideo(AppBaseActivity.encryptCmd(cmd), new OnProcessingListener() {
            @Override
            public void onProcessBegin(String cmd) {
            }

            @Override
            public boolean wantToStop(String cmd) {
                return false;
            }

            @Override
            public void onProcessUpdated(String cmd, double currentMs) {
                // Progress is the reported value as a percentage of duration, clamped to 0–100.
                // For example, 5 against a duration of 20 shows "25.00%".
                double progress = currentMs * 100 / duration;
                if (progress > 100) {
                    progress = 100;
                }
                if (progress < 0) {
                    progress = 0;
                }
                String progressStr = StringUtils.format("%.2f%%", progress);
                showProgressDialog(getString(StringRes.progress_format, progressStr));
            }

            @Override
            public void onProcessEnd(String cmd, boolean result, String output) {
            }
        });

        File file3 = null;
        // After a successful move the temp file is gone. If the move fails, both files are deleted
        // and success becomes false, so the failure dialog is shown.
        if (success) {
            file3 = AppFileUtils.createOutputFile(getApp(), file.getName(), "_" + suffix, null);
            success = FileTypes.moveFile(file2, file3);
            if (!success) {
                if (file2.exists()) {
                    file2.delete();
                }
                if (file3.exists()) {
                    file3.delete();
                }
            }
        }

        if (success) {
            Analytics.getInstance().logEvent(getApp(), "point_0019");
            RecordItem item = new RecordItem();
            // Type 4 is the record type this screen uses for both cut and remove outputs.
            item.setType(4);
            item.setFile(file3);
            item.setCreateTime(System.currentTimeMillis());
            processor.addRecord(item);

            // Score is deducted asynchronously and only after the output is saved and recorded.
            asyncDeductFeatureScore("clip_duration_score", getString(StringRes.clip_duration));
            // "Keep editing" only stops the player. "View records" opens CRecordActivity for VIP
            // users or when recordAfterDone allows it, and finishes this screen in both cases.
            alert(StringRes.tips, StringRes.process_success, StringRes.keep_editing, (dialog, id) -> {
                if (isPlayerActive()) {
                    stopPlayer();
                }
            }, StringRes.view_records, (dialog, id) -> {
                if (isVip() || recordAfterDone()) {
                    Intent intent = new Intent(this, CRecordActivity.class);
                    startActivity(intent);
                }
                finish();
            });
        } else {
            Analytics.getInstance().logEvent(getApp(), "point_0020");
            alert(StringRes.tips, StringRes.process_failed, StringRes.confirm, (dialog, id) -> restartPlayer());
        }

        // Removes any temp file left behind when processing failed after creating it.
        if (file2.exists()) {
            file2.delete();
        }
    }

    /**
     * Builds a command that trims each kept stream into two segments, before startTime and after
     * endTime, and concatenates them. The segments are built from the loaded scripts, with labels
     * formed from each stream's index.
     */
    public final void removeClip(boolean keepAudio) {
        Analytics.getInstance().logEvent(getApp(), "point_0018");

        String cutClipScript3 = AppFileUtils.loadScript("clip_duration_script_3");
        String cutClipScript4 = AppFileUtils.loadScript("clip_duration_script_4");
        String cutClipScript5 = AppFileUtils.loadScript("clip_duration_script_5");
        String cutClipScript6 = AppFileUtils.loadScript("clip_duration_script_6");
        String cutClipScript7 = AppFileUtils.loadScript("clip_duration_script_7");
        String cutClipScript8 = AppFileUtils.loadScript("clip_duration_script_8");
        String cutClipScript9 = AppFileUtils.loadScript("clip_duration_script_9");

        // ss1 collects the per-stream trim fragments, ss2 their labels in concatenation order, ss3
        // the output labels and ss4 one script-7 fragment per output label.
        StringBuilder ss1 = new StringBuilder();
        StringBuilder ss2 = new StringBuilder();
        StringBuilder ss3 = new StringBuilder();
        StringBuilder ss4 = new StringBuilder();

        // Stream indices come from the loaded media info, so labels follow the file's own stream
        // numbering rather than list positions.
        List<FileInfo.VideoStream> vs = clipInfo.getVideoStreams();
        // Without "keep audio" the join takes the video streams alone, as cutClip drops audio.
        List<FileInfo.AudioStream> as = keepAudio ? clipInfo.getAudioStreams() : new ArrayList<>();
        // segment before the removed range
        for (int i = 0; i < vs.size(); i++) {
            FileInfo.VideoStream v = vs.get(i);
            int vid = v.getIndex();
            // The label for segment 0 of this stream goes into ss2 and is also attached to the
            // trim fragment covering 0.0 up to startTime.
            String item = StringUtils.format(cutClipScript8, vid, 0);
            ss2.append(item);
            ss1.append(StringUtils.format(cutClipScript4, vid, 0.0, startTime, item));
        }
        for (int i = 0; i < as.size(); i++) {
            FileInfo.AudioStream a = as.get(i);
            int aid = a.getIndex();
            String item = StringUtils.format(cutClipScript8, aid, 0);
            ss2.append(item);
            ss1.append(StringUtils.format(cutClipScript5, aid, 0.0, startTime, item));
        }
        // segment after the removed range
        for (int i = 0; i < vs.size(); i++) {
            FileInfo.VideoStream v = vs.get(i);
            int vid = v.getIndex();
            // The same stream gets a segment-1 label, trimmed from endTime to the full duration.
            // Labels are therefore ordered segment 0 video, audio, then segment 1 video, audio.
            String item = StringUtils.format(cutClipScript8, vid, 1);
            ss2.append(item);
            ss1.append(StringUtils.format(cutClipScript4, vid, endTime, clipInfo.getDuration(), item));
        }
        for (int i = 0; i < as.size(); i++) {
            FileInfo.AudioStream a = as.get(i);
            int aid = a.getIndex();
            String item = StringUtils.format(cutClipScript8, aid, 1);
            ss2.append(item);
            ss1.append(StringUtils.format(cutClipScript5, aid, endTime, clipInfo.getDuration(), item));
        }
        // One output label per stream, in the same video-then-audio order as the inputs.
        for (int i = 0; i < vs.size(); i++) {
            FileInfo.VideoStream v = vs.get(i);
            int vid = v.getIndex();
            String item = StringUtils.format(cutClipScript9, vid);
            ss3.append(item);
            ss4.append(StringUtils.format(cutClipScript7, item));
        }
        for (int i = 0; i < as.size(); i++) {
            FileInfo.AudioStream a = as.get(i);
            int aid = a.getIndex();
            String item = StringUtils.format(cutClipScript9, aid);
            ss3.append(item);
            ss4.append(StringUtils.format(cutClipScript7, item));
        }
        // Joins the collected labels: 2 is the segment count (0 and 1), followed by the video and
        // audio stream counts and the output labels.
        String ss5 = StringUtils.format(cutClipScript6, ss2.toString(), 2, vs.size(), as.size(), ss3.toString());
        String ss6 = ss1.toString() + ss5;

        String suffix = getString(StringRes.clip_duration).replace(" ", "_").toLowerCase().trim();

        File file = new File(filePath);

        File file2 = AppFileUtils.createTempFile(getApp(), file, "_" + suffix, null);

        // Length of what remains. For example, removing 10–25 from a 60-second clip gives 10 + 60
        // − 25 = 45.
        final double duration = startTime + clipInfo.getDuration() - endTime;

        // Arguments: input path, trim fragments plus the join fragment, the per-output fragments,
        // then the temp file.
        String cmd = StringUtils.format(cutClipScript3, file.getAbsolutePath(), ss6, ss4.toString(), file2);
        boolean success = MediaHelper.processVideo(AppBaseActivity.encryptCmd(cmd), new OnProcessingListener() {
            @Override
            public void onProcessBegin(String cmd) {
            }

            @Override
            public boolean wantToStop(String cmd) {
                return false;
            }

            @Override
            public void onProcessUpdated(String cmd, double currentMs) {
                // Same clamped percentage as in cutClip, measured against the remaining length.
                double progress = currentMs * 100 / duration;
                if (progress > 100) {
                    progress = 100;
                }
                if (progress < 0) {
                    progress = 0;
                }
                String progressStr = StringUtils.format("%.2f%%", progress);
                showProgressDialog(getString(StringRes.progress_format, progressStr));
            }

            @Override
            public void onProcessEnd(String cmd, boolean result, String output) {
            }
        });

        File file3 = null;
        if (success) {
            file3 = AppFileUtils.createOutputFile(getApp(), file.getName(), "_" + suffix, null);
            success = FileTypes.moveFile(file2, file3);
            if (!success) {
                if (file2.exists()) {
                    file2.delete();
                }
                if (file3.exists()) {
                    file3.delete();
                }
            }
        }

        if (success) {
            Analytics.getInstance().logEvent(getApp(), "point_0019");
            RecordItem item = new RecordItem();
            item.setType(4);
            item.setFile(file3);
            item.setCreateTime(System.currentTimeMillis());
            processor.addRecord(item);

            alert(StringRes.tips, StringRes.process_success, StringRes.keep_editing, (dialog, id) -> {
                if (isPlayerActive()) {
                    stopPlayer();
                }
            }, StringRes.view_records, (dialog, id) -> {
                if (isVip() || recordAfterDone()) {
                    Intent intent = new Intent(this, CRecordActivity.class);
                    startActivity(intent);
                }
                finish();
            });
        } else {
            Analytics.getInstance().logEvent(getApp(), "point_0020");
            alert(StringRes.tips, StringRes.process_failed, StringRes.confirm, (dialog, id) -> restartPlayer());
        }

        if (file2 != null && file2.exists()) {
            file2.delete();
        }
    }

    /**
     * Called to (re)start the preview. It plays only from startTime for endTime − startTime
     * seconds, and only once media info with at least one video stream is loaded and the activity
     * is not finishing.
     */
    @Override
    public void executeScript() {
        if (clipInfo != null && clipInfo.getVideoStreams().size() > 0 && !isFinished) {
            String tagName = AppFileUtils.loadScript("clip_duration_script_1");
            String startTimeStr = FormatUtils.formatSeconds(startTime);
            // Length written with three decimals. For example, start 12.5 and end 30 give
            // "17.500".
            String durationStr = StringUtils.format("%.3f", endTime - startTime);
            StringBuilder sb = new StringBuilder();
            sb.append(StringUtils.format(tagName, filePath, startTimeStr, durationStr));
            MediaHelper.playMedia(ErrorFormatter.format(sb.toString()), this);
        }
    }

    @Override
    public void onListLoaded(List list) {
    }

    @Override
    public void onMediaInfoLoaded(FileInfo fileInfo) {
        // A null result, a non-positive duration or no video stream closes the screen, because
        // none of the actions can run without them.
        if (fileInfo == null || fileInfo.getDuration() <= 0 || fileInfo.getVideoStreams().size() <= 0) {
            toastError(StringRes.load_media_failed);
            finish();
            return;
        }
        clipInfo = fileInfo;
        startTime = 0;
        // A new file starts with the whole clip selected.
        endTime = fileInfo.getDuration();
        // The labels are changed only through runOnSafeUiThread.
        runOnSafeUiThread(() -> updateTimeTexts());
    }

    @Override
    public void onListUpdated(List list) {
    }

    /**
     * Keeps the preview looping inside the chosen range.
     */
    @Override
    public void onCurrentTime(double currentTime, boolean isEnd) {
        super.onCurrentTime(currentTime, isEnd);

        // jump back to the start when playback leaves the selected range
        if (!seekLocked && (((int) currentTime) < (startTime - 1) || (endTime > startTime && currentTime >= endTime))) {
            seekLocked = true;
            // The delayed unlock is posted through removeButton, so further seeks are held off for
            // 2 seconds after each seek.
            removeButton.postDelayed(() -> {
                seekLocked = false;
            }, 2000);
            seekTo(startTime);
        }
    }

    @Override
    public ViewGroup getPlayerViewGroup() {
        return (ViewGroup) getView(ResIds.player_view_group);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The banner is shown 2 seconds after every resume.
        bannerContainer.postDelayed(() -> showBanner(bannerContainer), 2000);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Does nothing before media info loads. It splits startTime into hours, minutes, seconds and
     * milliseconds to prefill the dialog. For example, 3725.5 gives 1, 2, 5 and 500.
     */
    public final void pickStartTime(View v) {
        if (clipInfo == null) {
            return;
        }
        // The duration is truncated to whole seconds for the bound. For example, with a
        // 59.8-second clip, any start above 59 is rejected.
        final int maxSec = (int) clipInfo.getDuration();
        int totalSec = (int) startTime;
        int h = totalSec / 3600;
        int m = (totalSec % 3600) / 60;
        int s = (totalSec % 3600) % 60;
        int ms = (int) ((startTime * 1000) % 1000);
        TimeInputDialog.show(this, h, m, s, ms, new TimeInputDialog.OnTimeInputListener() {
            @Override
            public void onTimeInput(int hourOfDay, int minute, int second, int millSec) {
                // The entered parts are converted back into seconds, so 1 h 2 m 5 s 500 ms gives
                // 3725.5.
                double newStartTime = 3600 * hourOfDay + 60 * minute + second + (double) millSec / 1000;
                if (newStartTime < 0 || newStartTime > maxSec) {
                    toastError(StringRes.invalid_time);
                    return;
                }
                // Start must stay strictly before the current end, which keeps the range non-empty
                // for the cut and preview.
                if (newStartTime >= endTime) {
                    toastError(StringRes.start_not_before_end);
                    return;
                }
                startTime = newStartTime;
                // The player restarts so the preview uses the new range, then the labels are
                // refreshed.
                restartPlayer();
                updateTimeTexts();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Mirrors pickStartTime for the end bound. The new value must lie within 0..maxSec and
     * strictly after startTime.
     */
    public final void pickEndTime(View v) {
        if (clipInfo == null) {
            return;
        }
        // Because of truncation, the initial full-length end can fail re-entry unchanged. For
        // example, a duration of 59.8 gives maxSec 59, so entering 59.8 is rejected.
        final int maxSec = (int) clipInfo.getDuration();
        int totalSec = (int) endTime;
        int h = totalSec / 3600;
        int m = (totalSec % 3600) / 60;
        int s = (totalSec % 3600) % 60;
        int ms = (int) ((endTime * 1000) % 1000);
        TimeInputDialog.show(this, h, m, s, ms, new TimeInputDialog.OnTimeInputListener() {
            @Override
            public void onTimeInput(int hourOfDay, int minute, int second, int millSec) {
                double newEndTime = 3600 * hourOfDay + 60 * minute + second + (double) millSec / 1000;
                if (newEndTime < 0 || newEndTime > maxSec) {
                    toastError(StringRes.invalid_time);
                    return;
                }
                if (newEndTime <= startTime) {
                    toastError(StringRes.end_not_after_start);
                    return;
                }
                endTime = newEndTime;
                restartPlayer();
                updateTimeTexts();
            }

            @Override
            public void onCancel() {
            }
        });
    }
}
