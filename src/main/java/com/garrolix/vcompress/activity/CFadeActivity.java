/*
 * Previews a video with a fade-in and an optional fade-out, then exports it with those fades. The
 * presenter loads media info, and the fade lengths are picked in whole seconds from list dialogs.
 * The fade-out applies only while the checkbox is on. Preview (executeScript) and export
 * (exportFade) build their commands the same way: the fade snippets from buildFadeInScript and
 * buildFadeOutScript are inserted into a template. Export follows a fixed path: checks in
 * startFade, processing on a background thread into a temp file, a copy to the output, and a
 * type-20 record.
 */
package com.garrolix.vcompress.activity;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.garrolix.media.listeners.OnProcessingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppFileUtils;
import unnamed.AsyncExecutor;
import unnamed.Analytics;
import unnamed.ChoiceDialog;
import unnamed.FileInfo;
import unnamed.FileTypes;
import unnamed.AppBaseActivity;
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
import unnamed.PreviewBaseActivity;
import unnamed.ErrorFormatter;

public class CFadeActivity extends PreviewBaseActivity implements ReverseCallback
{
    public static final Logger logger = Logger.getLogger(CFadeActivity.class);

    public ViewGroup bannerContainer = null;
    public View startButton = null;
    public TextView startTimeView = null;
    public TextView endTimeView = null;
    public AppCompatCheckBox fadeOutCheckBox = null;

    public String filePath = null;
    public int videoWidth = 0;
    public int videoHeight = 0;
    /**
     * Surface-pixel rectangle of the fitted video frame, recomputed by computeFrameRect.
     */
    public RectF frameRect = new RectF(0, 0, 0, 0);
    public RecordManager processor = null;
    public FileInfo mediaInfo = null;
    /**
     * Pixel size of stream 0. It must be positive for the media info to be accepted.
     */
    public int mediaWidth = 0;
    public int mediaHeight = 0;
    /**
     * Fade lengths in whole seconds chosen from the dialogs, stored as doubles. Both start at 0.
     */
    public double startSeconds = 0;
    public double endSeconds = 0;
    /**
     * Mirrors the fade-out checkbox. While false, buildFadeOutScript contributes an empty snippet.
     */
    public boolean fadeOutEnabled = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(LayoutRes.FADE);
        super.onActivityCreated(savedInstanceState);

        initToolbar();
        setTitle(StringRes.TITLE_FADE);

        bannerContainer = (ViewGroup) getView(ResIds.BANNER_CONTAINER);
        startTimeView = (TextView) getView(ResIds.START_TIME);
        endTimeView = (TextView) getView(ResIds.END_TIME);
        fadeOutCheckBox = (AppCompatCheckBox) getView(ResIds.FADE_OUT_CHECKBOX);

        startButton = getView(ResIds.START_BUTTON);

        filePath = getIntent().getStringExtra("KVFP");
        if (StringUtils.isEmpty(filePath) || !(new File(filePath).exists()))
        {
            toastError(StringRes.MSG_OPEN_FAILED);
            finish();
            return;
        }

        startTimeView.setOnClickListener(this::onStartTimeClick);
        endTimeView.setOnClickListener(this::onEndTimeClick);
        // Toggling the checkbox refreshes the labels and restarts the preview, so the fade-out is
        // added or dropped at once.
        fadeOutCheckBox.setOnCheckedChangeListener((button, checked) ->
        {
            fadeOutEnabled = checked;
            updateLabels();
            restartPlayer();
        });
        startButton.setOnClickListener(view -> runOnVersionSafeUiThread(this::startFade));

        processor = new MediaPresenter(getApp(), this);
        processor.loadMediaInfo(filePath);
        // This runs before the media loads and shows 0-second labels, since updateLabels reads
        // only the two fields.
        updateLabels();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        bannerContainer.postDelayed(() -> showBanner(bannerContainer), 2000);
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onSurfaceViewSizeChanged(int w, int h)
    {
        super.onSurfaceViewSizeChanged(w, h);
        videoHeight = h;
        videoWidth = w;
        runOnSafeUiThread(this::computeFrameRect);
    }

    @Override
    public void onListLoaded(List list)
    {

    }

    @Override
    public void onMediaInfoLoaded(FileInfo mediaInfo)
    {
        // Media with no info, zero duration or no streams closes the screen.
        if (mediaInfo == null || mediaInfo.getDuration() <= 0 || mediaInfo.getStreams().size() <= 0)
        {
            toastError(StringRes.MSG_INVALID_FILE);
            finish();
            return;
        }

        FileInfo.VideoStream videoStream = (FileInfo.VideoStream) mediaInfo.getStreams().get(0);
        mediaWidth = videoStream.getWidth();
        mediaHeight = videoStream.getHeight();
        // mediaInfo is stored only after this check passes, so later reads of stream 0's size see
        // positive values.
        if (mediaWidth <= 0 || mediaHeight <= 0)
        {
            toastError(StringRes.MSG_INVALID_FILE);
            finish();
            return;
        }

        this.mediaInfo = mediaInfo;

        runOnSafeUiThread(() ->
        {
            computeFrameRect();
            updateLabels();
        });
    }

    @Override
    public void onListUpdated(List list)
    {

    }

    @Override
    public void executeScript()
    {
        // The preview plays only with media and a surface size, and not while finishing. The
        // template gets the input path, the fade-in snippet and the fade-out snippet, which may be
        // empty.
        if (mediaInfo != null && mediaInfo.getStreams().size() > 0 && videoWidth > 0 && videoHeight > 0)
        {
            if (!isFinished)
            {
                String template = AppFileUtils.readScript("fade_script_3");
                String script = StringUtils.format(template, filePath, buildFadeInScript(), buildFadeOutScript());
                MediaHelper.playMedia(ErrorFormatter.format(script), this);
            }
        }
    }

    @Override
    public ViewGroup getPlayerViewGroup()
    {
        return (ViewGroup) getView(ResIds.PLAYER_CONTAINER);
    }

    private void computeFrameRect()
    {
        if (mediaInfo == null || mediaInfo.getDuration() <= 0 || mediaInfo.getStreams().size() <= 0 || videoWidth <= 0 || videoHeight <= 0)
        {
            return;
        }

        FileInfo.VideoStream videoStream = (FileInfo.VideoStream) mediaInfo.getStreams().get(0);
        int streamWidth = videoStream.getWidth();
        int streamHeight = videoStream.getHeight();

        // This is the same fit as the crop screen. A 1080x1500 surface with a 1920x1080 stream
        // gives r = 0.5625, a 1080x607 frame, and an offset of (0, 446).
        double r1 = videoWidth * 1.0 / streamWidth;
        double r2 = videoHeight * 1.0 / streamHeight;
        double r = Math.min(r1, r2);
        int frameWidth = (int) (streamWidth * r);
        int frameHeight = (int) (streamHeight * r);
        int left = (videoWidth - frameWidth) / 2;
        int top = (videoHeight - frameHeight) / 2;

        frameRect.set(left, top, left + frameWidth, top + frameHeight);
    }

    private void exportFade()
    {
        Analytics.getInstance().onEvent(getApp(), "point_0066");
        // With both lengths at 0, the export stops here. The caller still stops the player and
        // hides the progress dialog afterwards.
        if (startSeconds <= 0 && endSeconds <= 0)
        {
            toastError(StringRes.MSG_SELECT_RANGE);
            return;
        }

        String suffix = getString(StringRes.TITLE_FADE).replace(" ", "_").toLowerCase().trim();
        File outputFile = null;
        File inputFile = new File(filePath);
        File tempFile = AppFileUtils.createTempFile(getApp(), inputFile, "_" + suffix, null);
        String template = AppFileUtils.readScript("fade_script_4");
        // Fill order: input path, fade-in snippet, fade-out snippet, temp output path.
        String script = StringUtils.format(template, inputFile.getAbsolutePath(), buildFadeInScript(), buildFadeOutScript(), tempFile.getAbsolutePath());
        double duration = mediaInfo.getDuration();
        boolean result = MediaHelper.processVideo(AppBaseActivity.encryptCmd(script), new OnProcessingListener()
        {
            @Override
            public void onProcessBegin(String s)
            {

            }

            @Override
            public void onProcessEnd(String s, boolean success, String errorMsg)
            {

            }

            @Override
            public boolean wantToStop(String s)
            {
                return false;
            }

            @Override
            public void onProcessUpdated(String s, double d)
            {
                // d is in the same units as the media duration. For example, d = 45 with a
                // duration of 90 shows 50.00%. The value is clamped to the range 0 to 100.
                double progress = (d * 100) / duration;
                if (progress > 100)
                {
                    progress = 100;
                }
                String progress2s = StringUtils.format("%.2f%%", progress < 0 ? 0 : progress);
                showProgressDialog(getString(StringRes.MSG_PROGRESS, progress2s));
            }
        });

        if (result)
        {
            outputFile = AppFileUtils.createOutputFile(getApp(), inputFile.getName(), "_" + suffix, null);
            // If copying the temp result to the output fails, both files are removed and the
            // export counts as failed.
            result = FileTypes.copyFile(tempFile, outputFile);
            if (!result)
            {
                if (tempFile.exists())
                {
                    tempFile.delete();
                }
                if (outputFile.exists())
                {
                    outputFile.delete();
                }
            }
        }

        if (result)
        {
            Analytics.getInstance().onEvent(getApp(), "point_0067");
            RecordItem item = new RecordItem();
            // A type-20 record is stored and the feature score is deducted. The snackbar action
            // opens the records screen only for VIP users or when recordAfterDone allows it, and
            // finishes the screen in both cases.
            item.setType(20);
            item.setFile(outputFile);
            item.setCreateTime(System.currentTimeMillis());
            processor.addRecord(item);
            asyncDeductFeatureScore("video_fade_score", getString(StringRes.TITLE_FADE));
            toastSnackAction(getContentRootView(), StringRes.MSG_SUCCESS, StringRes.ACTION_VIEW_RECORDS, view ->
            {
                if (isVip() || recordAfterDone())
                {
                    startActivity(new Intent(CFadeActivity.this, CRecordActivity.class));
                }
                finish();
            });
        }
        else
        {
            Analytics.getInstance().onEvent(getApp(), "point_0068");
            alert(StringRes.TITLE_ERROR, StringRes.MSG_FAILED, StringRes.BTN_CONFIRM, (dialog, which) -> restartPlayer());
        }

        // The temp file is deleted on every path.
        if (tempFile.exists())
        {
            tempFile.delete();
        }
    }

    /**
     * Checks run in order: valid media and surface size, then feature access, then score. A user
     * short on score is asked to log in if not logged in, otherwise to get more score. The export
     * then runs off the UI thread, followed by stopping the player and hiding the dialog.
     */
    private void startFade()
    {
        if (mediaInfo == null || mediaInfo.getDuration() <= 0
                || mediaInfo.getStreams().size() <= 0
                || videoWidth <= 0 || videoHeight <= 0)
        {
            toastError(StringRes.MSG_INVALID_FILE);
            return;
        }

        if (!hasFeatureAuth("video_fade_vip"))
        {
            alertNeedVip();
            return;
        }

        if (scoreNotEnough("video_fade_score"))
        {
            if (app.isNotLoggedIn())
            {
                alertNeedLogin();
            }
            else
            {
                alertNeedScore("video_fade_score");
            }
            return;
        }

        showProgressDialog();
        stopPlayer();
        AsyncExecutor.execute(() -> {
            exportFade();
            stopPlayer();
            hideProgressDialog();
        });
    }

    /**
     * Returns an empty string before the media loads. Otherwise the snippet template gets 0.0, the
     * fade-in length, the duration minus the fade-out length, and the fade-out length. With a
     * duration of 60, fade-in 3 and fade-out 5, these are 0.0, 3.0, 55.0 and 5.0.
     */
    public final String buildFadeInScript()
    {
        if (mediaInfo == null)
        {
            return "";
        }
        double duration = mediaInfo.getDuration();

        String template = AppFileUtils.readScript("fade_script_1");
        return StringUtils.format(template, 0.0, startSeconds,  (duration - endSeconds), endSeconds);
    }

    public final String buildFadeOutScript()
    {
        // Takes the same four arguments as the fade-in snippet, but is empty when there is no
        // media or the checkbox is off.
        if (mediaInfo == null || !fadeOutEnabled)
        {
            return "";
        }
        double duration = mediaInfo.getDuration();
        String template = AppFileUtils.readScript("fade_script_2");
        return StringUtils.format(template, 0.0, startSeconds,  (duration - endSeconds), endSeconds);
    }

    public final void onStartTimeClick(View view)
    {
        if (mediaInfo == null)
        {
            return;
        }

        List<String> list = new ArrayList<>();
        // One entry per whole second, from 0 to the truncated duration minus 1, so the list
        // position equals the seconds value. A 12.7-second video lists 0 to 11, and media shorter
        // than 1 second gives an empty list.
        int seconds = (int) mediaInfo.getDuration();
        for (int i = 0; i < seconds; i++)
        {
            list.add(getString(StringRes.ITEM_SECOND, i));
        }

        ChoiceDialog.show(this, list, (int) startSeconds, new ChoiceDialog.Listener()
        {
            @Override
            public void onItemSelected(int position, Object entity)
            {
                // The new length is stored, the preview restarts so it plays the new fade, and the
                // label is refreshed.
                setStartSeconds(position);
                restartPlayer();
                updateLabels();
            }

            @Override
            public void onCancel()
            {

            }
        });
    }

    public final void onEndTimeClick(View view)
    {
        if (mediaInfo == null)
        {
            return;
        }

        List<String> list = new ArrayList<>();
        int seconds = (int) mediaInfo.getDuration();
        for (int i = 0; i < seconds; i++)
        {
            list.add(getString(StringRes.ITEM_SECOND, i));
        }

        // The fade-out list is built the same way, preselected at the current fade-out length.
        ChoiceDialog.show(this, list, (int) endSeconds, new ChoiceDialog.Listener()
        {
            @Override
            public void onItemSelected(int position, Object entity)
            {
                setEndSeconds(position);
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
        // The labels show the lengths truncated to whole seconds.
        startTimeView.setText(getString(StringRes.LABEL_FADE_IN, (int) startSeconds));
        endTimeView.setText(getString(StringRes.LABEL_FADE_OUT, (int) endSeconds));
    }

    /**
     * The picked list position is stored as the fade length in seconds.
     */
    private void setStartSeconds(int startSeconds)
    {
        this.startSeconds = startSeconds;
    }

    private void setEndSeconds(int endSeconds)
    {
        this.endSeconds = endSeconds;
    }
}
