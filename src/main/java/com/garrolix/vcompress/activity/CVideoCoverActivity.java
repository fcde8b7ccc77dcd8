/*
 * Lets the user attach a cover image to a video, using either a frame grabbed at the current
 * preview position or a picked image file, with an optional text layer. The source path comes from
 * the intent. Media info arrives asynchronously in onMediaInfoLoaded, and the surface size arrives
 * in onSurfaceViewSizeChanged. Preview playback is built in executeScript from a script template
 * plus buildTextScript, and it is restarted whenever the cover, the text checkbox or the number
 * input changes. Submitting checks the inputs, feature access and score, then exportCover runs on
 * a worker thread, copies the result to the output location and stores it as a record.
 */
package com.garrolix.vcompress.activity;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.garrolix.media.listeners.OnProcessingListener;

import java.io.File;
import java.util.List;

import unnamed.AppBaseActivity;
import unnamed.AppFileUtils;
import unnamed.AsyncExecutor;
import unnamed.PreviewBaseActivity;
import unnamed.DimenRes;
import unnamed.ErrorFormatter;
import unnamed.FileInfo;
import unnamed.FileTypes;
import unnamed.FormatUtils;
import unnamed.ImageLoader;
import unnamed.LayoutRes;
import unnamed.Analytics;
import unnamed.Logger;
import unnamed.MediaHelper;
import unnamed.MediaPresenter;
import unnamed.NumberInputs;
import unnamed.RecordItem;
import unnamed.RecordManager;
import unnamed.ResIds;
import unnamed.ReverseCallback;
import unnamed.StringRes;
import unnamed.StringUtils;
import unnamed.ToolMenuItems;

/**
 * 导出封面
 */
public class CVideoCoverActivity extends PreviewBaseActivity implements ReverseCallback
{
    public final static Logger LOG = Logger.getLogger(CVideoCoverActivity.class);
    public ViewGroup bannerContainer = null;
    public View submitButton = null;
    public View pickButton = null;
    public View emptyPreview = null;
    public ImageView previewImage = null;
    public AppCompatCheckBox textCheckBox = null;
    public View textOptions = null;
    public EditText numberInput = null;

    /**
     * Path of the video being edited. onActivityCreated finishes the activity unless it is
     * non-empty and the file exists.
     */
    public String sourcePath = null;
    public int viewWidth = 0;
    public int viewHeight = 0;
    /**
     * Area of the view where the video is drawn, scaled to fit and centered. It stays all zeros
     * until both media info and view size are known.
     */
    public RectF previewRect = new RectF(0, 0, 0, 0);
    /**
     * Holds a MediaPresenter, which loads media info for sourcePath and also receives the finished
     * record in exportCover.
     */
    public RecordManager recordStore = null;

    /**
     * Assigned only in onMediaInfoLoaded, and only after it has checked for a positive duration
     * and a first video stream with positive width and height.
     */
    public FileInfo mediaInfo = null;
    /**
     * Chosen cover image. It stays null until exportFrame succeeds or a file is picked, and no
     * shown code clears it again.
     */
    public String coverPath = null;
    public int videoWidth = 0;
    public int videoHeight = 0;
    /**
     * Last playback position reported through onCurrentTime; exportFrame uses it as the timestamp
     * of the frame to grab.
     */
    public double currentTime = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // Keeps the screen on while this window is visible, so long previews and exports are not
        // interrupted by the display sleeping.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(LayoutRes.activity_video_cover);
        super.onActivityCreated(savedInstanceState);
        initToolbar();
        setTitle(StringRes.video_cover);

        bannerContainer = (ViewGroup) getView(ResIds.banner_container);
        pickButton = getView(ResIds.pick_button);
        emptyPreview = getView(ResIds.empty_preview);
        previewImage = (ImageView) getView(ResIds.preview_image);
        textCheckBox = (AppCompatCheckBox) getView(ResIds.text_checkbox);
        textOptions = getView(ResIds.text_options);
        numberInput = (EditText) getView(ResIds.number_input);
        submitButton = getView(ResIds.submit_button);

        sourcePath = getIntent().getStringExtra("KVFP");

        // A missing extra and a path to a deleted file are treated alike: error toast and
        // immediate finish.
        if (StringUtils.isEmpty(sourcePath) || !(new File(sourcePath).exists()))
        {
            toastError(StringRes.invalid_params);
            finish();
            return;
        }

        // The image view stays hidden until refreshViews finds a cover path.
        previewImage.setVisibility(View.GONE);

        // Toggling text changes both the option visibility and the preview filter, so both steps
        // are needed.
        textCheckBox.setOnCheckedChangeListener((v, isChecked) ->
        {
            refreshViews();
            restartPlayer();
        });

        numberInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Runs on every keystroke, including invalid input; buildTextScript then returns
                // an empty filter, so the preview plays without text.
                restartPlayer();
            }
        });

        pickButton.setOnClickListener(v ->
        {
            showSourceMenu();
        });
        submitButton.setOnClickListener(v ->
        {
            runOnVersionSafeUiThread(this::submitCover);
        });

        // Media info loads asynchronously and arrives in onMediaInfoLoaded; mediaInfo stays null until
        // then.
        recordStore = new MediaPresenter(getApp(), this);
        recordStore.loadMediaInfo(sourcePath);

        refreshViews();
    }

    @Override
    public void onSurfaceViewSizeChanged(int vw, int vh)
    {
        super.onSurfaceViewSizeChanged(vw, vh);
        this.viewHeight = vh;
        this.viewWidth = vw;
        // Both this callback and onMediaInfoLoaded update the rectangle, so whichever arrives last fills
        // it in.
        runOnSafeUiThread(() -> updatePreviewRect());
    }

    @Override
    public void onCurrentTime(double total, boolean finished)
    {
        super.onCurrentTime(total, finished);
        // The value passed as total is stored as the playback position that exportFrame later
        // uses.
        currentTime = total;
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
    public void onResume()
    {
        super.onResume();
        // The banner appears 2000 ms after every resume; the runnable is posted on the container,
        // so it runs on the UI thread.
        bannerContainer.postDelayed(() -> showBanner(bannerContainer), 2000);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Scales the video by the smaller of the two view-to-video ratios and centers it. Example: a
     * 1080x1920 view and a 1920x1080 video give ratio min(0.5625, 1.78) = 0.5625, draw size
     * 1080x607 and y = (1920-607)/2 = 656, so the rect is (0, 656, 1080, 1263). If anything is
     * missing, the previous rect is left untouched.
     */
    private void updatePreviewRect()
    {
        if (mediaInfo != null && mediaInfo.getDuration() > 0 && mediaInfo.getVideoStreams().size() > 0 && viewWidth > 0 && viewHeight > 0)
        {
            FileInfo.VideoStream vsi = mediaInfo.getVideoStreams().get(0);
            int vw = vsi.getWidth();
            int vh = vsi.getHeight();

            double dw = viewWidth * 1.0 / vw;
            double dh = viewHeight * 1.0 / vh;
            double ratio = Math.min(dw, dh);

            int drawW = (int) (ratio * vw);
            int drawH = (int) (ratio * vh);
            int x = (viewWidth - drawW) / 2;
            int y = (viewHeight - drawH) / 2;
            previewRect.set(x, y, x + drawW, y + drawH);
        }
    }

    private void refreshViews()
    {
        // The only branch that changes preview visibility; once a cover is shown, no branch here
        // hides it again.
        if (StringUtils.isNotEmpty(coverPath))
        {
            // Decodes the cover as a square thumbnail of THUMB_SIZE pixels rather than at full
            // resolution.
            int thumbSize = getResources().getDimensionPixelSize(DimenRes.THUMB_SIZE);
            ImageLoader.loadImage(coverPath, previewImage, new ImageLoader.ThumbSize(thumbSize, thumbSize));
            emptyPreview.setVisibility(View.GONE);
            previewImage.setVisibility(View.VISIBLE);
        }

        if (textCheckBox.isChecked())
        {
            textOptions.setVisibility(View.VISIBLE);
            numberInput.setVisibility(View.VISIBLE);
        }
        else
        {
            textOptions.setVisibility(View.GONE);
            numberInput.setVisibility(View.GONE);
        }
    }

    /**
     * 显示菜单
     */
    public final void showSourceMenu()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(StringRes.cover_source_title);
        builder.setItems(ToolMenuItems.cover_sources, (dialog, which) ->
        {
            // Item 0 grabs a frame on a worker thread, because exportFrame blocks while the media
            // command runs; item 1 asks for exactly one image.
            switch (which)
            {
                case 0:
                    // exportFrame hides this dialog on each of its paths, including the early
                    // return.
                    showProgressDialog();
                    AsyncExecutor.execute(()->
                    {
                        exportFrame();
                    });
                    break;
                case 1:
                    pickFiles(FileTypes.IMAGES, 1);
                    break;
            }
        });
        builder.create().show();
    }

    public final void exportFrame()
    {
        // Also bails when no position has been reported yet, because currentTime is still 0, or
        // when the position lies past the media duration.
        if (currentTime <= 0
                || mediaInfo == null
                || mediaInfo.getDuration() <= 0
                || currentTime > mediaInfo.getDuration()
        )
        {
            hideProgressDialog();
            return;
        }

        // The millisecond timestamp keeps successive grabs from overwriting each other in the
        // cache directory.
        String path = getCacheDir().getAbsolutePath() + "/cover_tmp_" + System.currentTimeMillis() + ".png";

        boolean flag = false;
        String sf = AppFileUtils.getScript("cover_script_5");
        String cmd = StringUtils.format(sf, sourcePath, FormatUtils.formatTime(currentTime), path);
        // Blocks until the command finishes; the listener ignores progress, and only the returned
        // boolean decides the outcome.
        flag = MediaHelper.processVideo(AppBaseActivity.encryptCmd(cmd), new OnProcessingListener()
        {
            @Override
            public void onProcessBegin(String cmd)
            {

            }

            @Override
            public void onProcessUpdated(String cmd, double timeUs)
            {

            }

            @Override
            public void onProcessEnd(String cmd, boolean success, String error)
            {

            }

            @Override
            public boolean wantToStop(String cmd)
            {
                return false;
            }
        });
        // On failure the previous coverPath is kept, so an earlier cover survives a failed grab.
        if (flag)
        {
            coverPath = path;
            restartPlayer();
        }
        // The view update is posted to the UI thread because this method runs on the AsyncExecutor
        // thread.
        runOnSafeUiThread(()-> refreshViews());
        hideProgressDialog();
    }

    @Override
    public void onFilePickResult(boolean ok, String[] paths)
    {
        if (ok)
        {
            // Only the first path is used, which matches the single-file request in
            // showSourceMenu.
            coverPath = paths[0];
            restartPlayer();
            runOnSafeUiThread(()-> refreshViews());
        }
    }

    private void submitCover()
    {
        // Checks are ordered cheapest first: media info and view size, then cover, then text size,
        // and only after those the feature and score checks that may show purchase or login
        // prompts.
        if (mediaInfo == null || mediaInfo.getDuration() <= 0 || mediaInfo.getVideoStreams().size() <= 0 || viewWidth <= 0 || viewHeight <= 0)
        {
            toastError(StringRes.media_info_error);
            return;
        }

        boolean addText = textCheckBox.isChecked();
        // Empty or unparseable input yields null, which is rejected below only when text is
        // enabled.
        Double textSize = NumberInputs.parseNumber(numberInput, null);

        if (StringUtils.isEmpty(coverPath))
        {
            toastError(StringRes.no_cover_selected);
            return;
        }

        if (addText && (textSize == null || textSize <= 0))
        {
            toastError(StringRes.invalid_number);
            return;
        }

        if (!hasFeatureAuth("video_cover_vip"))
        {
            alertNeedVip();
            return;
        }

        if (scoreNotEnough("video_cover_score"))
        {
            // When the score is short, a missing consent leads to a login prompt instead of a
            // score prompt.
            if (app.isConsentMissing())
            {
                alertNeedLogin();
            }
            else
            {
                alertNeedScore("video_cover_score");
            }
            return;
        }

        showProgressDialog();
        // The preview is stopped before exporting, and again once the export ends, because the
        // failure dialog's retry restarts it.
        stopPlayer();
        AsyncExecutor.execute(()->
        {
            exportCover(addText);
            stopPlayer();
            hideProgressDialog();
        });
    }

    private void exportCover(boolean addText)
    {
        Analytics.getInstance().logEvent(getApp(), "point_0081");

        // Turns the localized title into a file-name suffix. For example, a title of "Video Cover"
        // becomes "video_cover", and it is passed with a leading underscore.
        String categary = getString(StringRes.video_cover).replace(" ", "_").toLowerCase().trim();

        File sourceFile = new File(sourcePath);
        // The export writes to this temporary file first; it is copied to the final location only
        // after the command succeeds.
        File outFile = AppFileUtils.getTempOutputFile(getApp(), sourceFile, "_" + categary, null);

        String sf = AppFileUtils.getScript("cover_script_3");
        String sf2 = AppFileUtils.getScript("cover_script_4");

        boolean flag = false;
        File targetFile = null;

        String cmd = null;

        // The two templates differ only by the extra text-filter argument placed between the cover
        // path and the output path.
        if (addText)
        {
            String textFilter = buildTextScript();
            cmd = StringUtils.format(sf2, sourceFile.getAbsolutePath(), coverPath, textFilter, outFile.getAbsolutePath());
        }
        else
        {
            cmd = StringUtils.format(sf, sourceFile.getAbsolutePath(), coverPath, outFile.getAbsolutePath());
        }

        flag = MediaHelper.processVideo(AppBaseActivity.encryptCmd(cmd), new OnProcessingListener()
        {
            // Duration is captured once; mediaInfo has already been checked for a positive
            // duration, so the division below never divides by zero.
            private double duration = mediaInfo.getDuration();
            @Override
            public void onProcessBegin(String cmd)
            {

            }

            @Override
            public void onProcessUpdated(String cmd, double timeUs)
            {
                // Converts the reported time into a percentage and clamps it to 0..100. For
                // example, 45 against a duration of 90 shows "50.00%".
                double progress = timeUs * 100 / duration;
                if (progress > 100)
                {
                    progress = 100;
                }
                String msg = getString(StringRes.progress_format, StringUtils.format("%.2f%%", progress < 0 ? 0 : progress));
                showProgressDialog(msg);
            }

            @Override
            public void onProcessEnd(String cmd, boolean success, String error)
            {

            }

            @Override
            public boolean wantToStop(String cmd)
            {
                return false;
            }
        });
        if (flag)
        {
            targetFile = AppFileUtils.getOutputFile(getApp(), sourceFile.getName(), "_" + categary, null);
            flag = FileTypes.copyFile(outFile, targetFile);
            // A failed copy removes both the temporary file and any partial target, and flag stays
            // false so the failure branch runs.
            if (!flag)
            {
                if (outFile.exists())
                {
                    outFile.delete();
                }
                if (targetFile.exists())
                {
                    targetFile.delete();
                }
            }
        }
        if (flag)
        {
            Analytics.getInstance().logEvent(getApp(), "point_0082");

            RecordItem item = new RecordItem();
            // Record type 25 marks a cover export; the record points at the final output, not the
            // temporary file.
            item.setType(25);
            item.setFile(targetFile);
            item.setCreateTime(System.currentTimeMillis());

            recordStore.addRecord(item);

            // The score is deducted only after the output file exists.
            asyncDeductFeatureScore("video_cover_score", getString(StringRes.video_cover));

            toastSnackAction(getContentRootView(), StringRes.completed, StringRes.view, v ->
            {
                // The view action opens the record list only for VIP users or when recordAfterDone
                // allows it; either way the activity then finishes.
                if (isVip() || recordAfterDone())
                {
                    Intent intent = new Intent(CVideoCoverActivity.this, CRecordActivity.class);
                    startActivity(intent);
                }

                finish();
            });
        }
        else
        {
            Analytics.getInstance().logEvent(getApp(), "point_0083");

            alert(StringRes.failure_title, StringRes.failed, StringRes.retry, (dialog, which) ->
            {
                restartPlayer();
            });
        }

        // The temporary file is removed on every path; after a successful copy, only targetFile
        // remains.
        if (outFile != null && outFile.exists())
        {
            outFile.delete();
        }
    }

    @Override
    public ViewGroup getPlayerViewGroup()
    {
        return (ViewGroup) getView(ResIds.player_container);
    }

    @Override
    public void onMediaInfoLoaded(FileInfo info)
    {
        // Any unusable media info ends the activity, so later code never sees a stream with zero
        // dimensions.
        if (info == null || info.getDuration() <= 0 || info.getVideoStreams().size() <= 0)
        {
            toastError(StringRes.media_info_error);
            finish();
            return;
        }
        FileInfo.VideoStream vsi = info.getVideoStreams().get(0);
        videoWidth = vsi.getWidth();
        videoHeight = vsi.getHeight();
        if (videoWidth <= 0 || videoHeight <= 0)
        {
            toastError(StringRes.media_info_error);
            finish();
            return;
        }

        this.mediaInfo = info;

        // Whichever of this callback and the surface-size callback arrives last fills in
        // previewRect.
        runOnSafeUiThread(()-> updatePreviewRect());
    }

    @Override
    public void executeScript()
    {
        // Preview is skipped until media info and view size are both known, and after the activity
        // has finished.
        if (mediaInfo == null || mediaInfo.getVideoStreams().size() <= 0)
        {
            return;
        }
        if (viewWidth <= 0 || viewHeight <= 0 || isFinished)
        {
            return;
        }

        String textFilter = buildTextScript();

        String sf = AppFileUtils.getScript("cover_script_2");
        // textFilter is empty when text is off, so the same template serves previews with and
        // without text.
        String cmd = StringUtils.format(sf, sourcePath, textFilter);
        MediaHelper.playMedia(ErrorFormatter.prepareScript(cmd.toString()), this);
    }

    public final String buildTextScript()
    {
        Double textSize = NumberInputs.parseNumber(numberInput, null);
        // An empty string means no text layer. Both shown callers reach this only after mediaInfo
        // has been set, because executeScript and submitCover check it first.
        if (!textCheckBox.isChecked()
                || StringUtils.isEmpty(coverPath)
                || textSize == null
                || textSize <= 0
                || mediaInfo.getVideoStreams().size() <= 0
        )
        {
            return "";
        }
        FileInfo.VideoStream vsi = mediaInfo.getVideoStreams().get(0);
        int vw = vsi.getWidth();
        int vh = vsi.getHeight();

        String sf = AppFileUtils.getScript("cover_script_1");
        // The template gets the cover path, the first stream's width and height, and the text
        // size, in that order.
        return StringUtils.format(sf, coverPath, vw, vh, textSize);
    }

    @Override
    public void onListLoaded(List list)
    {
    }

    @Override
    public void onListUpdated(List list)
    {
    }
}
