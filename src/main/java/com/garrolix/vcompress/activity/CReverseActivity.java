/*
 * Lets the user pick a video file, previews it, and writes out a copy that plays the source back
 * in reverse segment order, with an option to drop audio. Startup reads the file path, and the
 * presenter loads media info. Once the media info and the surface size are both known, the display
 * rect is fitted and the preview player restarts. Starting the task checks media validity, feature
 * access and score on the UI thread, then runs on a background executor. There it cuts 5 second
 * pieces into the temp dir, concatenates them last to first into a temp file, copies that to the
 * output location and adds a record.
 */
package com.garrolix.vcompress.activity;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.garrolix.media.listeners.OnProcessingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.AppBaseActivity;
import unnamed.AppFileUtils;
import unnamed.AsyncExecutor;
import unnamed.Analytics;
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
import unnamed.ReverseCallback;
import unnamed.ResIds;
import unnamed.StringRes;
import unnamed.StringUtils;

/**
 * Acts as its own media callback (the presenter is handed this) and as the listener for a seek bar
 * whose drag end restarts the preview.
 */
public class CReverseActivity extends PreviewBaseActivity implements ReverseCallback, SeekBar.OnSeekBarChangeListener {

    public static final Logger LOG = Logger.getLogger(CReverseActivity.class);

    public ViewGroup bannerContainer = null;
    public AppCompatCheckBox optionCheckBox = null;
    public View startButton = null;

    public String filePath = null;

    /**
     * Surface size in pixels, set by onSurfaceViewSizeChanged; zero means not yet measured, and
     * every guard treats that as not ready.
     */
    public int viewWidth = 0;
    public int viewHeight = 0;
    /**
     * Letterboxed area the video occupies inside the surface, recomputed whenever the media info
     * or the surface size changes.
     */
    public RectF displayRect = new RectF(0, 0, 0, 0);

    public RecordManager recordManager = null;

    /**
     * Assigned only after onMediaInfoLoaded has validated it, so a non-null value implies a
     * positive duration and a first video stream with positive size.
     */
    public FileInfo mediaInfo = null;
    public int mediaWidth = 0;
    public int mediaHeight = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Keeps the screen on so that a long reverse run is not interrupted by the display
        // sleeping.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(LayoutRes.activity_reverse);
        super.onActivityCreated(savedInstanceState);

        initToolbar();
        setTitle(StringRes.feature_name);

        bannerContainer = (ViewGroup) getView(ResIds.banner_container);
        optionCheckBox = (AppCompatCheckBox) getView(ResIds.cb_remove_audio);
        startButton = getView(ResIds.btn_start);

        // An empty or missing path, or a file that no longer exists, ends the activity before any
        // listener or presenter is set up, so later callbacks can rely on filePath pointing at a
        // real file.
        filePath = getIntent().getStringExtra("KVFP");
        if (StringUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            toastError(StringRes.file_not_found);
            finish();
            return;
        }

        startButton.setOnClickListener(v -> runOnVersionSafeUiThread(() -> startReverseTask()));

        recordManager = new MediaPresenter(getApp(), this);
        // The presenter reports back through this activity's callback methods, so mediaInfo stays
        // null until onMediaInfoLoaded accepts the result.
        recordManager.loadMediaInfo(filePath);

        // Toggling audio removal restarts the player, so the preview uses the script variant that
        // executeScript picks from the checkbox.
        optionCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> restartPlayer());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSurfaceViewSizeChanged(int w, int h) {
        super.onSurfaceViewSizeChanged(w, h);
        viewHeight = h;
        viewWidth = w;
        // Either this or onMediaInfoLoaded may arrive first, so both call computeDisplayRect,
        // which returns early until both pieces are present.
        runOnSafeUiThread(() -> computeDisplayRect());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        refreshPreview();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        restartPlayer();
    }

    private void refreshPreview() {

    }

    /**
     * Checks run in order: valid media and measured view, then feature access, then score. A
     * missing score asks for login first when nobody is signed in.
     */
    private void startReverseTask() {
        if (mediaInfo == null || mediaInfo.getDuration() <= 0 || mediaInfo.getVideoStreams().size() <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            toastError(StringRes.media_invalid);
            return;
        }

        if (!hasFeatureAuth("reverse_vip")) {
            alertNeedVip();
            return;
        }

        if (scoreNotEnough("reverse_score")) {
            if (app.isNotLoggedIn()) {
                alertNeedLogin();
            } else {
                alertNeedScore("reverse_score");
            }
            return;
        }

        showProgressDialog();
        stopPlayer();
        // The split and concat work runs off the UI thread. The dialog is hidden only after
        // runReverse returns, whether it succeeded or failed.
        AsyncExecutor.execute(() -> {
            runReverse();
            stopPlayer();
            hideProgressDialog();
        });
    }

    // Fits the first video stream into the surface, keeping its aspect ratio and centering it
    private void computeDisplayRect() {
        if (mediaInfo == null || mediaInfo.getDuration() <= 0 || mediaInfo.getVideoStreams().size() <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }

        FileInfo.VideoStream mi = (FileInfo.VideoStream) mediaInfo.getVideoStreams().get(0);
        int mw = mi.getWidth();
        int mh = mi.getHeight();

        // Takes the smaller of the two axis scales so the whole frame fits. For example, a
        // 1920x1080 video on a 1080x1920 surface gives scales 0.5625 and about 1.78, so s is
        // 0.5625. The video becomes 1080x607 and is offset by (0, 656), giving the rect (0, 656,
        // 1080, 1263).
        double sH = viewWidth * 1.0 / mw;
        double sW = viewHeight * 1.0 / mh;

        double s = Math.min(sH, sW);
        int vw = (int) (mw * s);
        int vh = (int) (mh * s);
        int startX = (viewWidth - vw) / 2;
        int startY = (viewHeight - vh) / 2;
        displayRect.set(startX, startY, startX + vw, startY + vh);
    }

    @Override
    public void executeScript() {
        // Skips playback when media or surface is not ready, or once the activity has finished.
        if (mediaInfo == null || mediaInfo.getVideoStreams().size() <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        if (isFinished) {
            return;
        }
        // With audio removal checked, the second script is used. The loaded script is formatted
        // with the source path and played through MediaHelper.playMedia.
        String cmd = StringUtils.format(AppFileUtils.loadScript(optionCheckBox.isChecked() ? "reverse_script_2" : "reverse_script_1"), filePath);
        MediaHelper.playMedia(ErrorFormatter.buildCommand(cmd), this);
    }

    @Override
    public ViewGroup getPlayerViewGroup() {
        return (ViewGroup) getView(ResIds.player_container);
    }

    @Override
    public void onListLoaded(List inputs) {

    }

    @Override
    public void onMediaInfoLoaded(FileInfo info) {
        // Rejects info with no duration, no video stream, or a first video stream without positive
        // dimensions. The activity then closes rather than keeping an unusable preview.
        if (info == null || info.getDuration() <= 0 || info.getVideoStreams().size() <= 0) {
            toastError(StringRes.media_invalid);
            finish();
            return;
        }
        FileInfo.VideoStream mi = (FileInfo.VideoStream) info.getVideoStreams().get(0);
        mediaWidth = mi.getWidth();
        mediaHeight = mi.getHeight();
        if (mediaWidth <= 0 || mediaHeight <= 0) {
            toastError(StringRes.media_invalid);
            finish();
            return;
        }
        toastInfo(StringRes.media_loaded);
        // Stored only after validation, then display rect and preview are refreshed on the UI
        // thread in that order.
        this.mediaInfo = info;
        runOnSafeUiThread(() -> {
            computeDisplayRect();
            refreshPreview();
            restartPlayer();
        });
    }

    @Override
    public void onListUpdated(List outputs) {

    }

    // Cuts the source into 5 second pieces in the temp dir and returns their paths; empty on failure
    public final List<String> splitToSegments(File file, FileInfo fi) {
        List<String> ret = new ArrayList<>();
        // Clearing first ensures the temp dir holds only the temp_file_N pieces of this run.
        AppFileUtils.clearTempDir(getApp());
        File cacheDir = AppFileUtils.getTempDir(getApp());
        String ext = FileTypes.getExtension(file);
        String name = "temp_file_%d" + ext;

        String script_segment = AppFileUtils.loadScript("reverse_script_3");
        String script_video = AppFileUtils.loadScript("reverse_script_5");
        String script_audio = AppFileUtils.loadScript("reverse_script_6");
        String script_input_item_name = AppFileUtils.loadScript("reverse_script_9");
        String script_in_item_args = AppFileUtils.loadScript("reverse_script_10");

        List<FileInfo.VideoStream> mvl = fi.getVideoStreams();
        List<FileInfo.AudioStream> mal = fi.getAudioStreams();

        boolean removeAudio = optionCheckBox.isChecked();

        double total = fi.getDuration();
        double itemDuration = 5.0d;
        double st = 0;
        double et;

        String res;

        int index = 0;
        // Used only for the progress text. For example, 12.3 seconds gives ceil(2.46) = 3 pieces:
        // 0 to 5, 5 to 10 and 10 to 12.3.
        int itemCount = (int) Math.ceil(total / itemDuration);
        while (st < total) {
            et = st + itemDuration;
            if (et > total) { // 超过视频总长度
                et = total;
            }

            StringBuilder video_trim_part = new StringBuilder();
            StringBuilder video_item_names = new StringBuilder();
            double segment_duration = et - st;

            // Each kept stream contributes a trim fragment built from its stream index, the start
            // and end time and a label, plus an argument that names that label for the segment
            // command.
            for (FileInfo.VideoStream mv : mvl) {
                String inputVideoItemName = StringUtils.format(script_input_item_name, mv.getIndex());

                String ret_s = StringUtils.format(script_video, mv.getIndex(), st, et, inputVideoItemName);
                video_trim_part.append(ret_s);
                video_item_names.append(StringUtils.format(script_in_item_args, inputVideoItemName));
            }

            if (!removeAudio) {
                for (FileInfo.AudioStream ma : mal) {
                    String inputAudioItemName = StringUtils.format(script_input_item_name, ma.getIndex());
                    String ret_s = StringUtils.format(script_audio, ma.getIndex(), st, et, inputAudioItemName);
                    video_trim_part.append(ret_s);
                    video_item_names.append(StringUtils.format(script_in_item_args, inputAudioItemName));
                }
            }

            // Drops one trailing semicolon left by the last fragment. The builder is non-empty
            // because callers require at least one video stream.
            if (video_trim_part.charAt(video_trim_part.length() - 1) == ';') {
                video_trim_part.deleteCharAt(video_trim_part.length() - 1);
            }

            String tempItemPath = cacheDir.getAbsolutePath() + "/" + StringUtils.format(name, index);
            // One command per piece, writing temp_file_<index> with the source extension into the
            // temp dir.
            res = AppBaseActivity.encryptCmd(StringUtils.format(script_segment, file.getAbsolutePath(), video_trim_part.toString(), video_item_names.toString(), tempItemPath));
            int i = index;
            boolean ok = MediaHelper.processVideo(res, new OnProcessingListener() {
                @Override
                public void onProcessBegin(String id) {

                }

                @Override
                public void onProcessUpdated(String id, double time) {
                    // Progress within the current piece; dividing by at least 1 avoids a blow-up
                    // on very short pieces, and the result is clamped to 0..100. At time 1.15 in
                    // the third 2.3 second piece, this shows 3/3(50.00%).
                    double progress = time * 100.0 / Math.max(1, segment_duration);
                    if (progress > 100) {
                        progress = 100;
                    }
                    if (progress < 0) {
                        progress = 0;
                    }
                    String progressText = StringUtils.format("%d/%d(%.2f%%)", i + 1, itemCount, progress);
                    showProgressDialog(progressText);
                }

                @Override
                public void onProcessEnd(String id, boolean succeed, String errorMessage) {

                }

                @Override
                public boolean wantToStop(String id) {
                    return false;
                }
            });
            if (ok) {
                ret.add(tempItemPath);
            } else {
                // All or nothing: one failed piece discards every earlier piece and returns an
                // empty list, which runReverse treats as failure.
                AppFileUtils.clearTempDir(getApp());
                ret.clear();
                break;
            }
            st = et;
            index++;
        }

        return ret;
    }

    // Reverses the segment order and concatenates them into the output file
    private void runReverse() {
        Analytics.getInstance().track(getApp(), "point_0036");
        // Output tag is the localized feature name, lowercased, with spaces turned into
        // underscores and a leading underscore, for example "My Clip" becomes "_my_clip".
        String dstTag = "_" + getString(StringRes.feature_name).replace(" ", "_").toLowerCase().trim();
        File srcFile = new File(filePath);

        List<String> segments = splitToSegments(srcFile, mediaInfo);

        if (segments.size() <= 0) {
            Analytics.getInstance().track(getApp(), "point_0038");
            alert(StringRes.dialog_title, StringRes.process_failed, StringRes.ok, (d, w) -> {
                restartPlayer();
            });
            return;
        }

        File tempFile = AppFileUtils.createTempFile(getApp(), srcFile, dstTag, null);
        // Reversing the list makes the last piece the first input of the concat command.
        Collections.reverse(segments);

        String script_segment = AppFileUtils.loadScript("reverse_script_11");
        String script_input = AppFileUtils.loadScript("reverse_script_7");
        String script_input_item_name = AppFileUtils.loadScript("reverse_script_9");
        String script_in_item_args = AppFileUtils.loadScript("reverse_script_10");
        String script_segment_item_args = AppFileUtils.loadScript("reverse_script_12");
        String script_concat = AppFileUtils.loadScript("reverse_script_13");

        boolean removeAudio = optionCheckBox.isChecked();

        List<FileInfo.VideoStream> mvl = mediaInfo.getVideoStreams();
        List<FileInfo.AudioStream> mal = mediaInfo.getAudioStreams();

        StringBuilder segmentStrings = new StringBuilder();
        StringBuilder segmentItemArgsStrings = new StringBuilder();
        StringBuilder inputItemArgsStrings = new StringBuilder();
        StringBuilder concatItemArgsStrings = new StringBuilder();

        // Each piece adds one input entry. Each kept stream adds one argument built from the piece
        // position and the stream index. With 3 pieces, one video stream and one kept audio
        // stream, that gives 3 inputs and 6 stream arguments.
        for (int i = 0; i < segments.size(); i++) {
            String segment = segments.get(i);
            String ret_s = StringUtils.format(script_segment, segment);
            segmentStrings.append(ret_s);

            for (FileInfo.VideoStream mv : mvl) {
                String args = StringUtils.format(script_segment_item_args, i, mv.getIndex());
                segmentItemArgsStrings.append(args);
            }

            if (!removeAudio) {
                for (FileInfo.AudioStream ma : mal) {
                    String args = StringUtils.format(script_segment_item_args, i, ma.getIndex());
                    segmentItemArgsStrings.append(args);
                }
            }
        }

        // Output labels are built once per kept stream, in the same video-then-audio order used
        // for the per-piece arguments.
        for (FileInfo.VideoStream mv : mvl) {
            String itemName = StringUtils.format(script_input_item_name, mv.getIndex());
            concatItemArgsStrings.append(itemName);
            String itemArgs = StringUtils.format(script_in_item_args, itemName);
            inputItemArgsStrings.append(itemArgs);
        }
        if (!removeAudio) {
            for (FileInfo.AudioStream ma : mal) {
                String itemName = StringUtils.format(script_input_item_name, ma.getIndex());
                concatItemArgsStrings.append(itemName);
                String itemArgs = StringUtils.format(script_in_item_args, itemName);
                inputItemArgsStrings.append(itemArgs);
            }
        }

        int v_count = mvl.size();
        // Audio count is zero when audio is removed, keeping the counts consistent with the
        // arguments appended above.
        int a_count = removeAudio ? 0 : mal.size();
        String inputStrings = StringUtils.format(script_input, segmentItemArgsStrings.toString(), segments.size(), v_count, a_count, concatItemArgsStrings.toString());

        String cmd = StringUtils.format(script_concat, segmentStrings.toString(), inputStrings, inputItemArgsStrings, tempFile.getAbsolutePath());
        double total = mediaInfo.getDuration();
        boolean ok = false;
        ok = MediaHelper.processVideo(AppBaseActivity.encryptCmd(cmd), new OnProcessingListener() {
            @Override
            public void onProcessBegin(String id) {

            }

            @Override
            public void onProcessUpdated(String id, double i) {
                // Progress over the whole source duration, which startReverseTask has already
                // required to be positive, clamped to 0..100.
                double progress = i * 100.0 / total;
                if (progress > 100) {
                    progress = 100;
                }
                if (progress < 0) {
                    progress = 0;
                }
                String progressText = StringUtils.format("%.2f%%", progress);
                showProgressDialog(getString(StringRes.processing_progress, progressText));
            }

            @Override
            public void onProcessEnd(String id, boolean succeed, String errorMessage) {

            }

            @Override
            public boolean wantToStop(String id) {
                return false;
            }
        });
        File dstFile = null;
        if (ok) {
            dstFile = AppFileUtils.createOutputFile(getApp(), srcFile.getName(), dstTag, null);
            // The result is copied from the temp file to the output location. If the copy fails,
            // both files are deleted so no partial output remains.
            ok = FileTypes.copyFile(tempFile, dstFile);
            if (!ok) {
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                if (dstFile.exists()) {
                    dstFile.delete();
                }
            }
        }
        if (ok) {
            Analytics.getInstance().track(getApp(), "point_0037");
            RecordItem recordItem = new RecordItem();
            // Records of this run use type 10, and the score is deducted only after the output
            // file exists.
            recordItem.setType(10);
            recordItem.setFile(dstFile);
            recordItem.setCreateTime(System.currentTimeMillis());
            recordManager.addRecord(recordItem);
            asyncDeductFeatureScore("reverse_score", getString(StringRes.feature_name));
            toastSnackAction(getContentRootView(), StringRes.process_succeed, StringRes.view_records, v -> {
                // Opens the records screen only for VIP users or when recordAfterDone allows it.
                // The activity finishes either way.
                if (isVip() || recordAfterDone()) {
                    startActivity(new Intent(this, CRecordActivity.class));
                }
                finish();
            });
        } else {
            Analytics.getInstance().track(getApp(), "point_0038");
            alert(StringRes.dialog_title, StringRes.process_failed, StringRes.ok, (d, w) -> {
                restartPlayer();
            });
        }
        // Runs on both success and failure, so neither the temp output nor the temp pieces outlive
        // the task.
        if (tempFile.exists()) {
            tempFile.delete();
        }
        AppFileUtils.clearTempDir(getApp());
    }


    @Override
    public void onResume() {
        super.onResume();
        // Shows the banner 2 seconds after each resume. The container is assigned before the file
        // check in onActivityCreated.
        bannerContainer.postDelayed(() -> showBanner(bannerContainer), 2000);
    }
}
