/*
 * Builds an HLS playlist from one input file given in extra "KVFP" and shows a preview player
 * beside the settings. onActivityCreated checks the file and starts loading its media info through
 * MediaPresenter; onMediaInfoLoaded keeps that info and refreshes the segment-count hint. The
 * surface size arrives through onSurfaceViewSizeChanged, and executeScript plays the preview only
 * once both the info and the size are known. The start button checks the input, the feature
 * permission and the score, then runs makeM3U8 on the background executor between showing and
 * hiding the progress dialog.
 */
package com.garrolix.vcompress.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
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
import unnamed.FormatUtils;
import unnamed.InputUtils;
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
 * M3U8 screen. It turns a video or audio file into an HLS playlist with segments of a given
 * length in seconds. The playlist and its segments are saved together in one folder of the output
 * directory, and the playlist is recorded.
 */
public class CMakeM3U8Activity extends PreviewBaseActivity implements ReverseCallback
{
    public static final Logger logger = Logger.getLogger(CMakeM3U8Activity.class);

    public ViewGroup bannerContainer = null;
    public View startButton = null;
    public TextView hintText = null;
    public TextView inputLabel = null;
    public EditText valueInput = null;

    /**
     * Set from extra "KVFP" and checked to exist in onActivityCreated; the screen finishes if it
     * is missing.
     */
    public String filePath = null;

    /**
     * The preview surface size, set by onSurfaceViewSizeChanged. It is zero until the surface is
     * laid out, and both executeScript and startMaking wait for it.
     */
    public int viewWidth = 0;
    public int viewHeight = 0;

    /**
     * Created in onActivityCreated with this activity as its callback; it loads the media info and
     * later stores the finished record.
     */
    public RecordManager player = null;
    public FileInfo mediaProbe = null;

    /**
     * Starts at 10, which is shown in the input; startMaking overwrites it with the parsed value.
     */
    public int segmentSeconds = 10;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // Keeps the screen on while a long job or preview runs.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setContentView(LayoutRes.activity_make_m3u8);
        super.onActivityCreated(savedInstanceState);
        initToolbar();
        this.setTitle(StringRes.makeM3u8);

        bannerContainer = (ViewGroup) this.getView(ResIds.BANNER_CONTAINER);
        hintText = (TextView) this.getView(ResIds.hintText);
        inputLabel = (TextView) this.getView(ResIds.inputLabel);
        valueInput = (EditText) this.getView(ResIds.valueInput);
        startButton = this.getView(ResIds.START_BUTTON);

        filePath = this.getIntent().getStringExtra("KVFP");
        // An empty or missing path shows an error and finishes; the return stops the rest of the
        // setup from running.
        if (StringUtils.isEmpty(filePath) || !new File(filePath).exists())
        {
            this.toastError(StringRes.MSG_OPEN_FAILED);
            this.finish();
            return;
        }

        inputLabel.setText(StringRes.segmentSecondsLabel);
        valueInput.setText("" + segmentSeconds);
        valueInput.addTextChangedListener(new android.text.TextWatcher()
        {
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // The segment-count hint is recalculated on every edit of the input.
                updateHintText();
            }

            public void afterTextChanged(android.text.Editable s)
            {
            }
        });
        // startMaking runs on the UI thread through runOnVersionSafeUiThread.
        startButton.setOnClickListener(v -> runOnVersionSafeUiThread(this::startMaking));

        player = new MediaPresenter(this.getApp(), this);
        player.loadMediaInfo(filePath);
    }

    @Override
    public void onListLoaded(List files)
    {
    }

    @Override
    public void onMediaInfoLoaded(FileInfo fi)
    {
        // Audio files are accepted too, so any stream will do.
        if (fi == null || fi.getDuration() <= 0 || fi.getStreams().size() + fi.getAudioStreams().size() <= 0)
        {
            this.toastError(StringRes.fileInfoError);
            finish();
            return;
        }
        mediaProbe = fi;
        // updateHintText writes to hintText, so it is run on the UI thread.
        runOnSafeUiThread(this::updateHintText);
    }

    @Override
    public void onListUpdated(List items)
    {
    }

    @Override
    public void onSurfaceViewSizeChanged(int width, int height)
    {
        super.onSurfaceViewSizeChanged(width, height);
        this.viewHeight = height;
        this.viewWidth = width;
    }

    @Override
    public void executeScript()
    {
        // Preview plays only once the media info and a non-zero surface size exist, and never
        // after the screen has finished.
        if (mediaProbe == null || viewWidth <= 0 || viewHeight <= 0 || isFinished)
        {
            return;
        }
        String cmd = AppFileUtils.getScript("play_script_1");
        MediaHelper.playMedia(ErrorFormatter.format(StringUtils.format(cmd, filePath)), this);
    }

    @Override
    public ViewGroup getPlayerViewGroup()
    {
        return (ViewGroup) this.getView(ResIds.PLAYER_CONTAINER);
    }

    private void updateHintText()
    {
        // Unparsable text gives 0 and leaves the hint unchanged. Example: a 95 s file with 10 s
        // segments gives ceil(9.5) = 10 segments; 200 s is capped to 95 s, which gives 1.
        double segmentDuration = InputUtils.getDouble(valueInput, 0);
        if (mediaProbe == null || segmentDuration <= 0)
        {
            return;
        }
        segmentDuration = Math.min(segmentDuration, mediaProbe.getDuration());
        int estimatedCount = (int) Math.ceil(mediaProbe.getDuration() / segmentDuration);
        hintText.setText(this.getString(StringRes.splitHintFormat, estimatedCount, FormatUtils.formatDouble(segmentDuration)));
    }

    private void startMaking()
    {
        if (mediaProbe == null || viewWidth <= 0 || viewHeight <= 0)
        {
            this.toastError(StringRes.fileInfoError);
            return;
        }
        // Whole seconds are read here; zero, a negative value or unparsable text (default 0) is
        // refused before any check on permission or score.
        segmentSeconds = InputUtils.getInt(valueInput, 0);
        if (segmentSeconds <= 0)
        {
            this.toastError(StringRes.invalidSegmentDuration);
            return;
        }
        // Permission is checked before score; a user short on score who is not logged in is asked
        // to log in, and otherwise is told the score is short.
        if (!hasFeatureAuth("make_m3u8_vip"))
        {
            alertNeedVip();
            return;
        }
        if (scoreNotEnough("make_m3u8_score"))
        {
            if (app.isNotLoggedIn())
            {
                alertNeedLogin();
            }
            else
            {
                alertNeedScore("make_m3u8_score");
            }
            return;
        }

        // The value is copied into a final local so the background task uses the value read at the
        // click.
        final int seconds = segmentSeconds;
        showProgressDialog();
        stopPlayer();
        // The progress dialog is hidden after makeM3U8 returns, whether it succeeded or not.
        AsyncExecutor.execute(() -> {
            makeM3U8(seconds);
            stopPlayer();
            hideProgressDialog();
        });
    }

    /**
     * Runs on the background executor. The engine writes the playlist and the segments into a
     * fresh temp folder; on success they are copied into a folder named like the output playlist,
     * so the playlist's relative segment names still resolve.
     */
    public final void makeM3U8(int seconds)
    {
        // A title such as "Make M3U8" becomes the suffix "make_m3u8" in the output name.
        String nameCode = getString(StringRes.makeM3u8).replace(" ", "_").toLowerCase().trim();
        File inputFile = new File(filePath);
        // The base name is the file name with its extension cut off by length, so "clip.mp4" gives
        // "clip" when the extension comes back as ".mp4".
        String baseName = inputFile.getName().substring(0, inputFile.getName().length() - FileTypes.getExtension(inputFile.getName()).length());
        // The timestamp makes a separate work folder for each run.
        File workDir = new File(AppFileUtils.getTempDir(this.getApp()), "m3u8_" + System.currentTimeMillis());
        workDir.mkdirs();
        File playlist = new File(workDir, baseName + ".m3u8");
        // The %03d is left in the path for the command to fill with a three-digit segment number,
        // such as clip_000.ts and clip_001.ts.
        File segments = new File(workDir, baseName + "_%03d.ts");
        final double duration = mediaProbe.getDuration();
        String cmd = StringUtils.format(AppFileUtils.getScript("make_m3u8_script_1"), inputFile.getAbsolutePath(), seconds, segments.getAbsolutePath(), playlist.getAbsolutePath());
        // Progress is measured against the probed duration.
        boolean ok = processWithProgress(cmd, duration, StringRes.MSG_PROGRESS, false);

        File savedPlaylist = null;
        int segmentCount = 0;
        // The work folder is listed before it is deleted below, so the copy loop has the file
        // names.
        File[] files = workDir.listFiles();
        if (ok && playlist.exists() && files != null)
        {
            // The output playlist name also names its folder: "clip_make_m3u8.m3u8" is saved as
            // clip_make_m3u8/clip_make_m3u8.m3u8, with the segments next to it.
            File named = AppFileUtils.createOutputFile(this.getApp(), inputFile.getName(), "_" + nameCode, ".m3u8");
            File outDir = new File(named.getParentFile(), named.getName().substring(0, named.getName().length() - ".m3u8".length()));
            outDir.mkdirs();
            for (File f : files)
            {
                // The playlist is copied under the output name and each segment keeps its own
                // name. After one copy fails, && skips the remaining copies.
                ok = ok && FileTypes.copyFile(f, new File(outDir, f.equals(playlist) ? named.getName() : f.getName()));
                if (!f.equals(playlist))
                {
                    segmentCount++;
                }
            }
            savedPlaylist = new File(outDir, named.getName());
            // A failed copy leaves no partial folder behind.
            if (!ok)
            {
                FileTypes.delete(outDir);
            }
        }
        // The temp folder is removed whether or not the run worked.
        FileTypes.delete(workDir);

        if (ok && savedPlaylist != null)
        {
            RecordItem r = new RecordItem();
            r.setType(13);
            r.setFile(savedPlaylist);
            r.setCreateTime(System.currentTimeMillis());
            player.addRecord(r);
            // Score is deducted only after the playlist is saved and recorded.
            asyncDeductFeatureScore("make_m3u8_score", getString(StringRes.makeM3u8));
            // The snackbar shows how many segments were counted. Its action opens the records only
            // for VIP users or when recordAfterDone allows it, and finishes the screen in every
            // case.
            toastSnackAction(this.getContentRootView(), this.getString(StringRes.segments_saved_format, segmentCount), getString(StringRes.viewRecords), v -> {
                if (isVip() || recordAfterDone())
                {
                    startActivity(new Intent(CMakeM3U8Activity.this, CRecordActivity.class));
                }
                CMakeM3U8Activity.this.finish();
            });
        }
        else
        {
            // On failure, confirming the dialog restarts the preview that was stopped before
            // processing.
            alert(StringRes.TITLE_ERROR, StringRes.MSG_FAILED, StringRes.BTN_CONFIRM, (dialog, which) -> restartPlayer());
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        bannerContainer.postDelayed(() -> showBanner(bannerContainer), 2000);
    }
}
