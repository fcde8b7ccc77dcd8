/*
 * Burns watermarks from saved templates into the video passed in the intent. Each placed template
 * gets a crop box on a CropLayout fitted to the drawn picture, plus a label that removes it when
 * tapped. The placements list sets both the order of the filter steps and the numbering of the
 * extra image inputs. The preview re-renders with all placements after each add, remove or box
 * change. The start button runs the same inputs and filter through the export script on the
 * background executor, copies the result out and adds a record.
 */
package com.garrolix.vcompress.activity;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garrolix.libs.android.common.widgets.crop.CropItem;
import com.garrolix.libs.android.common.widgets.crop.CropLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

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
import unnamed.StringRes;
import unnamed.StringUtils;
import unnamed.Template;
import unnamed.TemplateContract;
import unnamed.TemplatePresenter;
import unnamed.TemplateView;

/**
 * Add watermark: places text or image watermarks from the saved templates on areas of the frame
 * (one crop box each), shown in the template's time range, and burns them into the video.
 */
public class CWatermarkAddActivity extends PreviewBaseActivity implements TemplateView, CropLayout.OnCropLayoutChangeListener {
    public static final Logger LOG = Logger.getLogger(CWatermarkAddActivity.class);

    /** A template placed on the frame: its box and its label. */
    public static class Placement {
        public Template template;
        /**
         * Its percent rectangle is what buildFilter turns into video pixels.
         */
        public CropItem cropItem;
        /**
         * Sits in labelContainer; removeWatermark removes it together with the box.
         */
        public TextView label;
    }

    public View addButton = null;
    public View startButton = null;
    public CropLayout cropLayout = null;
    public ViewGroup labelContainer = null;
    public ViewGroup bannerContainer = null;

    public String videoPath = null;
    public FileInfo mediaInfo = null;
    /**
     * Null until the first onTemplatesLoaded, and chooseTemplate refuses to run before then.
     */
    public List<Template> templates = null;
    /**
     * Its order sets the order of the filter steps and which extra input each image template uses.
     */
    public List<Placement> placements = new ArrayList<>();

    public int surfaceWidth = 0;
    public int surfaceHeight = 0;
    /**
     * The part of the surface where the video is drawn, in surface pixels; empty until
     * computeCropRect has both media info and a surface size.
     */
    public RectF cropRect = new RectF(0, 0, 0, 0);

    public RecordManager presenter = null;
    public TemplateContract templatePresenter = null;

    /**
     * Replaced in onActivityCreated by the VIP or non-VIP limit.
     */
    public int maxCount = 8;
    public int maxVipCount = 8;
    public int maxNoVipCount = 1;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(LayoutRes.activity_watermark_add);
        super.onActivityCreated(savedInstanceState);

        initToolbar();
        setTitle(StringRes.addWatermark);
        labelContainer = getView(ResIds.area_labels);
        addButton = getView(ResIds.add_area);
        cropLayout = getView(ResIds.crop_layout);
        bannerContainer = getView(ResIds.banner_container);
        startButton = getView(ResIds.btn_start);

        videoPath = getIntent().getStringExtra("KVFP");
        if (StringUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
            toastError(StringRes.file_not_exist);
            finish();
            return;
        }

        // The same limits as the template list: 8 for VIP users and 1 for others unless config
        // overrides them.
        Integer maxVipCount2 = getApp().getConfig().getInteger("max_vip_watermark_count");
        // A null value means the config has no such key, so the default applies.
        maxVipCount = maxVipCount2 == null ? 8 : maxVipCount2;
        Integer maxNoVipCount2 = getApp().getConfig().getInteger("max_no_vip_watermark_count");
        maxNoVipCount = maxNoVipCount2 == null ? 1 : maxNoVipCount2;
        // Chosen once at creation from the VIP state at that moment.
        maxCount = isVip() ? maxVipCount : maxNoVipCount;

        presenter = new MediaPresenter(getApp(), this);
        templatePresenter = new TemplatePresenter(getApp(), this);
        cropLayout.setOnCropLayoutChangeListenr(this);

        addButton.setOnClickListener(v -> chooseTemplate());
        startButton.setOnClickListener(v -> runOnVersionSafeUiThread(this::startAdding));

        // The info arrives in onMediaInfoLoaded, which fits the crop area and starts the preview.
        presenter.loadMediaInfo(videoPath);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once isFinished is set, no templates are loaded and no banner is shown.
        if (isFinished) return;
        // Templates are read again on every resume, so ones made in the template list show up.
        templatePresenter.load();
        bannerContainer.postDelayed(() -> showBanner(bannerContainer), 2000);
    }

    @Override
    public void onTemplatesLoaded(List list) {
        // Each element is cast to Template, and the field is replaced only after the whole list is
        // copied.
        List<Template> loaded = new ArrayList<>();
        for (Object o : list) {
            loaded.add((Template) o);
        }
        templates = loaded;
    }

    /** Lists the templates to place; with none, the template list opens. */
    private void chooseTemplate() {
        // Boxes need the media info, and the list of names needs loaded templates.
        if (mediaInfo == null || templates == null) {
            toastError(StringRes.media_info_failed);
            return;
        }
        if (templates.isEmpty()) {
            toastInfo(StringRes.no_templates);
            startActivity(new Intent(this, CWatermarkTemplatesActivity.class));
            return;
        }
        // Dialog item positions match the template list, so the click handler can look the
        // template up by index.
        String[] names = new String[templates.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = templates.get(i).getName();
        }
        new AlertDialog.Builder(this)
                .setTitle(StringRes.addWatermark)
                .setItems(names, (d, which) -> addWatermark(templates.get(which)))
                .show();
    }

    /** Puts the template on a new box over the picture; a tap on its label removes it. */
    public void addWatermark(Template template) {
        // VIP users, or anyone when remote is not enabled, see the plain limit. Others see the
        // upgrade message, which names the VIP limit.
        if (placements.size() >= maxCount) {
            if (isVip() || !getApp().isRemoteEnabled()) {
                toastError(getString(StringRes.template_limit_reached, maxCount));
            } else {
                toastError(getString(StringRes.template_limit_upgrade, maxCount, "" + maxVipCount));
            }
            return;
        }
        // An image template without its file can't be drawn.
        if (template.getType() == 2 && (StringUtils.isEmpty(template.getImagePath()) || !new File(template.getImagePath()).isFile())) {
            toastError(StringRes.image_not_found);
            return;
        }
        // The crop layout is sized to the current picture area before the new box is added to it.
        applyCropRect();
        Placement p = new Placement();
        p.template = template;
        p.cropItem = cropLayout.addCropItem();
        p.label = (TextView) getLayoutInflater().inflate(LayoutRes.item_watermark_area, labelContainer, false);
        p.label.setText(template.getName());
        // A tap asks for confirmation before the placement is removed.
        p.label.setOnClickListener(v -> alert(StringRes.alert_title, StringRes.confirm_delete, StringRes.confirm, (d, w) -> removeWatermark(p), StringRes.cancel));
        labelContainer.addView(p.label);
        placements.add(p);
        // The preview restarts so it includes the new watermark.
        restartPlayer();
    }

    public void removeWatermark(Placement p) {
        labelContainer.removeView(p.label);
        cropLayout.removeView(p.cropItem);
        // Placement does not override equals, so this removes this exact instance.
        placements.remove(p);
        restartPlayer();
    }

    private void startAdding() {
        // At least one placement is required. A guest lacking score is asked to log in, and other
        // users are asked for more score.
        if (placements.isEmpty()) {
            toastError(StringRes.no_area_selected);
            return;
        }
        if (!hasFeatureAuth("add_watermark_vip")) {
            alertNeedVip();
            return;
        }
        if (scoreNotEnough("add_watermark_score")) {
            if (app.isGuest()) {
                alertNeedLogin();
            } else {
                alertNeedScore("add_watermark_score");
            }
            return;
        }
        showProgressDialog();
        // The preview is stopped before the work starts. The worker stops it again afterwards and
        // hides the dialog whatever the outcome.
        stopPlayer();
        AsyncExecutor.execute(() -> {
            exportVideo();
            stopPlayer();
            hideProgressDialog();
        });
    }

    private void exportVideo() {
        // Tag taken from the localized title, for example "Add Watermark" gives "_add_watermark".
        String suffix = "_" + getString(StringRes.addWatermark).replace(" ", "_").toLowerCase().trim();
        File videoFile = new File(videoPath);
        File tempFile = AppFileUtils.createTempFile(getApp(), videoFile, suffix, null);
        double duration = mediaInfo.getDuration();

        // The export script gets the video path, the extra image inputs, the filter chain and the
        // temp output path, in that order. The full video duration goes to processWithProgress.
        String cmd = StringUtils.format(AppFileUtils.getScript("watermark_add_script_4"), videoPath, buildInputs(), buildFilter(), tempFile.getAbsolutePath());
        boolean result = processWithProgress(cmd, duration, StringRes.processing_progress, true);

        File savingFile = null;
        if (result) {
            savingFile = AppFileUtils.createOutputFile(getApp(), videoFile.getName(), suffix, null);
            result = FileTypes.copyFile(tempFile, savingFile);
            // A failed copy removes the partial output file.
            if (!result) {
                savingFile.delete();
            }
        }
        // The temp file is removed after success and failure alike.
        tempFile.delete();

        // A record is added and score deducted only after the output is saved.
        if (result) {
            RecordItem item = new RecordItem();
            item.setType(22);
            item.setFile(savingFile);
            item.setCreateTime(System.currentTimeMillis());
            presenter.addRecord(item);
            asyncDeductFeatureScore("add_watermark_score", getString(StringRes.addWatermark));
            // The action opens the records for VIP users or when recordAfterDone allows it, and
            // closes this screen either way.
            toastSnackAction(getContentRootView(), getString(StringRes.process_success), getString(StringRes.view_result), v -> {
                if (isVip() || recordAfterDone()) {
                    startActivity(new Intent(this, CRecordActivity.class));
                }
                finish();
            });
        } else {
            // On failure, confirming the dialog restarts the preview.
            alert(StringRes.alert_title, StringRes.process_failed, StringRes.confirm, (d, w) -> restartPlayer());
        }
    }

    /** The image templates are extra inputs, numbered from 1 in placement order. */
    public final String buildInputs() {
        StringBuilder sb = new StringBuilder();
        // Take placements of text, image A, then image B. Inputs are added for A and then B, so A
        // is input 1 and B is input 2, matching imageIndex in buildFilter.
        for (Placement p : placements) {
            if (p.template.getType() == 2) {
                sb.append(StringUtils.format(AppFileUtils.getScript("watermark_add_script_5"), p.template.getImagePath()));
            }
        }
        return sb.toString();
    }

    /**
     * One filter step per placement, chained from [0:v] to [vout]. A box in percent of the picture
     * becomes pixels of the video: left 25, width 50 on a 160-wide video give x 40, w 80. A text
     * fills the box height.
     */
    public final String buildFilter() {
        // onMediaInfoLoaded ensures the first video stream has a positive width and height.
        FileInfo.Stream stream = mediaInfo.getVideoStreams().get(0);
        int mediaWidth = stream.getWidth();
        int mediaHeight = stream.getHeight();
        String textTemplate = AppFileUtils.getScript("watermark_add_script_1");
        String imageTemplate = AppFileUtils.getScript("watermark_add_script_2");

        StringBuilder sb = new StringBuilder();
        String in = "0:v";
        int imageIndex = 0;
        for (int i = 0; i < placements.size(); i++) {
            Placement p = placements.get(i);
            RectF r = p.cropItem.getCropRectPercent();
            int x = (int) Math.round(r.left * mediaWidth / 100.0);
            int y = (int) Math.round(r.top * mediaHeight / 100.0);
            // Width and height never go below 2. A box 0.5 percent wide on a 160-wide video rounds
            // to 1, then becomes 2.
            int w = Math.max(2, (int) Math.round(r.width() * mediaWidth / 100.0));
            int h = Math.max(2, (int) Math.round(r.height() * mediaHeight / 100.0));
            Template t = p.template;
            // An end time of 0 or less means the watermark lasts until the end of the video.
            double end = t.getEndTime() > 0 ? t.getEndTime() : mediaInfo.getDuration();
            // Three placements chain 0:v to v1, v1 to v2, then v2 to vout. A single placement goes
            // straight from 0:v to vout.
            String out = i == placements.size() - 1 ? "vout" : "v" + (i + 1);
            if (t.getType() == 1) {
                // Quotes and backslashes would end the quoted text; a colon is escaped for the
                // option parser.
                String text = t.getText() == null ? "" : t.getText().replace("\\", "").replace("'", "").replace("\"", "").replace(":", "\\:");
                // For example "Hi: it's" becomes "Hi\: its". The text step uses the box height but
                // not its width.
                sb.append(StringUtils.format(textTemplate, in, text, t.getColor(), h, x, y, t.getStartTime(), end, out));
            } else {
                // Counts image templates only, in the same order buildInputs adds them, so each
                // image step refers to its own extra input.
                imageIndex++;
                sb.append(StringUtils.format(imageTemplate, imageIndex, w, h, in, x, y, t.getStartTime(), end, out));
            }
            in = out;
        }
        // The last step's separator is dropped.
        if (sb.length() > 0) {
            // With no placements the string stays empty; both callers only build a filter when
            // placements exist.
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }

    @Override
    public void executeScript() {
        // Does nothing until media info and surface size are known, or once the screen is
        // finishing.
        if (mediaInfo == null || surfaceWidth <= 0 || surfaceHeight <= 0 || isFinished) return;
        // With no placements the plain source plays; otherwise the preview uses the same inputs
        // and filter as the export.
        String cmd = placements.isEmpty()
                ? StringUtils.format(AppFileUtils.getScript("play_script_1"), videoPath)
                : StringUtils.format(AppFileUtils.getScript("watermark_add_script_3"), videoPath, buildInputs(), buildFilter());
        MediaHelper.playMedia(ErrorFormatter.prepareScript(cmd), this);
    }

    @Override
    public ViewGroup getPlayerViewGroup() {
        return getView(ResIds.player_container);
    }

    /** Sizes and places the crop layout over the drawn picture, in surface pixels. */
    private void applyCropRect() {
        ViewGroup.LayoutParams lp = cropLayout.getLayoutParams();
        // Casting to int drops any fraction of the rectangle's size.
        lp.width = (int) cropRect.width();
        lp.height = (int) cropRect.height();
        cropLayout.setX(cropRect.left);
        cropLayout.setY(cropRect.top);
        cropLayout.setLayoutParams(lp);
    }

    private void computeCropRect() {
        if (mediaInfo == null || surfaceWidth <= 0 || surfaceHeight <= 0) return;
        FileInfo.Stream stream = mediaInfo.getVideoStreams().get(0);
        // The video is fitted into the surface keeping its aspect ratio, centred.
        double ratio = Math.min(surfaceWidth * 1.0 / stream.getWidth(), surfaceHeight * 1.0 / stream.getHeight());
        int width = (int) (stream.getWidth() * ratio);
        int height = (int) (stream.getHeight() * ratio);
        int left = (surfaceWidth - width) / 2;
        int top = (surfaceHeight - height) / 2;
        cropRect.set(left, top, left + width, top + height);
        applyCropRect();
    }

    @Override
    public void onSurfaceViewSizeChanged(int width, int height) {
        super.onSurfaceViewSizeChanged(width, height);
        surfaceWidth = width;
        surfaceHeight = height;
        // Either this call or onMediaInfoLoaded may come first; computeCropRect returns until both
        // have supplied their values.
        runOnSafeUiThread(this::computeCropRect);
    }

    @Override
    public void onCropLayoutChanged(int state, CropItem curCrop, RectF oldRect, RectF newRect) {
        // Any move or resize of any box restarts the preview so it shows the new positions; the
        // state and rectangles are not read.
        restartPlayer();
    }

    @Override
    public void onMediaInfoLoaded(FileInfo fileInfo) {
        // Any failing check ends the screen, since computeCropRect divides by the width and
        // height, and buildFilter scales boxes by them.
        if (fileInfo == null || fileInfo.getDuration() <= 0 || fileInfo.getVideoStreams().size() <= 0
                || fileInfo.getVideoStreams().get(0).getWidth() <= 0 || fileInfo.getVideoStreams().get(0).getHeight() <= 0) {
            toastError(StringRes.media_info_failed);
            finish();
            return;
        }
        mediaInfo = fileInfo;
        // The crop area is fitted before the preview restarts.
        runOnSafeUiThread(() -> {
            computeCropRect();
            restartPlayer();
        });
    }

    @Override
    public void onListLoaded(List list) {
    }

    @Override
    public void onListUpdated(List list) {
    }
}
