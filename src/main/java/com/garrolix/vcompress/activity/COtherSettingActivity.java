/*
 * Settings screen for output file names, personalized recommendations, auto-save to the album,
 * in-app storage, language and cache clearing. initViews binds views and listeners once at
 * creation, and onResume calls refreshSettings. refreshSettings reads the stored values and sets
 * each switch with its listener removed, so setting it in code does not run the handlers. The
 * handlers write PrefsCache and then call refreshSettings again, which puts a switch back to the
 * stored value if the user cancels.
 */
package com.garrolix.vcompress.activity;

import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import java.util.List;

import unnamed.AppBaseActivity;
import unnamed.AppFileUtils;
import unnamed.AsyncExecutor;
import unnamed.FileTypes;
import unnamed.LanguageOption;
import unnamed.LayoutRes;
import unnamed.PrefsCache;
import unnamed.ResIds;
import unnamed.StringRes;
import unnamed.StringUtils;

/**
 * 其它设置界面
 *
 */
public class COtherSettingActivity extends AppBaseActivity {

    public ViewGroup bannerContainer = null;
    public View storageItem = null;
    public View clearCacheItem = null;
    /**
     * Both stay at their layout visibility unless the config flag shows them.
     */
    public View personalizedSection = null;
    public View personalizedItem = null;
    public TextView storagePathText = null;
    public TextView fileNameExampleText = null;
    public SwitchCompat fileNameTimestampSwitch = null;
    public SwitchCompat personalizedRecommendationSwitch = null;
    public SwitchCompat autoSaveToAlbumSwitch = null;
    public SwitchCompat useInAppStorageSwitch = null;
    public ViewGroup languageItem = null;
    public TextView languageText = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(LayoutRes.activity_other_setting);

        initToolbar();

        setTitle(StringRes.other_settings);

        initViews();
    }

    private void initViews() {
        bannerContainer = getView(ResIds.banner_container);
        storageItem = getView(ResIds.storage_item);
        storagePathText = getView(ResIds.storage_path_text);
        clearCacheItem = getView(ResIds.clear_cache_item);
        fileNameExampleText = getView(ResIds.file_name_example_text);
        fileNameTimestampSwitch = getView(ResIds.file_name_timestamp_switch);
        personalizedRecommendationSwitch = getView(ResIds.personalized_recommendation_switch);
        autoSaveToAlbumSwitch = getView(ResIds.auto_save_to_album_switch);
        useInAppStorageSwitch = getView(ResIds.use_in_app_storage_switch);
        personalizedSection = getView(ResIds.personalized_section);
        personalizedItem = getView(ResIds.personalized_item);
        languageItem = getView(ResIds.language_item);
        languageText = getView(ResIds.language_text);

        languageItem.setOnClickListener(v -> openLanguageSelector());

        clearCacheItem.setOnClickListener((v) -> clearCache());

        fileNameTimestampSwitch.setOnCheckedChangeListener((v, b) -> onFileNameTimestampChanged(v, b));

        personalizedRecommendationSwitch.setOnCheckedChangeListener((v, b) -> onPersonalizedRecommendationChanged(v, b));

        autoSaveToAlbumSwitch.setOnCheckedChangeListener((v, b) -> onAutoSaveToAlbumChanged(v, b));

        useInAppStorageSwitch.setOnCheckedChangeListener((v, b) -> onUseInAppStorageChanged(v, b));
        // Only a true config value makes the personalized section visible; nothing here hides it.
        boolean is_personalized_switch_show =getApp().getConfig().getBooleanValue("personalized_switch");
        if (is_personalized_switch_show) {
            personalizedSection.setVisibility(View.VISIBLE);
            personalizedItem.setVisibility(View.VISIBLE);
        }

        // An empty language setting shows the follow-system label. Otherwise the name of the
        // option whose tag matches, ignoring case, is shown, and with no match the text keeps its
        // layout value.
        String locale = getApp().getCurrentLanguage();
        List<LanguageOption> languageItemList = getApp().buildLanguageList();
        if (StringUtils.isEmpty(locale)) {
            languageText.setText(StringRes.follow_system);
        } else {
            for (LanguageOption item : languageItemList) {
                if (locale.equalsIgnoreCase(item.getTag())) {
                    languageText.setText(item.getName());
                }
            }
        }
    }

    private void refreshSettings() {
        // Defaults to true. The example name shows the appended number only when the setting is
        // on.
        boolean appendFileNameTimestamp = PrefsCache.getInstance(this).getBoolean("PREF_KEY_FILE_NAME_TIMESTAMP", true);
        String fileNameExamplePattern = getString(StringRes.file_name_example, appendFileNameTimestamp ? "file_205742.mp3" : "file.mp3");
        fileNameExampleText.setText(fileNameExamplePattern);

        // The listener is removed while setting the value so the change handler, with its dialog
        // and write, does not run.
        fileNameTimestampSwitch.setOnCheckedChangeListener(null);
        fileNameTimestampSwitch.setChecked(appendFileNameTimestamp);
        fileNameTimestampSwitch.setOnCheckedChangeListener((v, b) -> onFileNameTimestampChanged(v, b));

        boolean personalized_recommendation = PrefsCache.getInstance(getApp()).getBoolean("PREF_KEY_PERSONALIZED_RECOMMENDATION", true);
        personalizedRecommendationSwitch.setOnCheckedChangeListener(null);
        personalizedRecommendationSwitch.setChecked(personalized_recommendation);
        personalizedRecommendationSwitch.setOnCheckedChangeListener((v, b) -> onPersonalizedRecommendationChanged(v, b));

        boolean auto_save_to_album = PrefsCache.getInstance(this).getBoolean("PREF_KEY_AUTO_SAVE_TO_ALBUM", true);
        autoSaveToAlbumSwitch.setOnCheckedChangeListener(null);
        autoSaveToAlbumSwitch.setChecked(auto_save_to_album);
        autoSaveToAlbumSwitch.setOnCheckedChangeListener((v, b) -> onAutoSaveToAlbumChanged(v, b));

        boolean useInAppStorage = AppFileUtils.isUseInAppStorage(getApp());
        useInAppStorageSwitch.setOnCheckedChangeListener(null);
        useInAppStorageSwitch.setChecked(useInAppStorage);
        useInAppStorageSwitch.setOnCheckedChangeListener((v, b) -> onUseInAppStorageChanged(v, b));

        // Shows the output root with the external storage prefix taken out, e.g.
        // "/storage/emulated/0/Movies/out" becomes "/Movies/out" when that is the external root.
        if (useInAppStorage) {
            storagePathText.setText(StringRes.in_app_storage);
        } else {
            String root = AppFileUtils.getOutputRootPath(this);
            String text_info = getString(StringRes.storage_path) + root.replace(Environment.getExternalStorageDirectory().getAbsolutePath(), "");
            storagePathText.setText(text_info);
        }
    }

    public final void onAutoSaveToAlbumChanged(CompoundButton view, boolean b) {
        PrefsCache.getInstance(this).putBoolean("PREF_KEY_AUTO_SAVE_TO_ALBUM", b);
    }

    /**
     * Empties four folders on a worker thread, adds up the sizes clearDirectory returns, and shows
     * the total in a formatted size.
     */
    public final void clearCache() {
        showProgressDialog(StringRes.clearing_cache);
        AsyncExecutor.execute(() -> {
            long size = FileTypes.clearDirectory(AppFileUtils.getRootDir(app));
            size += FileTypes.clearDirectory(AppFileUtils.getTempDir(app));
            size += FileTypes.clearDirectory(AppFileUtils.getProcessDir(app));
            size += FileTypes.clearDirectory(AppFileUtils.getCacheDir(app));
            Object[] args = new Object[1];
            args[0] = FileTypes.formatSize(size);
            toastSuccess(getString(StringRes.cache_cleared, args));
            hideProgressDialog();
        });
    }

    /**
     * Turning the option off needs confirmation: only OK stores false, and both buttons refresh
     * one second later, which turns the switch back on after a cancel. Turning it on is stored at
     * once.
     */
    public final void onFileNameTimestampChanged(CompoundButton view, boolean b) {
        if (!b) {
            alert(StringRes.tips, StringRes.close_file_name_timestamp_tips, StringRes.ok, (dialog, which) -> {
                        PrefsCache.getInstance(COtherSettingActivity.this).putBoolean("PREF_KEY_FILE_NAME_TIMESTAMP", false);
                        fileNameExampleText.postDelayed(() -> refreshSettings(), 1000);
                    }
                    , StringRes.cancel
                    , (dialog, which) -> {
                        fileNameExampleText.postDelayed(() -> refreshSettings(), 1000);
                    });
        } else {
            PrefsCache.getInstance(this).putBoolean("PREF_KEY_FILE_NAME_TIMESTAMP", true);
            fileNameExampleText.postDelayed(() -> refreshSettings(), 1000);
        }
    }

    /**
     * Same confirm-then-refresh pattern as the file-name switch; OK also stores false and shows a
     * success message.
     */
    public final void onPersonalizedRecommendationChanged(CompoundButton view, boolean b) {
        if (!b) {
            alert(StringRes.close_personalized_recommendation, StringRes.close_personalized_recommendation_tips, StringRes.close, (dialog, which) -> {
                        PrefsCache.getInstance(COtherSettingActivity.this).putBoolean("PREF_KEY_PERSONALIZED_RECOMMENDATION", false);
                        personalizedRecommendationSwitch.postDelayed(() -> refreshSettings(), 1000);
                        toastSuccess(StringRes.closed_success);
                    }
                    , StringRes.cancel
                    , (dialog, which) -> {
                        personalizedRecommendationSwitch.postDelayed(() -> refreshSettings(), 1000);
                    });
        } else {
            PrefsCache.getInstance(this).putBoolean("PREF_KEY_PERSONALIZED_RECOMMENDATION", b);
            personalizedRecommendationSwitch.postDelayed(() -> refreshSettings(), 1000);
        }
    }

    /**
     * No confirmation here; the value is stored and the screen refreshes at once so the storage
     * path text updates.
     */
    public final void onUseInAppStorageChanged(CompoundButton view, boolean b) {
        PrefsCache.getInstance(this).putBoolean("PREF_KEY_USE_IN_APP_STORAGE", b);
        refreshSettings();
    }

    public final void openLanguageSelector() {
        getApp().showLanguagePicker(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Shows the banner one second after each resume, then reloads all switch values.
        bannerContainer.postDelayed(() -> showBanner(bannerContainer), 1000);

        refreshSettings();
    }

    /**
     * Returns true without adding any items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
