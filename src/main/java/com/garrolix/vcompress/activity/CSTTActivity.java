/*
 * Runs a speech-to-text job on one picked audio or video file. The presenter reports back through
 * the SttView callbacks: onMediaInfoLoaded stores the service config and then replays any file
 * path passed in the launching intent, and onFileInfoLoaded stores the file's probe once its
 * duration fits the config's minute limit. updateViews draws the limit info, the cost estimate and
 * the chosen option from these fields. startConversion checks the file, option, probe and config
 * in turn, then hands the file to the presenter with a callback that drives the progress dialog
 * and saves the text on success.
 */
package com.garrolix.vcompress.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import unnamed.AccountManager;
import unnamed.AppBaseActivity;
import unnamed.Analytics;
import unnamed.ConversionCallback;
import unnamed.FileInfo;
import unnamed.FileTypes;
import unnamed.LayoutRes;
import unnamed.Logger;
import unnamed.SttConfig;
import unnamed.MenuRes;
import unnamed.RecordItem;
import unnamed.ResIds;
import unnamed.SttOption;
import unnamed.SttPresenter;
import unnamed.SttPresenterImpl;
import unnamed.SttView;
import unnamed.StringRes;
import unnamed.StringUtils;
import unnamed.ViewUtils;

/**
 * Implements SttView so that the presenter built in onActivityCreated can deliver config, file
 * info and completion back to this screen.
 */
public class CSTTActivity extends AppBaseActivity implements SttView
{
    public static final Logger logger = Logger.getLogger(CSTTActivity.class);

    public ViewGroup bannerContainer = null;
    public ViewGroup areaAdContainer = null;
    public ViewGroup resultLayout = null;

    public Button pickFileButton = null;
    public Button optionButton = null;

    public TextView infoText = null;
    public TextView fileNameText = null;
    public TextView durationText = null;
    public TextView filePathText = null;
    public TextView sizeText = null;

    public AppCompatCheckBox checkBox = null;
    public Button startButton = null;

    /**
     * Set from the first picked path; cleared when its info cannot be read.
     */
    public File selectedFile = null;

    /**
     * Service config from the presenter; null until onMediaInfoLoaded, and while null the option
     * dialog, conversion and duration checks all refuse to proceed.
     */
    public SttConfig mediaInfo = null;
    public SttOption selectedOption = null;
    /**
     * Holds a probe only after onFileInfoLoaded accepted it, so a file over the limit never gets
     * one.
     */
    public FileInfo mediaProbe = null;

    public SttPresenter presenter = null;

    /**
     * Path from the launching intent, kept until the config arrives so that the duration check in
     * onFileInfoLoaded can run against a known limit.
     */
    public String pendingFilePath = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // Keeps the display on so the screen does not sleep while a long conversion is in
        // progress.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setContentView(LayoutRes.activityStt);
        initToolbar();
        this.setTitle(StringRes.speechToText);

        bannerContainer = (ViewGroup) getView(ResIds.adBannerLayout);
        areaAdContainer = (ViewGroup) getView(ResIds.areaAdLayout);
        resultLayout = (ViewGroup) getView(ResIds.resultLayout);

        pickFileButton = (Button) getView(ResIds.pickFileButton);
        optionButton = (Button) getView(ResIds.optionButton);

        infoText = (TextView) getView(ResIds.infoText);
        fileNameText = (TextView) getView(ResIds.fileNameText);
        durationText = (TextView) getView(ResIds.durationText);
        filePathText = (TextView) getView(ResIds.filePathText);
        sizeText = (TextView) getView(ResIds.sizeText);

        checkBox = (AppCompatCheckBox) getView(ResIds.saveAudioCheckBox);
        startButton = (Button) getView(ResIds.startButton);

        startButton.setOnClickListener(v -> runOnVersionSafeUiThread(this::startConversion));
        pickFileButton.setOnClickListener(v -> runOnVersionSafeUiThread(this::pickAudioFiles));
        optionButton.setOnClickListener(v -> runOnVersionSafeUiThread(this::showOptionDialog));

        // Created after every view is bound, because its callbacks write into those views.
        presenter = new SttPresenterImpl(this.getApp(), this);
        presenter.init();

        Intent intent = this.getIntent();
        pendingFilePath = intent.getStringExtra("KSFP");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // A config flag decides whether the complaint menu item stays after inflation.
        boolean complaint = app.getConfig().getBooleanValue("complaint_stt");

        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(MenuRes.sttMenu, menu);
        if (!complaint)
        {
            menu.removeItem(ResIds.complaintItem);
        }

        return true;
    }

    @Override
    public void onFilePickResult(boolean requestFile, String[] filePaths)
    {
        // Only the first path is used; a null or empty array leaves the current selection
        // unchanged.
        if (requestFile)
        {
            if (filePaths != null && filePaths.length > 0)
            {
                selectedFile = new File(filePaths[0]);
                presenter.loadFile(selectedFile.getAbsolutePath());
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Ads are posted 2000 ms after each resume rather than shown at once.
        bannerContainer.postDelayed(() -> {
            showBanner(bannerContainer);
            showAreaAd(areaAdContainer);
        }, 2000);
        if (app.isNotLoggedIn())
        {
            // The only button opens login and closes this screen, so a logged-out user cannot stay
            // here.
            this.alert(StringRes.loginTitle, StringRes.loginMessage, StringRes.goLogin, (dialog, which) -> {
                AccountManager.getInstance().openLoginActivity(this);
                this.finish();
            });
        }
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

    private void startConversion()
    {
        // Each check warns, highlights the control at fault and returns before any progress dialog
        // is shown, in this order: file chosen, file valid, option chosen, probe present, config
        // loaded.
        if (selectedFile == null)
        {
            this.toastWarning(StringRes.selectFileFirst);
            ViewUtils.highlight(pickFileButton);
            return;
        }

        if (FileTypes.isInvalid(selectedFile))
        {
            this.toastWarning(StringRes.fileNotExist);
            ViewUtils.highlight(fileNameText);
            return;
        }

        if (selectedOption == null)
        {
            this.toastWarning(StringRes.selectOptionFirst);
            ViewUtils.highlight(optionButton);
            return;
        }

        FileInfo probe = mediaProbe;
        if (probe == null)
        {
            this.toastError(StringRes.fileInfoError);
            ViewUtils.highlight(fileNameText);
            return;
        }

        if (mediaInfo == null)
        {
            this.toastWarning(StringRes.configLoading);
            return;
        }

        // the limit is given in minutes, the duration in seconds
        if (probe.getDuration() > mediaInfo.getMaxMinutes() * 60.0)
        {
            this.toastWarning(getString(StringRes.durationOverLimit, mediaInfo.getMaxMinutes()));
            return;
        }

        // The checkbox and option value are read now, so the callback uses what was set when the
        // job started even if the user changes them during conversion.
        boolean saveInputAudio = checkBox.isChecked();
        final Long optionValue = selectedOption.getValue();
        showProgressDialog(this.getString(StringRes.processingPercent, "0%"));
        presenter.convert(selectedFile, new ConversionCallback()
        {
            @Override
            public void onProgress(long processed, long total)
            {
                // Multiplying before dividing keeps integer precision: 512 of 2048 gives 51200 /
                // 2048 = 25%.
                String p = (processed * 100 / total) + "%";
                showProgressDialog(CSTTActivity.this.getString(StringRes.processingPercent, p));
            }

            @Override
            public void onResult(boolean success, String text, String error)
            {
                if (success)
                {
                    // Reaches the presenter through the static accessor, because this anonymous
                    // callback cannot name the field directly.
                    getPresenter(CSTTActivity.this).saveResult(text, optionValue, saveInputAudio, getString(StringRes.speechToText));
                    Analytics.getInstance().trackEvent(CSTTActivity.this.getApp(), "point_263");
                }
                else
                {
                    Analytics.getInstance().trackEvent(CSTTActivity.this.getApp(), "point_264");
                    CSTTActivity.this.alert(StringRes.tips, StringRes.convertFailed, StringRes.ok);
                    // On failure the progress dialog is closed here, after the alert is raised.
                    hideProgressDialog();
                }
            }
        });
    }

    private void updateViews()
    {
        // The info line stays empty until the config is loaded.
        String info = mediaInfo != null ? getString(StringRes.sttInfoFormat, StringUtils.format("%.1f", mediaInfo.getRatio()), mediaInfo.getMaxMinutes(), FileTypes.formatSize(mediaInfo.getFileSize())) : "";
        infoText.setText(info);

        resultLayout.setVisibility(View.GONE);
        // The file panel starts hidden and shows again only when the file is supported and both
        // the probe and the config are present.
        if (FileTypes.isSupported(selectedFile) && mediaProbe != null && mediaInfo != null)
        {
            // Minutes and cost are both rounded up: 125 s gives ceil(2.08) = 3 minutes, and with a
            // ratio of 1.5 that gives ceil(4.5) = 5.
            int duration = (int) Math.ceil(mediaProbe.getDuration() / 60.0);
            int cost = (int) Math.ceil(duration * mediaInfo.getRatio());
            fileNameText.setText(selectedFile.getName());
            durationText.setText(getString(StringRes.durationLabel) + " " + duration + " " + getString(StringRes.minuteUnit));
            filePathText.setText(getString(StringRes.fileSizeLabel) + " " + FileTypes.formatFileSize(selectedFile));
            sizeText.setText(this.getString(StringRes.costFormat, cost));
            resultLayout.setVisibility(View.VISIBLE);
        }

        SttOption op = selectedOption;
        if (op != null)
        {
            optionButton.setText(op.getLabel());
        }
        else
        {
            optionButton.setText(StringRes.selectOption);
        }
    }

    public final void showOptionDialog()
    {
        SttConfig mi = mediaInfo;
        if (mi == null)
        {
            this.toastWarning(StringRes.configLoading);
            return;
        }
        List<SttOption> list = mi.getOptions();
        // The labels are built in the same order as the options, so the index the dialog returns
        // selects the matching option.
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.size(); i++)
        {
            items.add(list.get(i).getLabel());
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(StringRes.selectOption);
        dialog.setItems(items.toArray(new String[0]), (d, i) -> {
            selectedOption = list.get(i);
            updateViews();
        });
        dialog.setNegativeButton(StringRes.cancel, null);
        dialog.create().show();
    }

    public final void pickAudioFiles()
    {
        // LinkedHashSet keeps these extensions in the order they are added; pickFiles is asked for
        // a single file.
        Set<String> suffixs = new LinkedHashSet<>();
        suffixs.add(".wav");
        suffixs.add(".mp3");
        suffixs.add(".m4a");
        suffixs.add(".flv");
        suffixs.add(".mp4");
        suffixs.add(".wma");
        suffixs.add(".3gp");
        suffixs.add(".amr");
        suffixs.add(".aac");
        suffixs.add(".ogg");
        suffixs.add(".oga");
        suffixs.add(".flac");
        pickFiles(suffixs, 1);
    }

    @Override
    public void onFilesLoaded(List<FileInfo> files)
    {
    }

    @Override
    public void onFileInfoLoaded(FileInfo fi)
    {
        if (fi == null)
        {
            selectedFile = null;
            // An unreadable file leaves no selection, and the only button closes the screen.
            alert(StringRes.tips, StringRes.fileInfoError, StringRes.exit, (d, i) -> finish());
        }
        else if (mediaInfo != null && fi.getDuration() > mediaInfo.getMaxMinutes() * 60.0)
        {
            // A file over the minute limit closes the screen from the dialog without storing its
            // probe.
            alert(getString(StringRes.warning), getString(StringRes.durationOverLimit, mediaInfo.getMaxMinutes()), getString(StringRes.ok), (d, i) -> finish());
        }
        else
        {
            mediaProbe = fi;
            // Redrawing goes through runOnSafeUiThread, since this is a presenter callback.
            runOnSafeUiThread(this::updateViews);
        }
    }

    @Override
    public void onMediaInfoLoaded(SttConfig mi)
    {
        this.mediaInfo = mi;
        if (StringUtils.isNotEmpty(pendingFilePath))
        {
            // The intent path takes the same route as a user pick, and it is cleared afterwards so
            // that a later config callback does not load it again.
            onFilePickResult(true, new String[]{pendingFilePath});
            pendingFilePath = null;
        }
        runOnSafeUiThread(this::updateViews);
    }

    @Override
    public void onListLoaded(List<RecordItem> items)
    {
    }

    @Override
    public void onConversionDone()
    {
        // The snackbar action opens the remote records only for VIP users or when recordAfterDone
        // allows it, and it closes this screen in either case.
        toastSnackAction(getContentRootView(), getString(StringRes.taskDone), getString(StringRes.viewRemoteRecords), v -> {
            if (isVip() || recordAfterDone())
            {
                startActivity(new Intent(CSTTActivity.this, CRecordsRemoteActivity.class));
            }
            CSTTActivity.this.finish();
        });
    }

    /**
     * Gives the anonymous conversion callback access to the presenter.
     */
    public static SttPresenter getPresenter(CSTTActivity activity)
    {
        return activity.presenter;
    }
}
