/*
 * Adds analytics and ads to the album picker. Each resume reports to analytics and, unless the
 * account is ad-free, shows a banner in the root layout; pause reports to analytics before the
 * base pause runs.
 */
package com.garrolix.libs.android.plugins.activity;

import com.garrolix.libs.android.common.imagepicker.activity.AlbumPickerActivity;

import unnamed.AccountManager;
import unnamed.AdManager;
import unnamed.Analytics;

public class AdAlbumPickerActivity extends AlbumPickerActivity {

    @Override
    public void onPause() {
        Analytics.getInstance().onPause(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance().onResume(this);

        if (!AccountManager.isAdFree(getApp())) {
            AdManager.getInstance().showBanner(this, rootLayout);
        }
    }
}
