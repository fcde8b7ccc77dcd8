/*
 * Exports still JPEG frames from the video passed in the intent, at a user-chosen interval in
 * seconds. Source info is loaded through the presenter. When it arrives, and on every change to
 * the interval text, the hint shows how many images to expect. The preview plays the source alone
 * once the info and surface size are known. The start button checks the interval and access. Then,
 * on the background executor, the engine writes numbered frames into a temp folder, each frame is
 * copied out and recorded, and the folder is deleted.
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
import java.util.Arrays;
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
 * Video to image screen. It saves one JPEG frame every given number of seconds, starting at the
 * first frame, and adds a record for each image.
 */
public class CVideoToImageActivity extends PreviewBaseActivity implements ReverseCallback
{
    public static final Logger logger = Logger.getLogger(CVideoToImageActivity.class);

    public ViewGroup bannerContainer = null;
    public View startButton = null;
    public TextView hintText = null;
    public TextView inputLabel = null;
    public EditText valueInput = null;

    /**
     * Comes from the "KVFP" extra; the screen finishes at creation if it is empty or names a
     * missing file.
     */
    public String filePath = null;

    /**
     * Both stay 0 until onSurfaceViewSizeChanged runs; startExport and executeScript refuse to run
     * while either is 0.
     */
    public int viewWidth = 0;
    public int viewHeight = 0;

    /**
     * Loads the media info and adds records; playback itself goes through MediaHelper.
     */
    public RecordManager player = null;
    /**
     * Set only when the probe has a positive duration and at least one video stream; null until
     * then.
     */
    public FileInfo mediaProbe = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setContentView(LayoutRes.activity_video_to_image);
        super.onActivityCreated(savedInstanceState);
        initToolbar();
        this.setTitle(StringRes.videoToImage);

        bannerContainer = (ViewGroup) this.getView(ResIds.BANNER_CONTAINER);
        hintText = (TextView) this.getView(ResIds.hintText);
        inputLabel = (TextView) this.getView(ResIds.inputLabel);
        valueInput = (EditText) this.getView(ResIds.valueInput);
        startButton = this.getView(ResIds.START_BUTTON);

        filePath = this.getIntent().getStringExtra("KVFP");
        if (StringUtils.isEmpty(filePath) || !new File(filePath).exists())
        {
            this.toastError(StringRes.MSG_OPEN_FAILED);
            this.finish();
            return;
        }

        inputLabel.setText(StringRes.interval_seconds_label);
        // The default interval of 1 s gives a hint of one image per second of video before any
        // edit.
        valueInput.setText("1");
        valueInput.addTextChangedListener(new android.text.TextWatcher()
        {
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Recomputed on each text change. An interval that reads as 0 or less leaves the
                // previous hint in place.
                updateHintText();
            }

            public void afterTextChanged(android.text.Editable s)
            {
            }
        });
        startButton.setOnClickListener(v -> runOnVersionSafeUiThread(this::startExport));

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
        // Only a duration and a video stream are required here; the frame size is not checked.
        if (fi == null || fi.getDuration() <= 0 || fi.getVideoStreams().size() <= 0)
        {
            this.toastError(StringRes.fileInfoError);
            finish();
            return;
        }
        mediaProbe = fi;
        // The hint is filled in as soon as info exists, using whatever interval is typed at that
        // moment.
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
        if (mediaProbe == null || viewWidth <= 0 || viewHeight <= 0 || isFinished)
        {
            return;
        }
        String cmd = AppFileUtils.getScript("play_script_1");
        // The preview is always the plain source; the interval does not change it.
        MediaHelper.playMedia(ErrorFormatter.format(StringUtils.format(cmd, filePath)), this);
    }

    @Override
    public ViewGroup getPlayerViewGroup()
    {
        return (ViewGroup) this.getView(ResIds.PLAYER_CONTAINER);
    }

    private void updateHintText()
    {
        // With the fallback 0, the early return covers both an interval that reads as 0 or less
        // and the time before info has loaded.
        double interval = InputUtils.getDouble(valueInput, 0);
        if (mediaProbe == null || interval <= 0)
        {
            return;
        }
        // One image at 0 s and one after each further interval: 10 s every 3 s gives 4 images.
        int estimatedCount = (int) Math.ceil(mediaProbe.getDuration() / interval);
        // For example, 9 s every 2.5 s gives ceil(3.6) = 4 images.
        hintText.setText(this.getString(StringRes.images_hint_format, estimatedCount));
    }

    private void startExport()
    {
        if (mediaProbe == null || viewWidth <= 0 || viewHeight <= 0)
        {
            this.toastError(StringRes.fileInfoError);
            return;
        }
        // Read once here and captured by the worker, so edits made during the export do not change
        // it.
        final double interval = InputUtils.getDouble(valueInput, 0);
        if (interval <= 0)
        {
            this.toastError(StringRes.invalid_interval);
            return;
        }
        if (!hasFeatureAuth("video_to_image_vip"))
        {
            alertNeedVip();
            return;
        }
        if (scoreNotEnough("video_to_image_score"))
        {
            // A user who is not logged in is asked to log in rather than to get more score.
            if (app.isNotLoggedIn())
            {
                alertNeedLogin();
            }
            else
            {
                alertNeedScore("video_to_image_score");
            }
            return;
        }

        showProgressDialog();
        // The preview is stopped before the work starts. The worker stops it again afterwards and
        // hides the dialog whatever the outcome.
        stopPlayer();
        AsyncExecutor.execute(() -> {
            exportImages(interval);
            stopPlayer();
            hideProgressDialog();
        });
    }

    /**
     * Runs on the background executor. The frames are written into a fresh folder in the temp
     * directory, then each is copied to the output folder and recorded. The score is deducted
     * once if any image was saved.
     */
    public final void exportImages(double interval)
    {
        // Tag taken from the localized title without a leading underscore; the pattern below adds
        // one.
        String nameCode = getString(StringRes.videoToImage).replace(" ", "_").toLowerCase().trim();
        File inputFile = new File(filePath);
        // The folder name includes the current time in milliseconds and is created under the app's
        // temp directory.
        File frameDir = new File(AppFileUtils.getTempDir(this.getApp()), "frames_" + System.currentTimeMillis());
        frameDir.mkdirs();
        // Drops as many trailing characters from the file name as the string getExtension returns.
        String baseName = inputFile.getName().substring(0, inputFile.getName().length() - FileTypes.getExtension(inputFile.getName()).length());
        // The engine numbers the files itself: name_video_to_image_0001.jpg, _0002.jpg, ...
        File pattern = new File(frameDir, baseName + "_" + nameCode + "_%04d.jpg");
        final double duration = mediaProbe.getDuration();
        // The script gets the absolute input path, the formatted interval and the numbered output
        // pattern, in that order.
        String cmd = StringUtils.format(AppFileUtils.getScript("video_to_image_script_1"), inputFile.getAbsolutePath(), FormatUtils.formatDouble(interval), pattern.getAbsolutePath());
        boolean ok = processWithProgress(cmd, duration, StringRes.MSG_PROGRESS, false);

        int successCount = 0;
        // listFiles gives null when the folder can't be listed, and then nothing is saved.
        File[] frames = frameDir.listFiles();
        if (ok && frames != null)
        {
            // Files sort by path. Zero padding keeps _0002 before _0010, so records follow frame
            // order up to 9999 frames.
            Arrays.sort(frames);
            for (File frame : frames)
            {
                // Each saved image keeps the frame's own file name, with no extra tag or extension
                // passed.
                File savedFile = AppFileUtils.createOutputFile(this.getApp(), frame.getName(), null, null);
                // A failed copy is skipped and its partial file removed; the remaining frames are
                // still copied.
                if (FileTypes.copyFile(frame, savedFile))
                {
                    RecordItem r = new RecordItem();
                    r.setType(16);
                    r.setFile(savedFile);
                    r.setCreateTime(System.currentTimeMillis());
                    player.addRecord(r);
                    successCount++;
                }
                else if (savedFile.exists())
                {
                    savedFile.delete();
                }
            }
        }
        // The frame folder is deleted whether or not the engine and copies succeeded.
        FileTypes.delete(frameDir);

        // One saved image counts as success, even if others failed. The score is deducted once,
        // however many images were saved.
        if (successCount > 0)
        {
            asyncDeductFeatureScore("video_to_image_score", getString(StringRes.videoToImage));
            // The snackbar shows the saved count. Its action opens the records for VIP users or
            // when recordAfterDone allows it, and closes the screen either way.
            toastSnackAction(this.getContentRootView(), this.getString(StringRes.images_saved_format, successCount), getString(StringRes.viewRecords), v -> {
                if (isVip() || recordAfterDone())
                {
                    startActivity(new Intent(CVideoToImageActivity.this, CRecordActivity.class));
                }
                CVideoToImageActivity.this.finish();
            });
        }
        else
        {
            // On failure, confirming the dialog restarts the preview.
            alert(StringRes.TITLE_ERROR, StringRes.MSG_FAILED, StringRes.BTN_CONFIRM, (dialog, which) -> restartPlayer());
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The banner is shown 2 s after each resume, posted on its own container.
        bannerContainer.postDelayed(() -> showBanner(bannerContainer), 2000);
    }
}
