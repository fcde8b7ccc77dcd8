/*
 * The screen takes a video from the "KVFP" extra and accepts it only when MediaPresenter reports a
 * duration, a video stream and at least one audio stream. Tapping the offset label opens a
 * ChoiceDialog; each pick sets offsetSteps, restarts the preview and refreshes the label.
 * executeScript and exportSync both turn offsetSteps into text through getOffsetText, so the
 * preview and the export use the same value. startSync checks its preconditions, then runs
 * exportSync on AsyncExecutor: it renders to a temp file, copies that to the output file, stores a
 * record of type 21 and deducts the feature score.
 */
package com.garrolix.vcompress.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppBaseActivity;
import unnamed.AppFileUtils;
import unnamed.AsyncExecutor;
import unnamed.PreviewBaseActivity;
import unnamed.ChoiceDialog;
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
 * Screen for shifting the audio of a video against its picture by an offset picked from a list
 * (-5 s to +5 s in steps of 0.1 s), previewing it and exporting it. The file path comes from the
 * "KVFP" intent extra.
 */
public class CSyncActivity extends PreviewBaseActivity implements ReverseCallback
{
    public static final Logger logger = Logger.getLogger(CSyncActivity.class);

    /**
     * The list runs from -MAX_STEPS to +MAX_STEPS steps of STEP seconds; position MAX_STEPS is 0.
     */
    public static final int MAX_STEPS = 50;
    /**
     * With MAX_STEPS at 50, the offsets run from -5.0 s to +5.0 s, which makes 101 list entries.
     */
    public static final double STEP = 0.1;

    public ViewGroup bannerContainer = null;
    public View startButton = null;
    /**
     * Shows the current offset; tapping it opens the offset list.
     */
    public TextView offsetView = null;
    public TextView hintView = null;

    /**
     * The "KVFP" path; onActivityCreated closes the screen if it is empty or missing.
     */
    public String filePath = null;
    /**
     * These come from onSurfaceViewSizeChanged, so they hold the size of the preview surface, not
     * the video's own size.
     */
    public int videoWidth = 0;
    public int videoHeight = 0;
    public RecordManager processor = null;
    /**
     * Set only when the file passes both checks in onMediaInfoLoaded. Until then onOffsetClick
     * does nothing and startSync refuses to run.
     */
    public FileInfo mediaInfo = null;
    /**
     * Audio offset in steps of STEP seconds; positive plays the audio later.
     */
    public int offsetSteps = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(LayoutRes.activity_sync);
        super.onActivityCreated(savedInstanceState);

        initToolbar();
        setTitle(StringRes.sync);

        bannerContainer = (ViewGroup) getView(ResIds.BANNER_CONTAINER);
        offsetView = (TextView) getView(ResIds.OFFSET_TEXT);
        hintView = (TextView) getView(ResIds.hintText);

        startButton = getView(ResIds.START_BUTTON);

        filePath = getIntent().getStringExtra("KVFP");
        // Returning early leaves the listeners and the loader unset.
        if (StringUtils.isEmpty(filePath) || !(new File(filePath).exists()))
        {
            toastError(StringRes.MSG_OPEN_FAILED);
            finish();
            return;
        }

        hintView.setText(StringRes.audio_offset_hint);
        offsetView.setOnClickListener(this::onOffsetClick);
        startButton.setOnClickListener(view -> runOnVersionSafeUiThread(this::startSync));

        processor = new MediaPresenter(getApp(), this);
        // The result arrives in onMediaInfoLoaded.
        processor.loadMediaInfo(filePath);
        // offsetSteps starts at 0, so the label first reads "+0.0".
        updateLabels();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        bannerContainer.postDelayed(() -> showBanner(bannerContainer), 2000);
    }

    @Override
    public void onSurfaceViewSizeChanged(int w, int h)
    {
        super.onSurfaceViewSizeChanged(w, h);
        videoHeight = h;
        videoWidth = w;
    }

    @Override
    public void onListLoaded(List list)
    {

    }

    @Override
    public void onMediaInfoLoaded(FileInfo mediaInfo)
    {
        // Both a picture and a sound are needed to shift one against the other.
        if (mediaInfo == null || mediaInfo.getDuration() <= 0 || mediaInfo.getVideoStreams().size() <= 0)
        {
            toastError(StringRes.MSG_INVALID_FILE);
            finish();
            return;
        }
        // A file with a picture but no sound gets its own message, since there is no audio to
        // shift.
        if (mediaInfo.getAudioStreams().size() <= 0)
        {
            toastError(StringRes.no_audio_track);
            finish();
            return;
        }

        // The parameter hides the field, so "this." is needed for the assignment.
        this.mediaInfo = mediaInfo;
    }

    @Override
    public void onListUpdated(List list)
    {

    }

    @Override
    public void executeScript()
    {
        // The preview waits for media info and a surface size, and a finished screen never starts
        // it.
        if (mediaInfo != null && videoWidth > 0 && videoHeight > 0 && !isFinished)
        {
            String template = AppFileUtils.readScript("sync_script_1");
            // The template gets the path and the signed offset text, for example "-1.2".
            String script = StringUtils.format(template, filePath, getOffsetText());
            MediaHelper.playMedia(ErrorFormatter.format(script), this);
        }
    }

    @Override
    public ViewGroup getPlayerViewGroup()
    {
        return (ViewGroup) getView(ResIds.PLAYER_CONTAINER);
    }

    /**
     * The offset in seconds with a sign and one decimal, e.g. "+0.5" or "-1.2".
     */
    public final String getOffsetText()
    {
        // Rounding to one decimal also hides floating-point error: 3 * 0.1 is 0.30000000000000004
        // but prints as "+0.3".
        return StringUtils.format("%+.1f", offsetSteps * STEP);
    }

    private void exportSync()
    {
        // No leading "_" here; it is added where the temp and output files are named.
        String suffix = getString(StringRes.sync).replace(" ", "_").toLowerCase().trim();
        File outputFile = null;
        File inputFile = new File(filePath);
        File tempFile = AppFileUtils.createTempFile(getApp(), inputFile, "_" + suffix, null);
        String template = AppFileUtils.readScript("sync_script_2");
        // The template gets three values in this order: the input path, the offset text and the
        // temp output path.
        String script = StringUtils.format(template, inputFile.getAbsolutePath(), getOffsetText(), tempFile.getAbsolutePath());
        double duration = mediaInfo.getDuration();
        // The source duration is the total that progress is measured against.
        boolean result = processWithProgress(script, duration, StringRes.MSG_PROGRESS, false);

        if (result)
        {
            // The output is written only after the render has succeeded. A copy that fails deletes
            // its partial output, so no broken file gets a record.
            outputFile = AppFileUtils.createOutputFile(getApp(), inputFile.getName(), "_" + suffix, null);
            result = FileTypes.copyFile(tempFile, outputFile);
            if (!result && outputFile.exists())
            {
                outputFile.delete();
            }
        }

        if (result)
        {
            RecordItem item = new RecordItem();
            // Record type 21 marks this feature's results in the records list. The score is
            // deducted only after the record is stored.
            item.setType(21);
            item.setFile(outputFile);
            item.setCreateTime(System.currentTimeMillis());
            processor.addRecord(item);
            asyncDeductFeatureScore("sync_score", getString(StringRes.sync));
            toastSnackAction(getContentRootView(), StringRes.MSG_SUCCESS, StringRes.ACTION_VIEW_RECORDS, view ->
            {
                // The records screen opens only for a VIP or when recordAfterDone allows it; the
                // screen closes either way.
                if (isVip() || recordAfterDone())
                {
                    startActivity(new Intent(CSyncActivity.this, CRecordActivity.class));
                }
                finish();
            });
        }
        else
        {
            // Confirming the failure dialog restarts the preview that startSync stopped.
            alert(StringRes.TITLE_ERROR, StringRes.MSG_FAILED, StringRes.BTN_CONFIRM, (dialog, which) -> restartPlayer());
        }

        // The temp file is removed after both success and failure.
        if (tempFile.exists())
        {
            tempFile.delete();
        }
    }

    private void startSync()
    {
        // The checks run in order and stop at the first failure: media and surface, a non-zero
        // offset, feature access, then score.
        if (mediaInfo == null || videoWidth <= 0 || videoHeight <= 0)
        {
            toastError(StringRes.MSG_INVALID_FILE);
            return;
        }

        // A zero offset would only copy the file.
        if (offsetSteps == 0)
        {
            toastError(StringRes.pick_offset);
            return;
        }

        if (!hasFeatureAuth("sync_vip"))
        {
            alertNeedVip();
            return;
        }

        if (scoreNotEnough("sync_score"))
        {
            // When score is short, a user who is not logged in is asked to log in instead.
            if (app.isNotLoggedIn())
            {
                alertNeedLogin();
            }
            else
            {
                alertNeedScore("sync_score");
            }
            return;
        }

        showProgressDialog();
        // The preview is stopped so it does not play while the export runs; the worker stops it
        // again after the export and then hides the progress dialog.
        stopPlayer();
        AsyncExecutor.execute(() -> {
            exportSync();
            stopPlayer();
            hideProgressDialog();
        });
    }

    public final void onOffsetClick(View view)
    {
        // The list is offered only after a valid file has loaded.
        if (mediaInfo == null)
        {
            return;
        }

        List<String> list = new ArrayList<>();
        // Entry i + MAX_STEPS holds offset i * STEP. For example, index 0 is "-5.0", index 50 is
        // "+0.0" and index 100 is "+5.0".
        for (int i = -MAX_STEPS; i <= MAX_STEPS; i++)
        {
            list.add(getString(StringRes.offset_item, StringUtils.format("%+.1f", i * STEP)));
        }

        // The list position minus MAX_STEPS is the offset in steps.
        ChoiceDialog.show(this, list, offsetSteps + MAX_STEPS, new ChoiceDialog.Listener()
        {
            @Override
            public void onItemSelected(int position, Object entity)
            {
                // For example, position 62 gives offsetSteps 12, which is +1.2 s.
                offsetSteps = position - MAX_STEPS;
                // The preview is restarted with the new offset before the label is updated.
                restartPlayer();
                updateLabels();
            }

            @Override
            public void onCancel()
            {

            }
        });
    }

    private void updateLabels()
    {
        // Called after every pick, and once during setup.
        offsetView.setText(getString(StringRes.audio_offset_format, getOffsetText()));
    }
}
