/*
 * Adds analytics pause and resume tracking to the inherited file explorer screen, and shows a
 * banner in rootLayout on each resume unless the account is ad-free.
 */
package com.garrolix.libs.android.plugins.activity;

import com.garrolix.libs.android.common.imagepicker.activity.FileExplorerActivity;

import unnamed.AccountManager;
import unnamed.AdManager;
import unnamed.Analytics;

public class AdFileExplorerActivity extends FileExplorerActivity
{
    @Override
    public void onPause()
    {
        // Analytics is told before the base pause runs and after the base resume runs.
        Analytics.getInstance().onPause(this);
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Analytics.getInstance().onResume(this);
        if (!AccountManager.isAdFree(getApp()))
        {
            AdManager.getInstance().showBanner(this, rootLayout);
        }
    }
}
