/*
 * Lets the user mark rectangles on a video preview and applies a delogo filter to those regions,
 * both in the live preview and in an exported copy. Media info and surface size each arrive by
 * callback, and each triggers computeCropRect, which fits the crop overlay over the displayed
 * video frame. The filter can only be built once both are known. Adding, editing or removing areas
 * restarts the preview, and executeScript formats the preview script with the filter from
 * buildDelogoFilter. Export runs on a background thread: it writes to a temp file, copies that to
 * the output location, records the result and deducts the feature score.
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
import unnamed.MarkArea;
import unnamed.MediaHelper;
import unnamed.AppBaseActivity;
import unnamed.RecordManager;
import unnamed.PreviewBaseActivity;
import unnamed.ReverseCallback;
import unnamed.AreaEditorDialog;
import unnamed.StringUtils;
import unnamed.ErrorFormatter;
import unnamed.ResIds;

/**
 * 视频去除水印
 */
public class CWatermarkRemoveActivity extends PreviewBaseActivity implements ReverseCallback, CropLayout.OnCropLayoutChangeListener {
    public static final Logger LOG = Logger.getLogger(CWatermarkRemoveActivity.class);

    public IconTextView addAreaButton = null;
    public View startButton = null;
    public CropLayout cropLayout = null;
    public ViewGroup labelContainer = null;
    public ViewGroup bannerContainer = null;

    public String videoPath = null;
    public Map dataMap = new HashMap<>();

    /**
     * Areas in the order they were added. Each pairs a crop item on cropLayout with a label view
     * in labelContainer, and removeArea takes all three away together.
     */
    public List<MarkArea> areas = new ArrayList<>();
    /**
     * Numbers new area labels. It is only ever incremented, so the number of a removed area is not
     * reused.
     */
    public int labelIndex = 1;

    public int surfaceWidth = 0;
    public int surfaceHeight = 0;

    /**
     * Rectangle of the displayed video frame inside the player surface, in surface pixels.
     * computeCropRect fills it and applyCropRect sizes cropLayout to match. It stays empty until
     * both the media size and the surface size are known.
     */
    public RectF cropRect = new RectF(0, 0, 0, 0);

    public RecordManager presenter = null;
    public FileInfo mediaInfo = null;

    /**
     * These are static, so the values read from config in onActivityCreated are shared by every
     * instance. 8 and 2 are the fallbacks used when config has no value.
     */
    public static int maxVipCount = 8;
    public static int maxNoVipCount = 2;

    /**
     * Area limit for the current user, picked from the two statics by VIP status.
     */
    public int maxCount = 8;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Keeps the screen on while this activity is shown, covering both preview and export.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(LayoutRes.activity_watermark_remove);
        super.onActivityCreated(savedInstanceState);

        initToolbar();
        setTitle(StringRes.remove_watermark);
        labelContainer = (ViewGroup) getView(ResIds.area_labels);
        addAreaButton = (IconTextView) getView(ResIds.add_area);
        cropLayout = (CropLayout) getView(ResIds.crop_layout);
        bannerContainer = (ViewGroup) getView(ResIds.ad_banner);
        startButton = getView(ResIds.start);

        // The video path comes from the "KVFP" extra. An empty or nonexistent path ends the
        // activity before any listeners are wired.
        videoPath = getIntent().getStringExtra("KVFP");
        if (StringUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
            toastError(StringRes.file_not_exist);
            finish();
            return;
        }

        Integer maxVipCount2 = getApp().getConfig().getInteger("max_vip_delogo_count");
        maxVipCount = maxVipCount2 == null ? 8 : maxVipCount2;

        Integer maxNoVipCount2 = getApp().getConfig().getInteger("max_no_vip_delogo_count");
        maxNoVipCount = maxNoVipCount2 == null ? 2 : maxNoVipCount2;

        maxCount = isVip() ? maxVipCount : maxNoVipCount;

        // The presenter reports back through onMediaInfoLoaded. Loading starts last, after every
        // listener is set.
        presenter = new MediaPresenter(getApp(), this);
        cropLayout.setOnCropLayoutChangeListenr(this);

        addAreaButton.setOnClickListener(this::onAddAreaClick);
        startButton.setOnClickListener(v -> {
            runOnVersionSafeUiThread(this::startRemoval);
        });

        presenter.loadMediaInfo(videoPath);
    }

    private void startRemoval() {
        // checkAreaLimit passes while areas.size() < maxCount + 1, so exactly maxCount areas are
        // accepted here. onAddAreaClick, by contrast, blocks at maxCount. With maxCount 2, two
        // areas give 2 < 3 and pass.
        int maxCount2 = maxCount + 1;
        if (!checkAreaLimit(maxCount2)) return;

        if (areas.size() <= 0) {
            toastError(StringRes.no_area_selected);
            return;
        }

        // The checks run in this order: area limit, at least one area, feature permission, then
        // score. When score is short, a guest is asked to log in instead of being asked for score.
        if (!hasFeatureAuth("remove_watermark_vip")) {
            alertNeedVip();
            return;
        }

        if (scoreNotEnough("remove_watermark_score")) {
            if (app.isGuest()) {
                alertNeedLogin();
            } else {
                alertNeedScore("remove_watermark_score");
            }
            return;
        }

        showProgressDialog();
        // The preview is stopped before export. On the executor thread, the export, a second stop
        // and the hiding of the dialog run in that order.
        stopPlayer();
        AsyncExecutor.execute(() -> {
            exportVideo();
            stopPlayer();
            hideProgressDialog();
        });
    }

    private void exportVideo() {
        Analytics.getInstance().track(getApp(), "point_0015");

        // Script 3 is formatted with the input path, the delogo filter and the temp output path.
        // It is encrypted and handed to MediaHelper.processVideo, whose boolean result decides the
        // rest of this method.
        String scriptTemplate = AppFileUtils.readScript("remove_watermark_script_3");

        String watermarkName = getString(StringRes.remove_watermark);
        // The localized title, with spaces replaced by underscores and lowercased, becomes the
        // name suffix of both the temp file and the saved file.
        watermarkName = watermarkName.replace(" ", "_").toLowerCase().trim();

        File videoFile = new File(videoPath);
        File savingFile = null;
        File outputFile = AppFileUtils.getTempOutputFile(getApp(), videoFile, "_" + watermarkName, null);
        // Duration is positive here. mediaInfo is only set after a duration > 0 check, and
        // startRemoval needs areas, which can only be added once mediaInfo exists.
        double duration = mediaInfo.getDuration();

        String delogoFilter = buildDelogoFilter();
        String cmd = StringUtils.format(scriptTemplate, videoPath, delogoFilter, outputFile.getAbsolutePath());

        boolean result = MediaHelper.processVideo(
                AppBaseActivity.encryptCmd(cmd),
                new OnProcessingListener() {
                    @Override
                    public void onProcessBegin(String cmd) {
                    }

                    @Override
                    public void onProcessEnd(String cmd, boolean success, String log) {
                    }

                    @Override
                    public void onProcessUpdated(String cmd, double time) {
                        // Percent done, computed from the processed time and clamped to 0..100.
                        // For example, time 30 of duration 120 gives 25.0, shown as "25.00%".
                        double pp = time * 100.0 / duration;
                        if (pp > 100) {
                            pp = 100;
                        }
                        Object[] objs = new Object[]{StringUtils.format("%.2f%%", pp < 0 ? 0 : pp)};
                        showProgressDialog(getString(StringRes.processing_progress, objs));
                    }

                    @Override
                    public boolean wantToStop(String cmd) {
                        // Returning false means processing is never asked to stop early.
                        return false;
                    }
                });

        // On success the temp output is copied to the final output file. A failed copy deletes the
        // partial copy and the whole run counts as failed.
        if (result) {
            savingFile = AppFileUtils.getOutputFile(getApp(), videoFile.getName(), "_" + watermarkName, null);
            result = FileTypes.copyFile(outputFile, savingFile);

            if (!result) {
                savingFile.delete();
            }
        }

        // The temp file is deleted in every outcome.
        outputFile.delete();

        if (result) {
            // A record is added and the feature score deducted only after both processing and
            // copying succeed.
            Analytics.getInstance().track(getApp(), "point_0016");
            RecordItem item = new RecordItem();
            item.setType(3);
            item.setFile(savingFile);
            item.setCreateTime(System.currentTimeMillis());
            presenter.addRecord(item);
            asyncDeductFeatureScore("remove_watermark_score", getString(StringRes.remove_watermark));
            toastSnackAction(getContentRootView(), getString(StringRes.process_success), getString(StringRes.view_result), v -> {
                // The snackbar action opens the records screen only for VIP users or when
                // recordAfterDone() returns true. It finishes this activity in either case.
                if (isVip() || recordAfterDone()) {
                    startActivity(new Intent(this, CRecordActivity.class));
                }
                finish();
            });
        } else {
            Analytics.getInstance().track(getApp(), "point_0017");
            // On failure, confirming the alert restarts the preview that was stopped before
            // export.
            alert(StringRes.alert_title, StringRes.process_failed, StringRes.confirm, (d, w) -> restartPlayer());
        }
    }

    /**
     * Returns true while fewer than maxCount2 areas exist. Otherwise it shows a toast with the
     * limit, and offers the VIP limit as an upgrade only to non-VIP users when remote is enabled.
     */
    private boolean checkAreaLimit(int maxCount2) {
        if (areas.size() < maxCount2) return true;

        if (isVip() || !getApp().isRemoteEnabled()) {
            toastError(getString(StringRes.area_limit_reached, maxCount));
        } else {
            toastError(getString(StringRes.area_limit_upgrade, maxCount, maxVipCount));
        }
        return false;
    }

    private void applyCropRect() {
        if (cropRect == null) return;

        // Moves and resizes cropLayout to cropRect, so crop items are laid out over the displayed
        // video frame rather than over the whole surface.
        ViewGroup.LayoutParams lp = cropLayout.getLayoutParams();
        lp.width = (int) cropRect.width();
        lp.height = (int) cropRect.height();
        cropLayout.setX(cropRect.left);
        cropLayout.setY(cropRect.top);

        cropLayout.setLayoutParams(lp);
    }

    private void computeCropRect() {
        // Does nothing until media info (with a stream and a positive duration) and a positive
        // surface size are both present. Both callbacks call this method, so whichever arrives
        // last does the work.
        if (mediaInfo == null || mediaInfo.getDuration() <= 0) return;
        if (mediaInfo.getStreams().size() <= 0) return;
        if (surfaceWidth <= 0 || surfaceHeight <= 0) return;

        // The first stream supplies the video width and height.
        FileInfo.Stream stream = (FileInfo.Stream) mediaInfo.getStreams().get(0);
        int mediaWidth = stream.getWidth();
        int mediaHeight = stream.getHeight();

        // scale the video to fit the surface, keeping its aspect ratio
        double ratio = Math.min(surfaceWidth * 1.0 / mediaWidth, surfaceHeight * 1.0 / mediaHeight);

        // Example: a 1080x1920 surface and a 1920x1080 video give ratio = min(0.5625, 1.78) =
        // 0.5625. The frame is then 1080x607 (truncated), with left 0 and top (1920 - 607) / 2 =
        // 656.
        int width = (int) (mediaWidth * ratio);
        int height = (int) (mediaHeight * ratio);

        int left = (surfaceWidth - width) / 2;
        int top = (surfaceHeight - height) / 2;

        cropRect.set(left, top, left + width, top + height);
        applyCropRect();
    }

    @Override
    public void executeScript() {
        // Does nothing until media info and surface size are known, and does nothing once the
        // activity is finished. With no areas, script 2 is formatted with an empty filter string.
        if (mediaInfo == null || mediaInfo.getStreams().size() <= 0) return;
        if (surfaceWidth <= 0 || surfaceHeight <= 0) return;
        if (isFinished) return;

        String scriptTemplate = AppFileUtils.readScript("remove_watermark_script_2");
        String scriptContent = StringUtils.format(scriptTemplate, videoPath, buildDelogoFilter());

        StringBuilder sb = new StringBuilder();
        sb.append(scriptContent);

        MediaHelper.playMedia(ErrorFormatter.convert(sb.toString()), this);
    }

    @Override
    public void onListLoaded(List records) {

    }

    @Override
    public void onMediaInfoLoaded(FileInfo fileInfo) {
        // Missing info, a duration of zero or less, or no streams ends the activity. Otherwise
        // mediaInfo is stored and the overlay is fitted on the UI thread.
        if (fileInfo == null || fileInfo.getDuration() <= 0 || fileInfo.getStreams().size() <= 0) {
            toastError(StringRes.media_info_failed);
            finish();
            return;
        }

        this.mediaInfo = fileInfo;
        runOnSafeUiThread(this::computeCropRect);
    }

    @Override
    public void onListUpdated(List configs) {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is shown two seconds after each resume.
        bannerContainer.postDelayed(() -> showBanner(bannerContainer), 2_000);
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
        // Empties the area list, whose entries hold the crop item and label views, and drops the
        // reference to it.
        areas.clear();
        areas = null;
    }

    @Override
    public void onSurfaceViewSizeChanged(int width, int height) {
        super.onSurfaceViewSizeChanged(width, height);

        // Stores the new surface size and refits the overlay, because the displayed frame
        // rectangle depends on it.
        this.surfaceHeight = height;
        this.surfaceWidth = width;
        runOnSafeUiThread(this::computeCropRect);
    }

    @Override
    public void onCropLayoutChanged(int state, CropItem curCrop, RectF oldRect, RectF newRect) {
        // Any crop change restarts the preview, so it shows moved or resized areas.
        restartPlayer();
    }

    private void onAddAreaClick(View button) {
        if (mediaInfo == null) {
            toastError(StringRes.media_info_failed);
            return;
        }

        // Adding stops once maxCount areas exist. cropLayout is refitted before the new crop item
        // is added.
        if (!checkAreaLimit(maxCount)) return;

        applyCropRect();
        String lableTxt = getString(StringRes.area_label_format, labelIndex++);
        CropItem cropItem = cropLayout.addCropItem();

        TextView label = (TextView) getLayoutInflater().inflate(LayoutRes.item_watermark_area, labelContainer, false);
        label.setText(lableTxt);
        labelContainer.addView(label);

        MarkArea area = new MarkArea();
        area.setCropItem(cropItem);
        area.setLabelView(label);
        area.setLabel(lableTxt);
        area.setStartTime(0);
        // A new area covers the whole video, from 0 to the duration. Tapping its label opens the
        // area editor.
        area.setEndTime(mediaInfo.getDuration());
        label.setOnClickListener(v2 -> showAreaEditor(area));
        areas.add(area);

        restartPlayer();
    }

    public final String buildDelogoFilter() {
        // Returns "" until media info, surface size and at least one area all exist. This early
        // return also keeps the trailing delete from running on an empty builder.
        if (mediaInfo == null || mediaInfo.getStreams().size() <= 0) return "";
        if (surfaceWidth <= 0 || surfaceHeight <= 0) return "";
        if (areas.size() <= 0) return "";

        FileInfo.Stream stream = (FileInfo.Stream) mediaInfo.getStreams().get(0);
        int mediaWidth = stream.getWidth();
        int mediaHeight = stream.getHeight();

        String delogoScriptTemplate = AppFileUtils.readScript("remove_watermark_script_1");
        String delogoFilterTemplate = AppFileUtils.readScript("remove_watermark_script_4");

        StringBuilder delogoFilterSB = new StringBuilder();
        for (int i = 0; i < areas.size(); i++) {
            MarkArea area = areas.get(i);
            CropItem cropItem = area.getCropItem();
            // The crop rect is in percent of the frame, so each edge is scaled by video size / 100
            // and rounded. For example, left 10% and width 20% on a 1920 px wide video give sx 192
            // and sw 384.
            RectF absCropRect = cropItem.getCropRectPercent();

            int sx = (int) Math.round(absCropRect.left * mediaWidth / 100.0);
            int sy = (int) Math.round(absCropRect.top * mediaHeight / 100.0);
            int sw = (int) Math.round(absCropRect.width() * mediaWidth / 100.0);
            int sh = (int) Math.round(absCropRect.height() * mediaHeight / 100.0);

            // After clamping, x and y are at least 1 and each area ends at least one pixel inside
            // the frame. For example, at 1920 px wide, sx 1728 with sw 192 reaches 1920, so sw
            // becomes 1920 - 1 - 1728 = 191.
            sx = Math.max(1, sx);
            sy = Math.max(1, sy);
            sw = Math.min(mediaWidth, sw);
            sh = Math.min(mediaHeight, sh);

            if (sx + sw >= mediaWidth) {
                sw = mediaWidth - 1 - sx;
            }

            if (sy + sh >= mediaHeight) {
                sh = mediaHeight - 1 - sy;
            }

            // Appends one fragment per area from script 1, holding the pixel rectangle and the
            // area's start and end times.
            delogoFilterSB.append(StringUtils.format(delogoScriptTemplate, sx, sy, sw, sh, area.getStartTime(), area.getEndTime()));

            if (i == 0) {
                // The first four characters of the first fragment are removed here. After the
                // loop, the last five characters of the joined text are also removed, and the
                // result fills script 4.
                delogoFilterSB.delete(0, 4);
            }
        }
        delogoFilterSB.delete(delogoFilterSB.length() - 5, delogoFilterSB.length());
        return StringUtils.format(delogoFilterTemplate, delogoFilterSB.toString());
    }

    @Override
    public ViewGroup getPlayerViewGroup() {
        return (ViewGroup) getView(ResIds.player_container);
    }

    public final void showAreaEditor(MarkArea area) {
        // The editor opens only once media info and surface size are known.
        if (mediaInfo == null || mediaInfo.getStreams().size() <= 0) return;
        if (surfaceWidth <= 0 || surfaceHeight <= 0) return;
        new AreaEditorDialog(this, area, mediaInfo).show();
    }

    public void removeArea(MarkArea area) {
        // Undoes what onAddAreaClick adds (label, crop item and list entry), then restarts the
        // preview without that area.
        labelContainer.removeView(area.getLabelView());
        cropLayout.removeView(area.getCropItem());
        areas.remove(area);
        restartPlayer();
    }
}
