/*
 * Lets the user mark rectangular regions over a video preview, give each a time range, and write a
 * new video with those regions processed through script templates. onActivityCreated checks the
 * input file, sets the region cap from config and VIP status, and asks the presenter for media
 * info. onMediaInfoLoaded and onSurfaceViewSizeChanged both call updateCropRect, which fits the
 * CropLayout over the shown video area. The shared regions list feeds buildFullScript, which
 * serves both executeScript for playback and executeMosaic for the export on a worker thread.
 * Adding, removing or moving a region calls restartPlayer.
 */
package com.garrolix.vcompress.activity;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.garrolix.libs.android.common.widgets.IconTextView;
import com.garrolix.libs.android.common.widgets.crop.CropItem;
import com.garrolix.libs.android.common.widgets.crop.CropLayout;
import com.garrolix.media.listeners.OnProcessingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppBaseActivity;
import unnamed.AppFileUtils;
import unnamed.AsyncExecutor;
import unnamed.Analytics;
import unnamed.PreviewBaseActivity;
import unnamed.CropRegion;
import unnamed.ErrorFormatter;
import unnamed.FileInfo;
import unnamed.FileTypes;
import unnamed.LayoutRes;
import unnamed.Logger;
import unnamed.MediaHelper;
import unnamed.MediaPresenter;
import unnamed.RecordItem;
import unnamed.RecordManager;
import unnamed.RegionEditorDialog;
import unnamed.ReverseCallback;
import unnamed.ResIds;
import unnamed.StringRes;
import unnamed.StringUtils;

/**
 * 视频打码界面
 */
public class CMosaicActivity extends PreviewBaseActivity implements ReverseCallback, CropLayout.OnCropLayoutChangeListener {

    public static final Logger LOG = Logger.getLogger(CMosaicActivity.class);

    /**
     * Static defaults that onActivityCreated overwrites from config, so the values last read stay
     * in place for any later instance.
     */
    public static int maxVipMosaicCount = 8;
    public static int maxNoVipMosaicCount = 2;

    public IconTextView addRegionButton = null;
    public View startButton = null;
    public CropLayout cropLayout = null;
    public ViewGroup regionContainer = null;
    public ViewGroup bannerContainer = null;

    public String inputPath = null;
    public List<CropRegion> regions = new ArrayList<>();
    /**
     * Number for the next region label; it only goes up, so a removed region's name is not reused.
     */
    public int regionCounter = 1;

    /**
     * Both stay zero until onSurfaceViewSizeChanged runs, and every script builder returns an
     * empty string while either is zero.
     */
    public int viewWidth = 0;// 编辑器宽度
    public int viewHeight = 0;// 编辑器高度

    /**
     * The fitted video area in view pixels; all zeros until updateCropRect first succeeds.
     */
    public RectF cropRect = new RectF(0, 0, 0, 0);

    public RecordManager processor = null;
    public FileInfo videoInfo = null;

    /**
     * Effective region cap, replaced in onActivityCreated by the VIP or non-VIP value.
     */
    public int maxMosaicCount = maxVipMosaicCount;

    @Override
    public void onListUpdated(List list) {

    }

    @Override
    public void onMediaInfoLoaded(FileInfo fileInfo) {
        // Accepts only info with a positive duration and at least one stream; otherwise the screen
        // shows an error and closes.
        if (fileInfo != null && !(fileInfo.getDuration() <= 0) && fileInfo.getStreams().size() > 0) {
            videoInfo = fileInfo;

            // Posting to the view delays the layout change until the view's queued work runs.
            cropLayout.post(() -> {
                applyCropRect();
            });

            // If the surface size is not known yet, updateCropRect returns early and
            // onSurfaceViewSizeChanged repeats the work later.
            runOnSafeUiThread(() -> {
                updateCropRect();
            });

        } else {
            toastError(StringRes.video_info_error);
            finish();
        }
    }

    @Override
    public void onListLoaded(List list) {

    }

    /**
     * While any region is selected, seeking is refused with a message instead of moving playback.
     */
    @Override
    public void seekTo(double progress) {
        boolean hasSelected = hasSelectedRegion();
        if (!hasSelected){
            super.seekTo(progress);
        }else{
            toastInfo(StringRes.seek_not_allowed);
        }
    }

    @Override
    public void executeScript() {
        // Same guards as the script builders, so playback never starts with an empty script built
        // from missing info or a zero view size.
        if (videoInfo == null) return;
        if (videoInfo.getStreams().size() <= 0) return;
        if (viewWidth <= 0 || viewHeight <= 0) return;
        if (isFinished) return;

        String script = buildFullScript();
        String scriptTemplate = AppFileUtils.loadScript("mosaic_script_4");
        String cmd = ErrorFormatter.format(StringUtils.format(scriptTemplate, inputPath, script));

        MediaHelper.playMedia(cmd, this);
    }

    @Override
    public ViewGroup getPlayerViewGroup() {
        return getView(ResIds.player_container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 禁止 熄屏

        setContentView(LayoutRes.activity_mosaic);
        super.onActivityCreated(savedInstanceState);

        initToolbar();

        setTitle(StringRes.video_mosaic);

        regionContainer = getView(ResIds.region_container);

        addRegionButton = getView(ResIds.add_region);
        cropLayout = getView(ResIds.crop_layout);
        bannerContainer = getView(ResIds.banner_container);
        startButton = getView(ResIds.start);

        inputPath = getIntent().getStringExtra("KVFP");

        // An empty path or a file that does not exist closes the screen before any config or
        // listener is set up.
        if (StringUtils.isEmpty(inputPath) || !new File(inputPath).exists()) {
            toastError(StringRes.file_not_exist);
            finish();
            return;
        }
        // A missing config key falls back to 8 for VIP and 2 otherwise, so a non-VIP user with no
        // config gets a cap of 2.
        Integer max_vip_mosaic_count = getApp().getConfig().getInteger("max_vip_mosaic_count");
        maxVipMosaicCount = max_vip_mosaic_count == null ? 8 : max_vip_mosaic_count;
        Integer max_no_vip_mosaic_count = getApp().getConfig().getInteger("max_no_vip_mosaic_count");
        maxNoVipMosaicCount = max_no_vip_mosaic_count == null ? 2 : max_no_vip_mosaic_count;
        if (isVip()) {
            maxMosaicCount = maxVipMosaicCount;
        } else {
            maxMosaicCount = maxNoVipMosaicCount;
        }

        processor = new MediaPresenter(getApp(), this);
        cropLayout.setOnCropLayoutChangeListenr(this);

        addRegionButton.setOnClickListener(v -> addRegion(v));
        startButton.setOnClickListener(v -> {
            runOnVersionSafeUiThread(() -> {
                startProcessing();
            });
        });

        processor.loadMediaInfo(inputPath);
    }

    /**
     * Sizes and places cropLayout to match cropRect, cutting the float width and height down to
     * whole pixels; before the first fit, cropRect is empty and the layout gets a zero size at the
     * origin.
     */
    private void applyCropRect() {
        if (cropRect == null) return;

        ViewGroup.LayoutParams lp = cropLayout.getLayoutParams();
        lp.width = (int) cropRect.width();
        lp.height = (int) cropRect.height();

        cropLayout.setX(cropRect.left);
        cropLayout.setY(cropRect.top);
        cropLayout.setLayoutParams(lp);
    }

    private void startProcessing() {
        // Passing cap plus one blocks only a list that is over the cap: with a cap of 2, two
        // regions pass and three are refused. addRegion checks against the cap itself.
        if (!checkRegionLimit(maxMosaicCount + 1)) return;

        if (regions.size() <= 0) {
            toastError(StringRes.no_mosaic_region);
            return;
        }

        // Checks run in order: count, empty list, feature rights, then score; a guest without
        // enough score is asked to log in instead of being shown the score prompt.
        if (!hasFeatureAuth("video_mosaic_vip")) {
            alertNeedVip();
            return;
        }

        if (scoreNotEnough("video_mosaic_score")) {
            if (app.isGuest()) {
                alertNeedLogin();
            } else {
                alertNeedScore("video_mosaic_score");
            }
            return;
        }
        // The dialog appears and the player stops before the export starts off the UI thread; the
        // player is stopped again once the export returns.
        showProgressDialog();
        stopPlayer();
        AsyncExecutor.execute(() -> {
            executeMosaic();

            stopPlayer();
            hideProgressDialog();
        });
    }

    /**
     * Runs on the worker thread started by startProcessing. It fills the template with the input
     * path, the full script and a temp path, then runs the blocking processVideo call. On success
     * it copies the temp file to the final output, and a failed copy deletes both files and counts
     * as a failure.
     */
    private void executeMosaic() {
        Analytics.getInstance().logEvent(getApp(), "point_0057");
        String scriptTemplate = AppFileUtils.loadScript("mosaic_script_7");

        // Builds a file-name suffix from the localized title, e.g. "Video Mosaic" becomes
        // "video_mosaic".
        String prefix = getString(StringRes.video_mosaic).replace(" ", "_").toLowerCase().trim();

        File input = new File(inputPath);
        File output = null;
        File tempFile = AppFileUtils.getTempOutputFile(getApp(), input, "_" + prefix, null);

        // Held in a final local so the progress listener below can use it.
        final double duration = videoInfo.getDuration();
        String script = buildFullScript();

        String cmd = AppBaseActivity.encryptCmd(StringUtils.format(scriptTemplate, inputPath, script, tempFile.getAbsolutePath()));

        boolean result = MediaHelper.processVideo(cmd,
                new OnProcessingListener() {
                    @Override
                    public void onProcessBegin(String id) {
                    }

                    @Override
                    public void onProcessUpdated(String id, double time) {
                        // Turns elapsed time into a percentage clamped to 0–100; e.g. 30 s of a
                        // 120 s video shows "25.00%".
                        double progress = time * 100f / duration;
                        progress = progress > 100 ? 100 : progress;

                        Object[] args = new Object[1];
                        args[0] = StringUtils.format("%.2f%%", progress < 0 ? 0 : progress);

                        showProgressDialog(getString(StringRes.processing_progress, args));
                    }

                    // Always false, so a started export cannot be stopped from here.
                    public boolean wantToStop(String id){
                        return false;
                    }

                    @Override
                    public void onProcessEnd(String id, boolean successful, String message) {

                    }
                });

        if (result) {
            output = AppFileUtils.getOutputFile(getApp(), input.getName(), "_" + prefix, null);
            result = FileTypes.copyFile(tempFile, output);

            if (!result) {
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                if (output.exists()) {
                    output.delete();
                }
            }
        }

        if (result) {
            // 执行成功
            Analytics.getInstance().logEvent(getApp(), "point_0058");

            RecordItem record = new RecordItem();
            record.setType(17);
            record.setFile(output);
            record.setCreateTime(System.currentTimeMillis());
            processor.addRecord(record);

            asyncDeductFeatureScore("video_mosaic_score", getString(StringRes.video_mosaic));

            toastSnackAction(getContentRootView(), getString(StringRes.process_success), getString(StringRes.action_view), (v) -> {
                // The snackbar action opens the records screen only for VIP users or when
                // recordAfterDone returns true; it always closes this screen.
                if (isVip() || recordAfterDone()) {
                    startActivity(new Intent(CMosaicActivity.this, CRecordActivity.class));
                }
                finish();
            });

        } else {
            // 执行失败
            Analytics.getInstance().logEvent(getApp(), "point_0059");

            // The player was stopped for the export, so confirming the failure dialog starts it
            // again.
            alert(StringRes.tips, StringRes.process_failed, StringRes.ok, (dialog, which) -> {
                restartPlayer();
            });
        }

        // Runs after both the success and failure branches, so the temp file is removed in each
        // case.
        if (tempFile.exists()) {
            tempFile.delete();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        regions.clear();
        regions = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Shows the banner two seconds after each resume.
        bannerContainer.postDelayed(() -> showBanner(bannerContainer), 2000);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Saves the new surface size first, because updateCropRect and all script builders read
     * viewWidth and viewHeight.
     */
    @Override
    public void onSurfaceViewSizeChanged(int width, int height) {
        super.onSurfaceViewSizeChanged(width, height);

        viewHeight = height;
        viewWidth = width;

        runOnSafeUiThread(() -> {
            updateCropRect();
        });
    }

    public final boolean hasSelectedRegion() {
        for (int i = 0; i < regions.size(); i++) {
            if (regions.get(i).isSelected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Refuses and shows a message when the list already holds maxCount or more. Non-VIP users get
     * the upgrade message with both caps only when remote is enabled.
     */
    public final boolean checkRegionLimit(int maxCount) {
        if (regions.size() >= maxCount) {
            if (!isVip() && getApp().isRemoteEnabled()) {
                toastError(getString(StringRes.mosaic_count_limit_upgrade, maxMosaicCount, maxVipMosaicCount));
            } else {
                toastError(getString(StringRes.mosaic_count_limit, maxMosaicCount));
            }
            return false;
        }
        return true;
    }

    // 添加需要打码的区域
    public final void addRegion(View v) {
        // Needs media info because each new region's end time is the video duration.
        if (videoInfo == null) {
            toastError(StringRes.video_info_error);
            return;
        }

        if (!checkRegionLimit(maxMosaicCount)) return;

        // Re-applies the fitted rectangle so the new crop item is placed inside the current video
        // area.
        applyCropRect();

        // Post-increment means the first label uses 1, the next 2, and so on.
        String text = getString(StringRes.mosaic_region_name, regionCounter++);
        CropItem cropItem = cropLayout.addCropItem();

        TextView textView = (TextView) getLayoutInflater().inflate(LayoutRes.item_mosaic_region, regionContainer, false);
        textView.setText(text);
        regionContainer.addView(textView);

        CropRegion region = new CropRegion();
        region.setCropItem(cropItem);
        region.setLabelView(textView);
        region.setName(text);
        // A new region covers the whole video and is enabled, until the editor changes it.
        region.setStartTime(0);
        region.setEndTime(videoInfo.getDuration());
        region.setEnabled(true);

        textView.setOnClickListener((v1) -> showRegionEditor(region));

        regions.add(region);
        restartPlayer();
    }

    // 打码区域编辑器
    public final void showRegionEditor(CropRegion region) {
        // Opens the editor only when media info and a view size exist, with the same checks as the
        // script builders.
        if (videoInfo == null) return;
        if (videoInfo.getStreams().size() <= 0) return;
        if (viewWidth <= 0 || viewHeight <= 0) return;

        new RegionEditorDialog(this, region, videoInfo).show();
    }

    // 移除需要打码的区域
    public void removeRegion(CropRegion region) {
        // Removes the label, the crop item and the list entry together so the three stay in step,
        // then restarts playback.
        regionContainer.removeView(region.getLabelView());
        cropLayout.removeView(region.getCropItem());
        regions.remove(region);
        restartPlayer();
    }

    /**
     * Fits the first stream into the view while keeping its aspect ratio, centered. E.g. view
     * 1080x1920 and video 1920x1080 give ratios 0.5625 and about 1.78, so the minimum is 0.5625,
     * w=1080, h=607, x=0 and y=656.
     */
    private void updateCropRect() {
        if (videoInfo == null) return;
        if (videoInfo.getDuration() <= 0) return;
        if (videoInfo.getStreams().size() <= 0) return;
        if (viewWidth <= 0 || viewHeight <= 0) return;

        FileInfo.Stream stream = videoInfo.getStreams().get(0);
        int videoWidth = stream.getWidth();
        int videoHeight = stream.getHeight();
        double widthRatio = viewWidth * 1d / videoWidth;
        double heightRatio = viewHeight * 1d / videoHeight;
        double minRatio = Math.min(widthRatio, heightRatio);
        int w = (int) (videoWidth * minRatio);
        int h = (int) (videoHeight * minRatio);
        int x = (viewWidth - w) / 2;
        int y = (viewHeight - h) / 2;
        cropRect.set(x, y, x + w, y + h);

        applyCropRect();
    }

    /**
     * Any move or resize of a crop item restarts playback.
     */
    @Override
    public void onCropLayoutChanged(int cropItemIndex, CropItem cropItem, RectF cropRect, RectF contentRect) {
        restartPlayer();
    }

    // 生成打码区域的处理脚本
    public final String buildRegionsScript() {
        if (videoInfo == null) return "";
        if (videoInfo.getStreams().size() <= 0) return "";
        if (viewWidth <= 0 || viewHeight <= 0) return "";

        String overlayTemplate = AppFileUtils.loadScript("mosaic_script_5");
        String applyTemplate = AppFileUtils.loadScript("mosaic_script_6");
        String scriptTemplate = AppFileUtils.loadScript("mosaic_script_3");
        StringBuilder scriptInnerBuilder = new StringBuilder();

        double duration = videoInfo.getDuration();

        for (int i = 0; i < regions.size(); i++) {
            CropRegion region = regions.get(i);
            if (!region.isEnabled()) continue;
            double startTime = region.getStartTime();
            double endTime = region.getEndTime();
            int type = region.getType();
            int before = scriptInnerBuilder.length();

            switch (type) {
                case 1:
                    scriptInnerBuilder.append(StringUtils.format(overlayTemplate,
                            0f,
                            startTime,
                            endTime,
                            duration,
                            (int) ((endTime - startTime) * 1000),
                            (int) ((endTime - startTime) * 1000),
                            (int) ((endTime - startTime) * 1000),
                            (int) ((endTime - startTime) * 1000),
                            (int) ((endTime - startTime) * 1000),
                            (int) ((endTime - startTime) * 1000),
                            (int) ((endTime - startTime) * 1000),
                            (int) ((endTime - startTime) * 1000)));
                    break;
                case 2:
                    scriptInnerBuilder.append(StringUtils.format(applyTemplate,
                            0f,
                            startTime,
                            endTime,
                            duration,
                            endTime - startTime));
                    break;
            }
            // While the builder was still empty before this region, the first four characters of
            // its fragment are removed.
            if (before == 0) {
                scriptInnerBuilder.delete(0, 4);
            }
        }
        if (scriptInnerBuilder.length() <= 0) return "";

        // The last five characters of the joined fragments are removed before the text is wrapped
        // in template 3.
        scriptInnerBuilder.delete(scriptInnerBuilder.length() - 5, scriptInnerBuilder.length());
        String scriptInner = scriptInnerBuilder.toString();
        return StringUtils.format(scriptTemplate, scriptInner);
    }

    // 生成完整的处理脚本
    public final String buildFullScript() {
        StringBuilder script = new StringBuilder();
        String videoSizeScript = buildVideoSizeScript();
        script.append(videoSizeScript);
        String regionsScript = buildRegionsScript();
        script.append(regionsScript);
        return script.toString();
    }

    // 生成裁剪脚本: 从视频中裁剪一个矩形片段,宽w高h, (x,y)是该片段的左上角坐标
    public final String buildVideoSizeScript() {
        // For each enabled region, turns the crop item's percent rectangle into pixels of the
        // first stream and fills template 1 with width, height, x, y, x, y, start and end.
        // Fragments are trimmed like those in buildRegionsScript and wrapped in template 2.
        if (videoInfo == null) return "";
        if (videoInfo.getStreams().size() <= 0) return "";
        if (viewWidth <= 0 || viewHeight <= 0) return "";

        FileInfo.Stream v = videoInfo.getStreams().get(0);// 获取第一个视频流获得视频宽高
        int vw = v.getWidth();
        int vh = v.getHeight();

        String cropTemplate = AppFileUtils.loadScript("mosaic_script_1");
        String scriptTemplate = AppFileUtils.loadScript("mosaic_script_2");
        StringBuilder scriptInnerBuilder = new StringBuilder();

        for (int i = 0; i < regions.size(); i++) {
            CropRegion region = regions.get(i);
            if (!region.isEnabled()) continue;

            RectF regionRect = region.getCropItem().getCropRectPercent();
            // Percent to pixels with rounding, e.g. left 25% of 1920 gives 480.
            int cx = (int) Math.round(regionRect.left * vw / 100.0);// 需要真实的裁剪横坐标
            int cy = (int) Math.round(regionRect.top * vh / 100.0);// 需要真实的裁剪纵坐标
            int cw = (int) Math.round(regionRect.width() * vw / 100.0);// 需要真实的裁剪宽度
            int ch = (int) Math.round(regionRect.height() * vh / 100.0);// 需要真实的裁剪高度

            // Keeps the origin from going below zero and the size from going past the video size;
            // it does not limit x+w.
            cx = Math.max(0, cx);
            cy = Math.max(0, cy);
            cw = Math.min(vw, cw);
            ch = Math.min(vh, ch);

            double startTime = region.getStartTime();
            double endTime = region.getEndTime();
            int before = scriptInnerBuilder.length();
            scriptInnerBuilder.append(StringUtils.format(cropTemplate, cw, ch, cx, cy, cx, cy, startTime, endTime));
            if (before == 0) {
                scriptInnerBuilder.delete(0, 4);
            }
        }
        if (scriptInnerBuilder.length() <= 0) return "";

        scriptInnerBuilder.delete(scriptInnerBuilder.length() - 5, scriptInnerBuilder.length());

        String scriptInner = scriptInnerBuilder.toString();
        return StringUtils.format(scriptTemplate, scriptInner);
    }
}
