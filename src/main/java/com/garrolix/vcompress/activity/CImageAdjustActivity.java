/*
 * Lets the user tune the brightness, contrast, saturation and color temperature of one media file
 * given by path, preview the result and export it. Each setting lives in a field. The tap handlers
 * open a SeekBarDialog or a preset list, map the chosen position back into the field, then call
 * refreshLabels and restartPlayer so the preview is rebuilt through executeScript. Preview and
 * export both return early until onMediaInfoLoaded stores a valid mediaInfo and the surface has
 * reported a nonzero size. Export runs on a background thread: it writes a temp file, copies it to
 * the output location and adds a history record.
 */
package com.garrolix.vcompress.activity;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garrolix.media.listeners.OnProcessingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import unnamed.AppFileUtils;
import unnamed.AsyncExecutor;
import unnamed.Analytics;
import unnamed.PreviewBaseActivity;
import unnamed.CmdEncryptor;
import unnamed.ErrorFormatter;
import unnamed.FileInfo;
import unnamed.FileTypes;
import unnamed.LayoutRes;
import unnamed.Logger;
import unnamed.MediaHelper;
import unnamed.MediaPresenter;
import unnamed.RecordItem;
import unnamed.RecordManager;
import unnamed.ReverseCallback;
import unnamed.ResIds;
import unnamed.SeekBarDialog;
import unnamed.StringRes;
import unnamed.StringUtils;

public class CImageAdjustActivity extends PreviewBaseActivity implements ReverseCallback, SeekBar.OnSeekBarChangeListener {
    public static final Logger LOG = Logger.getLogger(CImageAdjustActivity.class);

    /**
     * Ad host; onResume fills it with a banner after a delay.
     */
    public ViewGroup bannerContainer = null;
    public TextView presetText = null;
    public TextView brightnessLabel = null;
    public TextView contrastLabel = null;
    public TextView saturationLabel = null;
    public TextView temperatureLabel = null;

    public View contentView = null;
    public View resetButton = null;
    public View runButton = null;

    /**
     * Source path from the "KVFP" intent extra; onActivityCreated checks that it is non-empty and
     * exists before anything else uses it.
     */
    public String inputPath = null;
    /**
     * Surface size from onSurfaceViewSizeChanged; zero means no size yet, which blocks preview,
     * export and the crop calculation.
     */
    public int viewWidth = 0;
    public int viewHeight = 0;
    /**
     * Area inside the surface where the video fits at its aspect ratio, in view pixels;
     * updateCropRect rewrites it.
     */
    public RectF cropRect = new RectF(0, 0, 0, 0);

    public RecordManager processor = null;

    /**
     * Stays null until onMediaInfoLoaded accepts the info, so the null checks elsewhere mean "not
     * loaded or rejected".
     */
    public FileInfo mediaInfo = null;
    public int sourceWidth = 0;
    public int sourceHeight = 0;

    /**
     * Neutral defaults: brightness 0, contrast and saturation 1, and 6500 K, which is the value
     * that selects the scripts without a temperature argument.
     */
    public float brightness = 0;
    public float contrast = 1;
    public float saturation = 1;
    public int colorTemperature = 6500;
    /**
     * Index of the last preset picked from the list; set only in onPresetClicked.
     */
    public int presetIndex = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Keeps the screen on while previewing and while a long export runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The layout is set before the base setup runs and before any getView lookup, because
        // those lookups need its views.
        this.setContentView(LayoutRes.activity_image_adjust);
        super.onActivityCreated(savedInstanceState);

        this.initToolbar();
        this.setTitle(StringRes.image_adjust);

        bannerContainer = (ViewGroup) getView(ResIds.banner_container);

        presetText = (TextView) getView(ResIds.tv_preset);
        brightnessLabel = (TextView) getView(ResIds.tv_brightness);
        contrastLabel = (TextView) getView(ResIds.tv_contrast);
        saturationLabel = (TextView) getView(ResIds.tv_saturation);
        temperatureLabel = (TextView) getView(ResIds.tv_temperature);
        resetButton = getView(ResIds.btn_reset);
        runButton = getView(ResIds.btn_save);
        contentView = getView(ResIds.content_view);

        // A missing or nonexistent file ends the activity before any listener is attached or media
        // info is requested, so the later handlers can assume inputPath is valid.
        inputPath = getIntent().getStringExtra("KVFP");
        if (StringUtils.isEmpty(inputPath) || !new File(inputPath).exists()) {
            toastError(StringRes.file_not_found);
            finish();
            return;
        }

        // The save button defers startProcessing to the UI thread, which lets it show dialogs and
        // toasts.
        runButton.setOnClickListener(v -> runOnVersionSafeUiThread(this::startProcessing));
        presetText.setOnClickListener(this::onPresetClicked);
        brightnessLabel.setOnClickListener(this::onBrightnessClicked);
        contrastLabel.setOnClickListener(this::onContrastClicked);
        saturationLabel.setOnClickListener(this::onSaturationClicked);
        temperatureLabel.setOnClickListener(this::onTemperatureClicked);
        // Reset returns all four values to their neutral defaults and the preset label to its
        // generic text, then refreshes the labels and the preview.
        resetButton.setOnClickListener(v -> {
            brightness = 0;
            contrast = 1;
            saturation = 1;
            colorTemperature = 6500;
            presetText.setText(StringRes.preset);
            refreshLabels();
            restartPlayer();
        });

        // Loads media info asynchronously; the result arrives in onMediaInfoLoaded, which starts
        // the first preview.
        processor = new MediaPresenter(getApp(), this);
        processor.loadMediaInfo(inputPath);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is shown 2000 ms after each resume, so every return to the screen schedules
        // another request.
        bannerContainer.postDelayed(() -> CImageAdjustActivity.this.showBanner(bannerContainer), 2000);
    }

    @Override
    public void onSurfaceViewSizeChanged(int w, int h) {
        super.onSurfaceViewSizeChanged(w, h);
        this.viewHeight = h;
        this.viewWidth = w;
        // The size can arrive before or after media info, so both this callback and
        // onMediaInfoLoaded call updateCropRect; it does nothing until both are known.
        runOnSafeUiThread(this::updateCropRect);
    }

    /**
     * Fits the first video stream inside the surface without distortion and centers it. For a
     * 1080x1920 view and 1920x1080 video, scale = min(1080/1920, 1920/1080) = 0.5625, giving
     * 1080x607 (607.5 truncated). That leaves a left margin of 0 and a top margin of (1920-607)/2
     * = 656, so the rect is (0, 656, 1080, 1263).
     */
    private void updateCropRect() {
        if (mediaInfo == null || mediaInfo.getDuration() <= 0 || mediaInfo.getVideoStreams().size() <= 0) {
            return;
        }
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }

        FileInfo.VideoStream videoInfo = (FileInfo.VideoStream) mediaInfo.getVideoStreams().get(0);

        int r_w = videoInfo.getWidth();
        int r_h = videoInfo.getHeight();

        double x = viewWidth * 1.00d;
        double y = r_w;
        double x1 = viewHeight * 1.00d;
        double y1 = r_h;
        // The smaller ratio makes the limiting side fill the view, so the other side never
        // overflows.
        double dd = Math.min(x / y, x1 / y1);
        int vvw = (int) (r_w * dd); //裁剪结果宽
        int vvh = (int) (r_h * dd); //裁剪结果高

        int xdnh = (viewWidth - vvw) / 2; //距离左边
        int xdnw = (viewHeight - vvh) / 2; //距离顶部

        cropRect.set(xdnh, xdnw, xdnh + vvw, xdnw + vvh);
    }

    @Override
    public void onMediaInfoLoaded(FileInfo info) {
        // Info is rejected without a positive duration or at least one video stream; the activity
        // then closes, because preview and export both need the first stream's size.
        if (info == null || info.getDuration() <= 0 || info.getVideoStreams().size() <= 0) {
            toastError(StringRes.media_info_error);
            finish();
            return;
        }
        FileInfo.VideoStream videoInfo = (FileInfo.VideoStream) info.getVideoStreams().get(0);
        sourceWidth = videoInfo.getWidth();
        sourceHeight = videoInfo.getHeight();
        // A zero or negative stream size would make the fit scale meaningless, so it is rejected
        // here too.
        if (sourceWidth <= 0 || sourceHeight <= 0) {
            toastError(StringRes.media_info_error);
            finish();
            return;
        }
        mediaInfo = info;
        // UI updates run on the UI thread; refreshLabels shows the current values and
        // restartPlayer starts the first preview.
        runOnSafeUiThread(() -> {
            updateCropRect();
            refreshLabels();
            restartPlayer();
        });
    }

    @Override
    public void onListLoaded(List inputPaths) {

    }

    @Override
    public void onListUpdated(List files) {

    }

    @Override
    public void executeScript() {
        // Skipped until info and surface size are known, and after the activity is finishing, so
        // no preview starts on a closed screen.
        if (mediaInfo == null || mediaInfo.getVideoStreams().size() <= 0 || viewWidth <= 0 || viewHeight <= 0 || isFinished) {
            return;
        }

        StringBuilder cmd = new StringBuilder();
        // At exactly 6500 the script without a temperature argument is used, so the argument list
        // differs: the other script takes colorTemperature right after the path.
        if (colorTemperature == 6500) {
            cmd.append(
                    StringUtils.format(
                            AppFileUtils.readScript("image_script_1"),
                            inputPath,
                            brightness,
                            contrast,
                            saturation
                    )
            );
        } else {
            cmd.append(
                    StringUtils.format(
                            AppFileUtils.readScript("image_script_2"),
                            inputPath,
                            colorTemperature,
                            brightness,
                            contrast,
                            saturation
                    )
            );
        }

        // The preview command goes through ErrorFormatter.format and then to MediaHelper.playMedia
        // with this activity.
        MediaHelper.playMedia(ErrorFormatter.format(cmd.toString()), this);
    }

    /**
     * Brightness slider runs 0..200 with 100 meaning 0. For example, brightness 0.08 opens at
     * progress 108, shown as "+8".
     */
    public final void onBrightnessClicked(View v) {
        int progress = brightnessToProgress(brightness);

        SeekBarDialog dialog = new SeekBarDialog(this);
        dialog.setTitle(StringRes.brightness);
        // Max 200 matches the -1.0..1.0 range that progressToBrightness produces.
        dialog.setMax(200);
        dialog.setProgress(progress);
        dialog.setValueFormatter(this::formatBrightnessValue);
        dialog.setConfirmListener(value -> {
            // Any manual change puts the preset label back to its generic text, because the values
            // no longer match a named preset.
            presetText.setText(StringRes.preset);
            brightness = progressToBrightness(value);
            refreshLabels();
            restartPlayer();
        });
        dialog.show();
    }

    /**
     * Contrast slider runs 0..300, i.e. 0.0..3.0; progress 100 is the neutral 1.0, so 1.15 opens
     * at 115 and is shown as "+15".
     */
    public final void onContrastClicked(View v) {
        int progress = contrastToProgress(contrast);
        SeekBarDialog dialog = new SeekBarDialog(this);
        dialog.setTitle(StringRes.contrast);
        dialog.setMax(300);
        dialog.setProgress(progress);
        dialog.setValueFormatter(this::formatContrastValue);
        dialog.setConfirmListener(value -> {
            presetText.setText(StringRes.preset);
            contrast = progressToContrast(value);
            refreshLabels();
            restartPlayer();
        });
        dialog.show();
    }

    /**
     * Works like contrast: progress = saturation*100, max 300. The mono preset's 0.0 opens at 0,
     * shown as "-100".
     */
    public final void onSaturationClicked(View v) {
        int progress = saturationToProgress(saturation);
        SeekBarDialog dialog = new SeekBarDialog(this);
        dialog.setTitle(StringRes.saturation);
        dialog.setMax(300);
        dialog.setProgress(progress);
        dialog.setValueFormatter(this::formatSaturationValue);
        dialog.setConfirmListener(value -> {
            presetText.setText(StringRes.preset);
            saturation = progressToSaturation(value);
            refreshLabels();
            restartPlayer();
        });
        dialog.show();
    }

    /**
     * Temperature slider runs 0..200 over 0..13000 K. 6500 opens at 100 ("+0"), and 4800 opens at
     * 73 ("-27").
     */
    public final void onTemperatureClicked(View v) {
        int progress = temperatureToProgress(colorTemperature);

        SeekBarDialog dialog = new SeekBarDialog(this);
        dialog.setTitle(StringRes.color_temperature);
        dialog.setMax(200);
        dialog.setProgress(progress);
        dialog.setValueFormatter(this::formatTemperatureValue);
        dialog.setConfirmListener(value -> {
            presetText.setText(StringRes.preset);
            // Mapping back loses precision: progress 73 gives 73*13000/200 = 4745, not 4800.
            colorTemperature = progressToTemperature(value);
            // 色温最低 1000
            if (colorTemperature < 1000) {
                colorTemperature = 1000;
                toastInfo(getString(StringRes.temperature_min_tip, "-85"));
            }
            refreshLabels();
            restartPlayer();
        });
        dialog.show();
    }

    /**
     * The preset list is built on every tap; labels come from localized strings and list order
     * decides the index passed to the click handler.
     */
    public final void onPresetClicked(View v) {
        List<ColorPreset> presets = new ArrayList<>();
        // Arguments are name, temperature in K, brightness, contrast and saturation; the first
        // entry equals the reset defaults.
        presets.add(new ColorPreset(getString(StringRes.preset_original), 6500, 0, 1.00f, 1.00f));
        presets.add(new ColorPreset(getString(StringRes.preset_bright_vivid), 6500, 0.08f, 1.15f, 1.10f));
        presets.add(new ColorPreset(getString(StringRes.preset_warm_light), 4800, 0.05f, 1.05f, 1.05f));
        presets.add(new ColorPreset(getString(StringRes.preset_warm_strong), 3400, -0.05f, 1.20f, 1.25f));
        presets.add(new ColorPreset(getString(StringRes.preset_cool_bright), 8000, 0.10f, 1.20f, 0.95f));
        presets.add(new ColorPreset(getString(StringRes.preset_cool_strong), 9500, -0.03f, 1.25f, 0.90f));
        presets.add(new ColorPreset(getString(StringRes.preset_soft_faded), 5600, 0.12f, 0.90f, 0.85f));
        presets.add(new ColorPreset(getString(StringRes.preset_rich_dark), 6200, -0.08f, 1.30f, 1.35f));
        presets.add(new ColorPreset(getString(StringRes.preset_mono), 6500, 0.02f, 1.40f, 0.00f));
        presets.add(new ColorPreset(getString(StringRes.preset_warm_rich), 3800, -0.02f, 1.10f, 1.15f));
        presets.add(new ColorPreset(getString(StringRes.preset_bright_warm), 5800, 0.18f, 1.05f, 1.00f));

        List<String> labels = presets.stream().map(ColorPreset::getLabel).collect(Collectors.toList());
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(StringRes.preset);
        builder.setItems(
                labels.toArray(new String[0]),
                (dialog, which) -> {
                    // Picking a preset overwrites all four values at once and shows its name in
                    // place of the generic label.
                    presetIndex = which;
                    ColorPreset preset = presets.get(which);
                    presetText.setText(ColorPreset.getName(preset));
                    colorTemperature = ColorPreset.getColorTemperature(preset);
                    brightness = ColorPreset.getBrightness(preset);
                    contrast = ColorPreset.getContrast(preset);
                    saturation = ColorPreset.getSaturation(preset);
                    refreshLabels();
                    restartPlayer();
                }
        );

        // Cancel only closes the dialog and changes nothing.
        builder.setNegativeButton(StringRes.cancel, (dialog, which) -> {
        });

        androidx.appcompat.app.AlertDialog ad = builder.create();
        ad.show();
    }

    /**
     * Checks run in a fixed order: valid media and surface, then feature permission, then score. A
     * short score shows a login prompt when the user is not logged in and a score prompt
     * otherwise.
     */
    private void startProcessing() {
        if (mediaInfo == null || mediaInfo.getDuration() <= 0 || mediaInfo.getVideoStreams().size() <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            toastError(StringRes.media_info_error);
            return;
        }
        if (!hasFeatureAuth("image_adjust_vip")) {
            alertNeedVip();
            return;
        }
        if (scoreNotEnough("image_adjust_score")) {
            if (app.isNotLoggedIn()) {
                alertNeedLogin();
            } else {
                alertNeedScore("image_adjust_score");
            }
            return;
        }
        // The preview is stopped before export starts. The background task stops the player again
        // and hides the progress dialog whether export succeeded or not.
        showProgressDialog();
        stopPlayer();
        AsyncExecutor.execute(() -> {
            exportAdjustedImage();
            stopPlayer();
            hideProgressDialog();
        });
    }

    /**
     * Runs off the UI thread. It builds the export command like executeScript, but the scripts
     * take the temp output path as their last argument.
     */
    private void exportAdjustedImage() {
        Analytics.getInstance().track(getApp(), "point_0090");
        // Suffix for output names: the localized feature title, lower-cased, with spaces turned
        // into underscores.
        String tail = getString(StringRes.image_adjust).replace(" ", "_").toLowerCase().trim();
        File inputFile = new File(inputPath);
        File tmpOutputFile = null;
        tmpOutputFile = AppFileUtils.createTempOutputFile(getApp(), inputFile, "_" + tail, null);
        File finalOutputFile = null;
        boolean wasOk = false;
        // Total duration used to turn progress times into percentages.
        double tBase = mediaInfo.getDuration();

        StringBuilder cmd = new StringBuilder();
        if (colorTemperature == 6500) {
            cmd.append(
                    StringUtils.format(
                            AppFileUtils.readScript("image_script_3"),
                            inputPath,
                            brightness,
                            contrast,
                            saturation,
                            tmpOutputFile.getAbsolutePath()
                    )
            );
        } else {
            cmd.append(
                    StringUtils.format(
                            AppFileUtils.readScript("image_script_4"),
                            inputPath,
                            colorTemperature,
                            brightness,
                            contrast,
                            saturation,
                            tmpOutputFile.getAbsolutePath()
                    )
            );
        }
        // The command string passes through CmdEncryptor.encryptCmd before
        // MediaHelper.processVideo, which returns whether processing succeeded.
        wasOk = MediaHelper.processVideo(CmdEncryptor.encryptCmd(cmd.toString()), new OnProcessingListener() {
            @Override
            public void onProcessBegin(String id) {
            }

            @Override
            public void onProcessUpdated(String id, double time) {
                // Percent = time*100/duration, clamped to 0..100. For a duration of 10 and a time
                // of 2.5 the dialog shows "25.00%".
                double percent = (time * 100) / tBase;
                if (percent > 100) percent = 100;
                if (percent < 0) percent = 0;

                showProgressDialog(getString(
                        StringRes.processing_progress,
                        StringUtils.format("%.2f%%", percent)
                ));
            }

            @Override
            public void onProcessEnd(String id, boolean success, String errMsg) {
            }

            @Override
            public boolean wantToStop(String id) {
                // Returning false means the export is never asked to stop early.
                return false;
            }
        });
        // Processing writes to the temp file first; only on success is it copied to the final
        // output name, and a failed copy deletes both files.
        if (wasOk) {
            finalOutputFile = AppFileUtils.createOutputFile(getApp(), inputFile.getName(), "_" + tail, null);
            wasOk = FileTypes.copyFile(tmpOutputFile, finalOutputFile);
            if (!wasOk) {
                if (tmpOutputFile.exists()) tmpOutputFile.delete();
                if (finalOutputFile.exists()) finalOutputFile.delete();
            }
        }
        if (wasOk) {
            Analytics.getInstance().track(getApp(), "point_0091");
            // A successful export adds a history record of type 28 pointing at the final file,
            // then deducts the feature score.
            RecordItem recordItem = new RecordItem();
            recordItem.setType(28);
            recordItem.setFile(finalOutputFile);
            recordItem.setCreateTime(System.currentTimeMillis());
            processor.addRecord(recordItem);
            asyncDeductFeatureScore("image_adjust_score", getString(StringRes.image_adjust));
            // The snackbar action opens the record screen only for VIP users or when
            // recordAfterDone allows it; either way the activity then closes.
            toastSnackAction(getContentRootView(), StringRes.process_done, StringRes.go_view, (v) -> {
                if (isVip() || recordAfterDone()) {
                    startActivity(new Intent(this, CRecordActivity.class));
                }
                finish();
            });
        } else {
            Analytics.getInstance().track(getApp(), "point_0092");
            // On failure, dismissing the alert restarts the preview that startProcessing stopped.
            alert(StringRes.failure_title, StringRes.failure_message, StringRes.confirm, (dialog, which) -> restartPlayer());
        }
        // The temp file is removed on every path, once the copy is done or has failed.
        if (tmpOutputFile != null && tmpOutputFile.exists()) {
            tmpOutputFile.delete();
        }
    }


    /**
     * Each label shows the value as an offset from its neutral point, using the same formatters as
     * the dialogs. Saturation goes through contrastToProgress and formatContrastValue, which
     * compute the same thing as the saturation helpers.
     */
    private void refreshLabels() {
        String bv = formatBrightnessValue(brightnessToProgress(brightness), 200);
        brightnessLabel.setText(getString(StringRes.brightness) + bv);

        String cv = formatContrastValue(contrastToProgress(contrast), 200);
        contrastLabel.setText(getString(StringRes.contrast) + cv);

        String sv = formatContrastValue(contrastToProgress(saturation), 200);
        saturationLabel.setText(getString(StringRes.saturation) + sv);

        String tv = formatTemperatureValue(temperatureToProgress(colorTemperature), 200);
        temperatureLabel.setText(getString(StringRes.color_temperature) + tv);
    }

    @Override
    public ViewGroup getPlayerViewGroup() {
        return (ViewGroup) getView(ResIds.player_container);
    }


    /**
     * The int cast truncates toward zero, so values between whole percent steps round toward the
     * neutral 100.
     */
    public final int brightnessToProgress(float brightnessValue) {
        // 亮度范围 -1.0 ~ 1.0，进度条 0 ~ 200，100为亮度0
        return 100 + (int) (brightnessValue * 100);
    }

    public final float progressToBrightness(int progress) {
        // 进度条 0 ~ 200，100为亮度0，范围 -1.0 ~ 1.0
        return (progress - 100) / 100.0f;
    }

    /**
     * Shows progress-100 with a leading "+" for zero and above; max is not used.
     */
    public final String formatBrightnessValue(int progress, int max) {
        String str = Integer.toString(progress - 100);
        if (progress - 100 >= 0) {
            str = "+" + str;
        }
        return str;
    }

    public final int contrastToProgress(float contrastValue) {
        return (int) (contrastValue * 100);
    }

    public final float progressToContrast(int progress) {
        return progress / 100.0f;
    }

    public final String formatContrastValue(int progress, int max) {
        String str = Integer.toString(progress - 100);
        if (progress - 100 >= 0) {
            str = "+" + str;
        }
        return str;
    }

    public final int saturationToProgress(float saturationValue) {
        return (int) (saturationValue * 100);
    }

    public final float progressToSaturation(int progress) {
        return progress / 100.0f;
    }

    public final String formatSaturationValue(int progress, int max) {
        String str = Integer.toString(progress - 100);
        if (progress - 100 >= 0) {
            str = "+" + str;
        }
        return str;
    }

    // 色温 0 ~ 13000 对应进度条 0 ~ 200
    public final int temperatureToProgress(int temperatureValue) {
        // Computed in double and truncated, so 6500 K maps to exactly 100.
        return (int) (200.0d * temperatureValue / 13000.0d);
    }

    public final int progressToTemperature(int progress) {
        // The float result is truncated to whole kelvin.
        return (int) ((progress * 13000) / 200.0f);
    }

    public final String formatTemperatureValue(int progress, int max) {
        String str = Integer.toString(progress - 100);
        if (progress - 100 >= 0) {
            str = "+" + str;
        }
        return str;
    }

    /**
     * Labels are refreshed while a slider moves, but the preview restarts only when tracking
     * stops, which avoids rebuilding the preview on every step.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        refreshLabels();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        restartPlayer();
    }

    /**
     * Holds one named set of the four adjustment values; onPresetClicked copies all of them into
     * the activity fields.
     */
    public static class ColorPreset {
        public String name;
        public int colorTemperature;
        public float brightness;
        public float contrast;
        public float saturation;


        public ColorPreset(String name, int colorTemperature, float brightness, float contrast, float saturation) {
            this.name = name;
            this.colorTemperature = colorTemperature;
            this.brightness = brightness;
            this.contrast = contrast;
            this.saturation = saturation;
        }

        /**
         * The static getters take the preset as an argument; getLabel is the instance form used to
         * build the dialog's item list.
         */
        public static float getBrightness(ColorPreset _this) {
            return _this.brightness;
        }

        public static float getContrast(ColorPreset _this) {
            return _this.contrast;
        }

        public static float getSaturation(ColorPreset _this) {
            return _this.saturation;
        }

        public static int getColorTemperature(ColorPreset _this) {
            return _this.colorTemperature;
        }

        public static String getName(ColorPreset _this) {
            return _this.name;
        }

        public String getLabel() {
            return name;
        }
    }
}
