/*
 * Lets the user type text, set speed and pitch on two seek bars, pick a voice from a filtered list
 * and submit a speech synthesis request through TtsPresenter. onActivityCreated wires the views
 * and listeners, then asks the presenter to load the config, which comes back through
 * onVoiceInfoLoaded; that stores ttsConfig, preselects the first voice and fills the list.
 * ttsConfig and selectedVoice are shared state read by submitSynthesis, updateStatusTexts and the
 * adapter's row binding, so each selection change rebinds the list and refreshes the labels. Voice
 * previews come from a bundled asset, a cached file or a download, and all of them play through a
 * single MediaPlayer field.
 */
package com.garrolix.vcompress.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppBaseActivity;
import unnamed.AccountManager;
import unnamed.AppFileUtils;
import unnamed.BaseRecyclerAdapter;
import unnamed.ColorRes;
import unnamed.DownloadCallback;
import unnamed.Downloader;
import unnamed.DrawableRes;
import unnamed.FileInfo;
import unnamed.ItemViewHolder;
import unnamed.LayoutRes;
import unnamed.ListItem;
import unnamed.Logger;
import unnamed.ResIds;
import unnamed.ResourceIds;
import unnamed.StringRes;
import unnamed.StringUtils;
import unnamed.TtsConfig;
import unnamed.TtsPresenter;
import unnamed.TtsView;
import unnamed.TtsViewCallback;
import unnamed.ViewUtils;
import unnamed.VoiceInfo;

public class CTTSActivity extends AppBaseActivity implements TtsViewCallback
{
    public static final Logger logger = Logger.getLogger(CTTSActivity.class);

    /**
     * Receives the banner that onResume shows two seconds after each resume.
     */
    public ViewGroup bannerContainer = null;
    public EditText inputText = null;
    public TextView countLabel = null;
    public TextView estimateLabel = null;
    public TextView speedLabel = null;
    public AppCompatSeekBar speedSeekBar = null;
    public TextView pitchLabel = null;
    public AppCompatSeekBar pitchSeekBar = null;
    public RadioGroup filterGroup = null;
    public RecyclerView voiceList = null;
    public View generateButton = null;

    /**
     * Holds only the voices that pass the current filter; item type 0 is a voice row and type 1 an
     * ad slot.
     */
    public BaseRecyclerAdapter voiceAdapter = null;
    /**
     * Loads the config and submits synthesis, reporting back through this activity's
     * TtsViewCallback methods.
     */
    public TtsView ttsPresenter= null;
    /**
     * Stays null until onVoiceInfoLoaded runs; until then submit is refused, filtering does
     * nothing and the labels show no limit or estimate.
     */
    public TtsConfig ttsConfig = null;
    /**
     * Set to the first voice on load and by row taps; bindView compares it by reference to mark
     * the selected row.
     */
    public VoiceInfo selectedVoice = null;

    /**
     * At most one player is live, because every play path calls stopPlayback first, and
     * stopPlayback releases this one and nulls it.
     */
    public MediaPlayer player = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Keeps the screen awake while the user edits or listens to previews.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(LayoutRes.activity_tts);
        initToolbar();
        setTitle(StringRes.text_to_speech);

        bannerContainer = getView(ResIds.ll_ad);

        inputText = getView(ResIds.et_text);
        countLabel = getView(ResIds.tv_text_count);
        estimateLabel = getView(ResIds.tv_cost);
        speedLabel = getView(ResIds.tv_speed);
        speedSeekBar = getView(ResIds.asb_speed);
        pitchLabel = getView(ResIds.tv_pitch);
        pitchSeekBar = getView(ResIds.asb_pitch);
        filterGroup = getView(ResIds.rg_filter);
        voiceList = getView(ResIds.rv_voices);
        generateButton = getView(ResIds.btn_ok);

        // Each edit recounts the characters and recomputes the cost estimate.
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateStatusTexts();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // fromUser is ignored, so programmatic progress changes also refresh the speed label.
        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateStatusTexts();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Same refresh as the speed bar, for the pitch label.
        pitchSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateStatusTexts();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Any filter change rebuilds the visible voice list from the full config.
        filterGroup.setOnCheckedChangeListener((group, checkedId) -> {
            filterVoices();
        });

        // Clicks run the checks and submission through runOnVersionSafeUiThread.
        generateButton.setOnClickListener(view -> runOnVersionSafeUiThread(this::submitSynthesis));

        ttsPresenter = new TtsPresenter(getApp(), this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        voiceList.setLayoutManager(linearLayoutManager);
        voiceList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        voiceAdapter = new VoiceAdapter(this);
        // These type numbers must match the branches in VoiceAdapter.bindView.
        voiceAdapter.addItemType(1, LayoutRes.item_flow_ad);
        voiceAdapter.addItemType(0, LayoutRes.item_voice);
        voiceList.setAdapter(voiceAdapter);

        // The config arrives later through onVoiceInfoLoaded, so the update right after shows the
        // bare count with no limit or estimate.
        ttsPresenter.loadConfig();
        updateStatusTexts();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // When the remote flag complaint_tts is false the complaint item is removed right after
        // inflating, so it never appears.
        boolean complaintEnabled = getApp().getConfig().getBooleanValue("complaint_tts");
        getMenuInflater().inflate(ResourceIds.menu_tts, menu);
        if (!complaintEnabled) {
            menu.removeItem(ResIds.action_complaint);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Stops any preview before the activity loses focus so audio does not keep playing behind
        // other screens.
        stopPlayback();
        super.onPause();
    }

    /**
     * Checks run in order: config loaded, text not empty, text within the limit, voice selected.
     * The first failure shows a toast, shakes the text box or voice list where relevant, and sends
     * nothing.
     */
    private void submitSynthesis() {
        if (ttsConfig == null) {
            toastError(getString(StringRes.tts_config_not_loaded));
            return;
        }

        String text = inputText.getText().toString();
        // seek bars use 100 as the neutral position
        double speed = (speedSeekBar.getProgress() - 100) / 100.0;
        double pitch = (pitchSeekBar.getProgress() - 100) / 100.0;

        if (StringUtils.isEmpty(text)) {
            toastError(StringRes.text_empty);
            ViewUtils.shake(inputText);
            return;
        }

        Integer maxLength = ttsConfig.getMaxLength();
        // A null or non-positive maxLength means no limit; with maxLength 500, a 501-character
        // text is rejected.
        if (maxLength != null && maxLength > 0 && text.length() > maxLength) {
            toastError(getString(StringRes.text_too_long, maxLength));
            ViewUtils.shake(inputText);
            return;
        }

        // Clamps both values to the range -1 to 1, so a progress of 250 (1.5) would be sent as 1.
        speed = Math.min(1, Math.max(-1, speed));
        pitch = Math.min(1, Math.max(-1, pitch));

        if (selectedVoice == null) {
            toastError(StringRes.select_voice);
            ViewUtils.shake(voiceList);
            return;
        }

        // The voice is passed by id, together with the screen title string.
        ttsPresenter.speak(text, speed, pitch, selectedVoice.getVoiceId(), getString(StringRes.text_to_speech));
    }

    /**
     * Rebuilds the count, estimate, speed and pitch labels from the current views and state. Every
     * listener and every selection change calls it, so it must cope with a null ttsConfig and a
     * null selectedVoice.
     */
    private void updateStatusTexts() {
        int count = inputText.getText().length();
        int labelColor = ColorRes.text_normal;
        String countText = String.valueOf(count);
        if (ttsConfig != null) {
            Integer maxLength = ttsConfig.getMaxLength();
            if (maxLength != null && maxLength > 0) {
                // With 120 characters and maxLength 100 the label reads 120/100 and turns the
                // error color.
                countText += "/" + maxLength;
                if (count > maxLength) {
                    labelColor = ColorRes.text_error;
                }
            }
        }

        String countLabelText = getString(StringRes.text_count, countText);
        // The optional tip, controlled by the remote flag ai_tips, goes on its own line under the
        // count.
        if (getApp().getConfig().getBooleanValue("ai_tips")) {
            countLabelText += "\n" + getString(StringRes.ai_tips);
        }
        countLabel.setText(countLabelText);
        countLabel.setTextColor(getResources().getColor(labelColor));

        StringBuilder estimate = new StringBuilder();
        if (selectedVoice != null && ttsConfig != null) {
            // A missing normal rate counts as 0, and premium voices fall back to the normal rate
            // when no premium rate is set. For example, 25 characters at rate 0.3 gives ceil(7.5)
            // = 8.
            double commonRate = ttsConfig.getNormalRate() != null ? ttsConfig.getNormalRate() : 0D;
            double metaRate = Boolean.TRUE.equals(selectedVoice.isPremium()) && ttsConfig.getPremiumRate() != null
                    ? ttsConfig.getPremiumRate() : commonRate;
            int estimatedCount = (int) Math.ceil(count * metaRate);
            estimate.append(getString(StringRes.estimated_cost, estimatedCount)).append("\n");
            // Each known rate is listed after the estimate; without a selected voice or config the
            // estimate label is cleared.
            if (ttsConfig.getNormalRate() != null) {
                estimate.append(getString(StringRes.normal_voice_rate, ttsConfig.getNormalRate()))
                        .append(" ");
            }
            if (ttsConfig.getPremiumRate() != null) {
                estimate.append(getString(StringRes.premium_voice_rate, ttsConfig.getPremiumRate()));
            }
        }
        estimateLabel.setText(estimate);

        // Progress 100 shows the default marker, 130 shows (+30), and 80 shows (-20), where the
        // minus comes from the number itself.
        int value = speedSeekBar.getProgress() - 100;
        String label = getString(StringRes.speed);
        if (value == 0) {
            label += "(" + getString(StringRes.default_value) + ")";
        } else {
            label += "(";
            if (value > 0) {
                label += "+";
            }
            label += value + ")";
        }
        speedLabel.setText(label);


        // Same labeling as speed, applied to the pitch bar.
        value = pitchSeekBar.getProgress() - 100;
        label = getString(StringRes.pitch);
        if (value == 0) {
            label += "(" + getString(StringRes.default_value) + ")";
        } else {
            label += "(";
            if (value > 0) {
                label += "+";
            }
            label += value + ")";
        }
        pitchLabel.setText(label);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner loads two seconds after each resume, posted on its own container.
        bannerContainer.postDelayed(() -> showBanner(bannerContainer), 2000);
        // Without consent an alert offers login; confirming opens the login screen and closes this
        // one.
        if (getApp().isConsentMissing()) {
            alert(StringRes.tips, StringRes.login_required, StringRes.login, (dialog, which) -> {
                AccountManager.getInstance().openLoginActivity(this);
                finish();
            });
        }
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
     * The list callbacks have no use on this screen and are left empty.
     */
    @Override
    public void onListLoaded(List list) {

    }

    @Override
    public void onListUpdated(List list) {

    }

    @Override
    public void showRecordsSnackbar() {
        // The snackbar action always finishes this screen but opens the remote records only for
        // VIP users or when recordAfterDone() returns true.
        toastSnackAction(getContentRootView(), getString(StringRes.task_submitted), getString(StringRes.view_records), v -> {
            if (isVip() || recordAfterDone()) {
                startActivity(new Intent(this, CRecordsRemoteActivity.class));
            }
            finish();
        });
    }

    @Override
    public void onVoiceInfoLoaded(TtsConfig ttsConfig) {
        this.ttsConfig = ttsConfig;
        if (ttsConfig != null && ttsConfig.getVoices() != null && ttsConfig.getVoices().size() > 0) {
            this.selectedVoice = ttsConfig.getVoices().get(0);
        }

        hideProgressDialog();
        runOnSafeUiThread(() -> {
            filterVoices();
            updateStatusTexts();
        });
    }

    @Override
    public void onMediaInfoLoaded(FileInfo fileInfo) {

    }

    /**
     * Rebuilds the adapter items from all voices on every call, using the checked radio button.
     * Voices whose female flag is null count as male. An unknown checked id, or -1 when nothing is
     * checked, gives an empty list. The selected voice is kept even when the filter hides it.
     */
    public final void filterVoices() {
        if (ttsConfig == null || ttsConfig.getVoices() == null) {
            return;
        }
        int checkedId = filterGroup.getCheckedRadioButtonId();
        List<VoiceInfo> voices = new ArrayList<>();
        for (VoiceInfo voiceInfo : ttsConfig.getVoices()) {
            boolean accepted = true;
            if (checkedId == ResIds.rb_all) {
                accepted = true;
            } else if (checkedId == ResIds.rb_male) {
                accepted = !Boolean.TRUE.equals(voiceInfo.isFemale());
            } else if (checkedId == ResIds.rb_female) {
                accepted = Boolean.TRUE.equals(voiceInfo.isFemale());
            } else if (checkedId == ResIds.rb_child) {
                accepted = Boolean.TRUE.equals(voiceInfo.isChild());
            } else if (checkedId == ResIds.rb_dialect) {
                accepted = Boolean.TRUE.equals(voiceInfo.isDialect());
            } else if (checkedId == ResIds.rb_foreign) {
                accepted = Boolean.TRUE.equals(voiceInfo.isForeign());
            } else {
                accepted = false;
            }
            if (accepted) {
                voices.add(voiceInfo);
            }
        }
        voiceAdapter.setItems(voices);
        voiceAdapter.notifyDataSetChanged();
    }

    /**
     * Stops current playback and then plays the descriptor's byte range after a blocking prepare.
     * The descriptor is closed in finally whether or not playback starts, and an IOException is
     * only printed.
     */
    public final void playAssetPreview(AssetFileDescriptor afd) {
        stopPlayback();
        if (afd == null) {
            return;
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            player.setLooping(false);
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                afd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tries three sources in order: the bundled asset tts/ae_<voiceId>.mp3, then a cached copy
     * named after the sample URL's last path segment, then a download to that same cache path. A
     * missing asset throws IOException, which is printed before falling through. For example, a
     * sample URL ending in /s/v1.mp3 maps to <cacheDir>/v1.mp3, because the substring keeps the
     * leading slash.
     */
    public final void playVoicePreview(VoiceInfo voiceInfo) {
        AssetFileDescriptor afd = null;
        String assetPath = "tts/ae_" + voiceInfo.getVoiceId() + ".mp3";
        try {
            afd = getAssets().openFd(assetPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (afd != null) {
            playAssetPreview(afd);
            return;
        }

        String voiceUrl = voiceInfo.getSampleUrl();
        if (StringUtils.isEmpty(voiceUrl)) {
            return;
        }
        String localFileName = AppFileUtils.getCacheDir(getApp()).getAbsolutePath() + voiceUrl.substring(voiceUrl.lastIndexOf("/"));
        File voiceFile = new File(localFileName);
        if (voiceFile.exists()) {
            playAudioFile(voiceFile);
            return;
        }
        // The dialog covers the download and is hidden on both success and failure.
        showProgressDialog();
        Downloader.download(voiceUrl, voiceFile, false, false, new DownloadCallback<File>() {
            @Override
            public void onSuccess(File file) {
                // The file plays first and the dialog closes afterwards.
                playAudioFile(file);
                hideProgressDialog();
            }

            @Override
            public void onStart(long l) {

            }

            @Override
            public void onProgress(long downloadSize, long totalSize) {

            }

            @Override
            public void onFailed(int downloadStatus, String message, File file) {
                hideProgressDialog();
            }
        });
    }

    /**
     * Even when the file is null or missing, the previous player has already been stopped before
     * this returns.
     */
    public final void playAudioFile(File audioFile) {
        stopPlayback();
        if (audioFile == null || !audioFile.exists()) {
            return;
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(audioFile.getAbsolutePath());
            player.setLooping(false);
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Nulling the field lets repeated calls and later play calls see that nothing is playing.
     */
    public final void stopPlayback() {
        if (player != null) {
            player.stop();
            player.release();
        }
        player = null;
    }

    /**
     * Binds voice and ad rows and reaches the activity's selection state through its static
     * accessors.
     */
    public static class VoiceAdapter extends BaseRecyclerAdapter {
        private final CTTSActivity activity;

        public VoiceAdapter(CTTSActivity activity) {
            this.activity = activity;
        }

        @Override
        public void bindView(ItemViewHolder itemViewHolder, ListItem listItem, int position, int viewType) {
            VoiceInfo voiceInfo = (VoiceInfo) listItem;
            // Clears the recycled container before showFlowAd so the row does not keep views from
            // an earlier ad.
            if (viewType == 1) {
                ViewGroup container = (ViewGroup) itemViewHolder.itemView;
                container.removeAllViews();
                activity.showFlowAd(container);
            } else if (viewType == 0) {
                if (Boolean.TRUE.equals(voiceInfo.isFemale())) {
                    itemViewHolder.setImageResource(ResIds.iv_gender, DrawableRes.ic_female);
                } else {
                    itemViewHolder.setImageResource(ResIds.iv_gender, DrawableRes.ic_male);
                }
                itemViewHolder.getView(ResIds.tv_premium).setVisibility(Boolean.TRUE.equals(voiceInfo.isPremium()) ? View.VISIBLE : View.GONE);
                itemViewHolder.setText(ResIds.tv_name, voiceInfo.getName());
                // The play icon previews the voice and also selects it. Full notifyDataSetChanged
                // rebinds every row so only the new selection stays highlighted, and refreshStats
                // updates the estimate for a premium rate.
                itemViewHolder.getView(ResIds.iv_play).setOnClickListener(v -> {
                    CTTSActivity.previewVoice(activity, voiceInfo);
                    CTTSActivity.setSelectedVoice(activity, voiceInfo);
                    CTTSActivity.getVoiceAdapter(activity).notifyDataSetChanged();
                    CTTSActivity.refreshStats(activity);
                });
                // Tapping the row selects the voice without playing it.
                itemViewHolder.itemView.setOnClickListener(v -> {
                    CTTSActivity.setSelectedVoice(activity, voiceInfo);
                    CTTSActivity.getVoiceAdapter(activity).notifyDataSetChanged();
                    CTTSActivity.refreshStats(activity);
                });
                // Reference comparison works because rows and selectedVoice share the same objects
                // from ttsConfig.getVoices().
                if (CTTSActivity.getSelectedVoice(activity) == voiceInfo) {
                    itemViewHolder.itemView.setBackgroundColor(activity.getResources().getColor(ColorRes.item_selected));
                    itemViewHolder.getView(ResIds.iv_checked).setVisibility(View.VISIBLE);
                } else {
                    itemViewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
                    itemViewHolder.getView(ResIds.iv_checked).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * These static bridges let the static nested VoiceAdapter read and change the activity's
     * selection and call its methods.
     */
    public static VoiceInfo getSelectedVoice(CTTSActivity activity) {
        return activity.selectedVoice;
    }

    public static BaseRecyclerAdapter getVoiceAdapter(CTTSActivity activity) {
        return activity.voiceAdapter;
    }

    public static void setSelectedVoice(CTTSActivity activity, VoiceInfo voiceInfo) {
        activity.selectedVoice = voiceInfo;
    }

    public static void previewVoice(CTTSActivity activity, VoiceInfo voiceInfo) {
        activity.playVoicePreview(voiceInfo);
    }

    public static void playDownloadedVoice(CTTSActivity activity, File audioFile) {
        activity.playAudioFile(audioFile);
    }

    public static void refreshStats(CTTSActivity activity) {
        activity.updateStatusTexts();
    }
}
