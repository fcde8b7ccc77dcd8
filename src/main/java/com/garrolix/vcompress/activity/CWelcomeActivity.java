package com.garrolix.vcompress.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import unnamed.AppBaseActivity;
import unnamed.IWelcomeView;
import unnamed.LayoutRes;
import unnamed.R2;
import unnamed.WelcomePresenter;

/**
 * Launcher: loads the start-up config, signs in with the stored account, then opens the main
 * screen. Every other screen comes back here until the config is loaded.
 */
public class CWelcomeActivity extends AppBaseActivity implements IWelcomeView {
    public WelcomePresenter presenter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(LayoutRes.activity_welcome);
        getApp().initialize();
        presenter = new WelcomePresenter(getApp(), this);
        presenter.reportActivityName();
        presenter.fetchConfig(getApp().getChannelId());
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onVersionAhead() {
        presenter.checkAutoLogin();
    }

    @Override
    public void showUpgrade(String tips, String apkUrl) {
        alert(getString(R2.new_version), tips, getString(R2.update_now), (dialog, which) -> downloadApp(apkUrl),
                getString(R2.later), (dialog, which) -> presenter.checkAutoLogin());
    }

    @Override
    public void onStartupFinished() {
        startActivity(new Intent(this, CMainActivity.class));
        finish();
    }
}
