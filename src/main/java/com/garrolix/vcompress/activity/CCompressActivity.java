/*
 * Loads one video's media info, previews it, and on start re-encodes it in the background at the
 * chosen height and bitrate. The spinners show display lists built from the config, while the
 * resolutions and bitrates lists hold the matching values, which buildCompressOptions reads by
 * spinner position. executeScript plays the preview only once mediaInfo is set and the surface has
 * a positive size. A successful run copies the temporary MP4 to the output place, records it and
 * offers a link to the records screen; a failure restarts the preview.
 */
package com.garrolix.vcompress.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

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
 * Compresses a video (extra "KVFP") by re-encoding it to H.264/AAC in MP4 at a chosen height and
 * video bitrate. Both lists come from the format config ("resolutions", "video_bitrates"), where 0
 * is the default: the source height, and the encoder's own rate control. Record type 26.
 */
public class CCompressActivity extends PreviewBaseActivity implements ReverseCallback {

    public static final Logger LOG = Logger.getLogger(CCompressActivity.class);
    public ViewGroup bannerContainer = null;
    public View startButton = null;
    public Spinner resolutionSpinner = null;
    public Spinner bitrateSpinner = null;
    /**
     * Indexed by spinner position, so each list must keep the order of the display list built from
     * the same config key.
     */
    public List<Integer> resolutions = null;
    public List<Integer> bitrates = null;

    public String filePath = null;
    /**
     * Last surface size reported; both must be positive before the preview plays.
     */
    public int viewWidth = 0;
    public int viewHeight = 0;
    public RecordManager mediaLoader = null;
    public FileInfo mediaInfo = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(LayoutRes.activity_compress);
        super.onActivityCreated(savedInstanceState);
        initToolbar();

        setTitle(StringRes.compression);

        bannerContainer = (ViewGroup) getView(ResIds.banner_container);
        resolutionSpinner = (Spinner) getView(ResIds.sp_resolution);
        bitrateSpinner = (Spinner) getView(ResIds.sp_bitrate);
        startButton = getView(ResIds.btn_start);

        filePath = getIntent().getStringExtra("KVFP");
        if (StringUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            toastError(StringRes.file_not_found);
            finish();
            return;
        }

        // Values and labels come from the same keys, which ties spinner row i to element i of its
        // value list.
        resolutions = getApp().parseConfigArray("resolutions", Integer.class);
        bitrates = getApp().parseConfigArray("video_bitrates", Integer.class);
        resolutionSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, getApp().parseDisplayList("resolutions", Integer.class)));
        bitrateSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, getApp().parseDisplayList("video_bitrates", Integer.class)));
        startButton.setOnClickListener(v -> runOnVersionSafeUiThread(this::startCompressTask));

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
        MediaHelper.playMedia(ErrorFormatter.format(StringUtils.format(AppFileUtils.getScript("play_script_1"), filePath)), this);
    }

    /**
     * The scale part (empty for the default height) and the bitrate part (empty for the default
     * rate) of the chosen options.
     */
    public final String[] buildCompressOptions() {
        // getSelectedItemPosition returns -1 (INVALID_POSITION) when nothing is selected; Math.max
        // turns that into the first row.
        int height = resolutions.get(Math.max(0, resolutionSpinner.getSelectedItemPosition()));
        int bitrate = bitrates.get(Math.max(0, bitrateSpinner.getSelectedItemPosition()));
        // E.g. height 720 fills compress_script_1 with 720, while height 0 leaves the scale part
        // empty and the source size is kept.
        String scale = height > 0 ? StringUtils.format(AppFileUtils.getScript("compress_script_1"), height) : "";
        String rate = bitrate > 0 ? StringUtils.format(AppFileUtils.getScript("compress_script_2"), bitrate) : "";
        return new String[]{scale, rate};
    }

    @Override
    public void onMediaInfoLoaded(FileInfo f) {
        // The file needs a duration and a first video stream with a positive width and height;
        // otherwise the screen closes.
        if (f == null || f.getDuration() <= 0 || f.getVideoStreams().size() <= 0
                || f.getVideoStreams().get(0).getWidth() <= 0 || f.getVideoStreams().get(0).getHeight() <= 0) {
            toastError(StringRes.media_info_error);
            finish();
            return;
        }
        mediaInfo = f;
        // The preview starts once the info is accepted.
        runOnSafeUiThread(this::restartPlayer);
    }

    @Override
    public void onListLoaded(List items) {
    }

    @Override
    public void onListUpdated(List items) {
    }

    private void startCompressTask() {
        if (mediaInfo == null) {
            toastError(StringRes.media_info_error);
            return;
        }
        if (!hasFeatureAuth("compression_vip")) {
            alertNeedVip();
            return;
        }
        if (scoreNotEnough("compression_score")) {
            if (app.isGuest()) {
                alertNeedLogin();
            } else {
                alertNeedScore("compression_score");
            }
            return;
        }
        // The options are read from the spinners here on the UI thread, before the work moves to
        // the background.
        showProgressDialog();
        stopPlayer();
        String[] options = buildCompressOptions();
        AsyncExecutor.execute(() -> {
            runCompress(options);
            hideProgressDialog();
        });
    }

    private void runCompress(String[] options) {
        File inFile = new File(filePath);
        // The postfix comes from the localized title, e.g. "Compression" gives "_compression", and
        // names both the temporary and the final file.
        String postfix = "_" + getString(StringRes.compression).replace(" ", "_").toLowerCase().trim();
        File outTmpFile = AppFileUtils.createTempOutputFile(getApp(), inFile, postfix, ".mp4");
        // The encoder the config names for H.264; the codec name itself when it names none.
        String encoder = getApp().getCodecName("h264");
        if (StringUtils.isEmpty(encoder)) encoder = "h264";
        // Template slots are filled in order: input path, scale part, encoder, bitrate part,
        // temporary output path. An empty part adds nothing to the command.
        String script = StringUtils.format(AppFileUtils.getScript("compress_script_3"), inFile.getAbsolutePath(), options[0], encoder, options[1], outTmpFile.getAbsolutePath());

        double totalTime = mediaInfo.getDuration();
        // The input's duration is the total that progress is measured against.
        boolean ret = processWithProgress(script, totalTime, StringRes.progress_format, false);

        File outFile = null;
        if (ret) {
            outFile = AppFileUtils.createOutputFile(getApp(), inFile.getName(), postfix, ".mp4");
            // The file is copied rather than moved, and the temporary file is deleted on the next
            // steps whatever the result.
            ret = FileTypes.copyFile(outTmpFile, outFile);
            if (!ret && outFile.exists()) outFile.delete();
        }
        if (outTmpFile.exists()) outTmpFile.delete();

        if (ret) {
            RecordItem ri = new RecordItem();
            ri.setType(26);
            ri.setFile(outFile);
            ri.setCreateTime(System.currentTimeMillis());
            mediaLoader.addRecord(ri);

            // Score is deducted only after the output is copied and recorded.
            asyncDeductFeatureScore("compression_score", getString(StringRes.compression));
            // The snackbar action opens the records screen when the user is VIP or
            // recordAfterDone() allows it, and closes this screen either way.
            toastSnackAction(getContentRootView(), StringRes.process_success, StringRes.view_records, v -> {
                if (isVip() || recordAfterDone()) {
                    startActivity(new Intent(this, CRecordActivity.class));
                }
                finish();
            });
        } else {
            // On failure the preview, stopped in startCompressTask, is restarted.
            alert(StringRes.tips, StringRes.process_failed, StringRes.confirm, (dialog, which) -> restartPlayer());
        }
    }
}
