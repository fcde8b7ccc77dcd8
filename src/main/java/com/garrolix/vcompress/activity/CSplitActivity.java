/*
 * Splits one video, whose path comes from the launching intent, into segments of a set number of
 * seconds or into a set number of equal parts. A MediaPresenter loads the file info into
 * onMediaInfoLoaded, which checks the first video track, then fits the preview rectangle into the
 * surface and shows a hint with the segment count. The surface size comes from
 * onSurfaceViewSizeChanged, and executeScript starts the preview only when both the file info and
 * that size are known. startSplitting checks the feature permission and the score, then works on a
 * background thread: it turns the input into a segment length, and splitFile walks the timeline
 * calling splitSegment, which runs the split script, copies the result to a saved output and adds
 * a record.
 */
package com.garrolix.vcompress.activity;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.garrolix.media.listeners.OnProcessingListener;

import java.io.File;
import java.util.List;

import unnamed.AppBaseActivity;
import unnamed.AppFileUtils;
import unnamed.Analytics;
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
import unnamed.ReverseCallback;
import unnamed.ResIds;
import unnamed.StringRes;
import unnamed.StringUtils;

/**
 * Implements ReverseCallback so the MediaPresenter can deliver media info here.
 */
public class CSplitActivity extends PreviewBaseActivity implements ReverseCallback
{
    public static final Logger logger = Logger.getLogger(CSplitActivity.class);

    public ViewGroup bannerContainer = null;
    public View startButton = null;

    public RadioGroup modeGroup = null;
    public RadioButton byTimeRadio = null;
    public RadioButton byCountRadio = null;

    public TextView hintText = null;
    public TextView inputLabel = null;
    public EditText valueInput = null;
    public AppCompatCheckBox checkBox = null;

    /**
     * Checked to exist during creation; the activity finishes before loading anything if it does
     * not.
     */
    public String filePath = null;

    /**
     * Surface size, zero until the first onSurfaceViewSizeChanged; while zero, the preview, the
     * preview rectangle and splitting all stay blocked.
     */
    public int viewWidth = 0;
    public int viewHeight = 0;

    /**
     * Where the video is drawn inside the surface, recomputed by updatePreviewRect.
     */
    public RectF previewRect = new RectF(0, 0, 0, 0);
    /**
     * The MediaPresenter, which loads the media info and also stores the records of each saved
     * segment.
     */
    public RecordManager player = null;

    public FileInfo mediaProbe = null;
    public int sourceWidth = 0;
    public int sourceHeight = 0;

    /**
     * Defaults written into the input when a mode is chosen; each split attempt overwrites them
     * with the value it read.
     */
    public int segmentSeconds = 300;
    public int segmentCount = 2;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setContentView(LayoutRes.activitySplit);
        super.onActivityCreated(savedInstanceState);
        initToolbar();
        this.setTitle(StringRes.videoSplit);

        bannerContainer = (ViewGroup) this.getView(ResIds.adBannerLayout);
        modeGroup = (RadioGroup) this.getView(ResIds.modeGroup);
        byTimeRadio = (RadioButton) this.getView(ResIds.byTimeRadio);
        byCountRadio = (RadioButton) this.getView(ResIds.byCountRadio);
        hintText = (TextView) this.getView(ResIds.hintText);
        inputLabel = (TextView) this.getView(ResIds.inputLabel);
        valueInput = (EditText) this.getView(ResIds.valueInput);
        checkBox = (AppCompatCheckBox) this.getView(ResIds.syncCheckBox);

        startButton = this.getView(ResIds.startButton);

        Intent intent = this.getIntent();
        filePath = intent.getStringExtra("KVFP");
        // A missing path or file ends the activity before any listener is attached or any loading
        // starts.
        if (StringUtils.isEmpty(filePath) || !new File(filePath).exists())
        {
            this.toastError(StringRes.fileNotExist);
            this.finish();
            return;
        }

        modeGroup.setOnCheckedChangeListener((group, checkedId) -> onModeChanged(group, checkedId));
        valueInput.addTextChangedListener(new android.text.TextWatcher()
        {
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // The hint is recomputed on every edit to the input.
                refreshHintText(CSplitActivity.this);
            }

            public void afterTextChanged(android.text.Editable s)
            {
            }
        });
        startButton.setOnClickListener(v -> runOnVersionSafeUiThread(this::startSplitting));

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
        // Rejects info that is null, has no positive duration or has no video track; the first
        // track must also have a positive size.
        if (fi == null || fi.getDuration() <= 0 || fi.getVideoTracks().size() <= 0)
        {
            this.toastError(StringRes.fileInfoError);
            finish();
            return;
        }
        FileInfo.VideoTrack vt = fi.getVideoTracks().get(0);
        sourceWidth = vt.getWidth();
        sourceHeight = vt.getHeight();
        if (sourceWidth <= 0 || sourceHeight <= 0)
        {
            this.toastError(StringRes.fileInfoError);
            finish();
            return;
        }
        mediaProbe = fi;
        // Once the probe is stored, onModeChanged fills the input with the stored value for
        // whichever mode is checked.
        runOnSafeUiThread(() -> {
            updatePreviewRect();
            updateHintText();
            onModeChanged(modeGroup, modeGroup.getCheckedRadioButtonId());
        });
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
        runOnSafeUiThread(this::updatePreviewRect);
    }

    @Override
    public void executeScript()
    {
        // Preview playback needs the probe, a measured surface and an activity that has not
        // finished; the file path is formatted into the play script.
        if (mediaProbe == null || mediaProbe.getVideoTracks().size() <= 0)
        {
            return;
        }
        if (viewWidth <= 0 || viewHeight <= 0)
        {
            return;
        }
        if (isFinished)
        {
            return;
        }

        String cmd = AppFileUtils.getScript("play_script_1");
        MediaHelper.playMedia(ErrorFormatter.format(StringUtils.format(cmd, filePath)), this);
    }

    @Override
    public ViewGroup getPlayerViewGroup()
    {
        return (ViewGroup) this.getView(ResIds.playerLayout);
    }

    private void startSplitting()
    {
        // The order is file info and surface, then the feature permission, then the score; without
        // enough score, a logged-out user is asked to log in rather than shown the score prompt.
        if (mediaProbe == null || mediaProbe.getDuration() <= 0 || mediaProbe.getVideoTracks().size() <= 0 || viewWidth <= 0 || viewHeight <= 0)
        {
            this.toastError(StringRes.fileInfoError);
            return;
        }
        if (!hasFeatureAuth("split_vip"))
        {
            alertNeedVip();
            return;
        }
        if (scoreNotEnough("split_score"))
        {
            if (app.isNotLoggedIn())
            {
                alertNeedLogin();
            }
            else
            {
                alertNeedScore("split_score");
            }
            return;
        }

        // The checkbox and mode are read on the UI thread before the background task starts.
        final boolean sync = this.checkBox.isChecked();
        final int mode = modeGroup.getCheckedRadioButtonId();

        showProgressDialog();
        stopPlayer();
        AsyncExecutor.execute(() -> {
            // Stays -1 when the input is invalid, so nothing is split, but the player is still
            // stopped and the dialog hidden.
            double segmentDuration = -1D;
            if (mode == ResIds.byTimeRadio)
            {
                double seconds = InputUtils.getDouble(valueInput, 0);
                segmentSeconds = (int) seconds;
                if (seconds > 0)
                {
                    segmentDuration = seconds;
                }
                else
                {
                    this.toastError(StringRes.invalidSegmentDuration);
                }
            }
            else if (mode == ResIds.byCountRadio)
            {
                segmentCount = InputUtils.getInt(valueInput, 0);
                if (segmentCount > 1)
                {
                    // In count mode the file duration is divided evenly: 125 s into 4 gives 31.25
                    // s per segment.
                    segmentDuration = mediaProbe.getDuration() / segmentCount;
                }
                else
                {
                    this.toastError(StringRes.invalidSegmentCount);
                }
            }

            if (segmentDuration > 0)
            {
                this.splitFile(segmentDuration, sync);
            }
            stopPlayer();
            hideProgressDialog();
        });
    }

    public final void onModeChanged(RadioGroup group, int checkedId)
    {
        // Switching mode rewrites the input with that mode's stored value; only the seconds mode
        // accepts decimals.
        if (checkedId == ResIds.byTimeRadio)
        {
            inputLabel.setText(StringRes.segmentSecondsLabel);
            valueInput.setText("" + segmentSeconds);
            valueInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        else if (checkedId == ResIds.byCountRadio)
        {
            inputLabel.setText(StringRes.segmentCountLabel);
            valueInput.setText("" + segmentCount);
            valueInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        updateHintText();
    }

    private void updateHintText()
    {
        if (mediaProbe == null)
        {
            return;
        }
        double segmentDuration = 0;
        if (modeGroup.getCheckedRadioButtonId() == ResIds.byTimeRadio)
        {
            segmentDuration = InputUtils.getDouble(valueInput, 0);
        }
        else if (modeGroup.getCheckedRadioButtonId() == ResIds.byCountRadio)
        {
            int count = InputUtils.getInt(valueInput, 0);
            if (count > 0)
            {
                segmentDuration = mediaProbe.getDuration() / count;
            }
        }
        if (segmentDuration <= 0)
        {
            return;
        }
        // A segment longer than the file is clamped to the file's length, so the count becomes 1.
        // Example: 125 s at 30 s per segment gives ceil(4.17) = 5 segments.
        if (segmentDuration > mediaProbe.getDuration())
        {
            segmentDuration = mediaProbe.getDuration();
        }
        int estimatedCount = (int) Math.ceil(mediaProbe.getDuration() / segmentDuration);
        hintText.setText(this.getString(StringRes.splitHintFormat, estimatedCount, FormatUtils.formatDouble(segmentDuration)));
    }

    private void updatePreviewRect()
    {
        if (mediaProbe == null || mediaProbe.getDuration() <= 0 || mediaProbe.getVideoTracks().size() <= 0 || viewWidth <= 0 || viewHeight <= 0)
        {
            return;
        }

        FileInfo.VideoTrack vt = mediaProbe.getVideoTracks().get(0);
        int width = vt.getWidth();
        int height = vt.getHeight();

        // fit the video into the surface, keeping its aspect ratio, centered
        double ratio = Math.min(viewWidth * 1d / width, viewHeight * 1d / height);
        int pw = (int) (width * ratio);
        int ph = (int) (height * ratio);
        int left = (viewWidth - pw) / 2;
        int top = (viewHeight - ph) / 2;
        previewRect.set(left, top, left + pw, top + ph);
    }

    public final void splitFile(double segmentDuration, boolean sync)
    {
        // The localized title, lowercased with underscores, is combined with the index to make
        // each segment's file-name suffix.
        String nameCode = getString(StringRes.videoSplit).replace(" ", "_").toLowerCase().trim();
        File inputFile = new File(filePath);
        double duration = mediaProbe.getDuration();
        int successCount = 0;
        int failCount = 0;
        int segmentIndex = 0;
        double segmentEnd;
        // Segments run back to back from 0, and the last one is cut at the duration: 125 s at 30 s
        // gives [0,30] … [90,120], [120,125], numbered 1 to 5.
        for (double segmentStart = 0.0; segmentStart < duration; segmentStart = segmentEnd)
        {
            segmentEnd = segmentStart + segmentDuration;
            if (segmentEnd > duration)
            {
                segmentEnd = duration;
            }
            segmentIndex++;
            showProgressDialog(getString(StringRes.splittingSegment, segmentIndex));
            File outputFile = AppFileUtils.createSegmentFile(this.getApp(), inputFile, "_" + nameCode + "_" + segmentIndex, null);
            if (splitSegment(inputFile, outputFile, segmentStart, segmentEnd, sync))
            {
                successCount++;
            }
            else
            {
                failCount++;
            }
            // The working segment file is deleted whatever the outcome, because splitSegment keeps
            // its own copy.
            if (outputFile != null && outputFile.exists())
            {
                outputFile.delete();
            }
        }
        if (successCount > 0)
        {
            // Score is taken once for the whole run, and only if at least one segment succeeded.
            asyncDeductFeatureScore("split_score", getString(StringRes.videoSplit));
        }
        // Reports the success and failure counts; the action opens the records only for VIP users
        // or when recordAfterDone allows it, and it closes the screen either way.
        toastSnackAction(this.getContentRootView(), this.getString(StringRes.splitResultFormat, successCount, failCount), getString(StringRes.viewRecords), v -> {
            if (isVip() || recordAfterDone())
            {
                startActivity(new Intent(CSplitActivity.this, CRecordActivity.class));
            }
            CSplitActivity.this.finish();
        });
    }

    /**
     * Static entry point so the TextWatcher can refresh the hint.
     */
    public static void refreshHintText(CSplitActivity activity)
    {
        activity.updateHintText();
    }

    public final boolean splitSegment(File inputFile, File outputFile, double start, double end, boolean sync)
    {

        Analytics.getInstance().trackEvent(this.getApp(), "point_0039");
        String scriptTemplate = AppFileUtils.getScript("split_script_1");
        String fastPart = AppFileUtils.getScript("split_script_2");
        String startText = FormatUtils.formatDouble(start);
        String endText = FormatUtils.formatDouble(end);
        // The command is filled from the template with the input path, start and end times, an
        // optional fast section and the output path; the fast section is left out when sync is
        // checked.
        String commandTemplate = StringUtils.format(scriptTemplate, inputFile.getAbsolutePath(), startText, endText, (sync ? "" : fastPart), outputFile.getAbsolutePath());
        // The filled command goes through AppBaseActivity.encryptCmd before
        // MediaHelper.processVideo runs it.
        commandTemplate = AppBaseActivity.encryptCmd(commandTemplate);
        boolean ok = MediaHelper.processVideo(commandTemplate, new OnProcessingListener()
        {
            @Override
            public void onProcessBegin(String cmd)
            {
            }

            @Override
            public void onProcessUpdated(String msg, double percent)
            {
            }

            @Override
            public void onProcessEnd(String msg, boolean success, String cmd)
            {
            }

            @Override
            public boolean wantToStop(String cmd)
            {
                // Never asks to stop, so each segment runs until processing ends.
                return false;
            }
        });
        File savedOutputFile = null;
        // A record is added when processing produced a file and its copy succeeded; it points at the copy.
        if (ok && outputFile.exists())
        {
            // The processed file is copied to a saved output; if the copy fails, both files are
            // removed.
            savedOutputFile = AppFileUtils.createOutputFile(this.getApp(), outputFile.getName(), null, null);
            ok = FileTypes.copyFile(outputFile, savedOutputFile);
            if (!ok)
            {
                if (outputFile.exists())
                {
                    outputFile.delete();
                }
                if (savedOutputFile.exists())
                {
                    savedOutputFile.delete();
                }
            }
            else
            {
                Analytics.getInstance().trackEvent(this.getApp(), "point_0040");
                RecordItem r = new RecordItem();
                // The record points at the saved copy and uses the current time as its creation
                // time.
                r.setType(11);
                r.setFile(savedOutputFile);
                r.setCreateTime(System.currentTimeMillis());
                player.addRecord(r);
            }
        }
        else
        {
            Analytics.getInstance().trackEvent(this.getApp(), "point_0041");
        }
        // Reports success only when processing and copying both succeeded and the saved copy
        // exists.
        return ok && savedOutputFile != null && savedOutputFile.exists();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Like the speech screen, the banner is posted 2000 ms after each resume.
        bannerContainer.postDelayed(() -> showBanner(bannerContainer), 2000);
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }
}
