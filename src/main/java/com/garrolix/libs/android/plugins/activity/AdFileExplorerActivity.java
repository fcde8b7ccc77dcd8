package com.garrolix.libs.android.plugins.activity;

import com.garrolix.libs.android.common.imagepicker.activity.FileExplorerActivity;

import lib.common.android.framework.plugins.account.AccountManager;
import lib.common.android.framework.plugins.ads.AdManager;
import lib.common.android.framework.plugins.stats.StatsManager;

public class AdFileExplorerActivity extends FileExplorerActivity
{
    @Override
    protected void onPause()
    {
        // Stats pause is recorded before the base class pauses; onResume below records it after
        // the base class resumes.
        StatsManager.getInstance().onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        StatsManager.getInstance().onResume(this);
        // VIP accounts never get the ad; others get it on every resume.
        if (!AccountManager.isVip(getApp()))
        {
            AdManager.getInstance().showAd(this, adView);
        }
    }
}
