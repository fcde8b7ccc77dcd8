/*
 * Extends the shared account center by inserting this app's menu entries into the list the parent
 * builds. Clicks are routed by numeric id to the record, watermark, format, settings, file library
 * and about screens. The remote records and complaint entries open the login screen instead when
 * app.isConsentMissing is true.
 */
package com.garrolix.vcompress.activity;

import android.content.Intent;
import android.view.Menu;

import com.garrolix.libs.android.plugins.activity.AdComplaintActivity;
import com.garrolix.libs.android.plugins.activity.AdFileLibraryActivity;
import com.garrolix.libs.android.plugins.login.activity.UnifyAccountCenterActivity;

import java.util.List;

import unnamed.Analytics;
import unnamed.AppFileUtils;
import unnamed.ResIds;
import unnamed.AccountManager;
import unnamed.StringRes;
import unnamed.UserMenuItem;

public class CAccountCenterActivity extends UnifyAccountCenterActivity {
    @Override
    public void buildMenuItems(List list) {
        // The parent fills the list first, and the inserts at 0 and 1 push its items down. If the
        // parent supplies [A, B], the list before the appends is [local, remote, A, watermark,
        // format, library, B]. The insert at index 3 needs at least one parent item, otherwise add
        // throws IndexOutOfBoundsException.
        super.buildMenuItems(list);
        list.add(0, new UserMenuItem(100001, StringRes.records_icon, getString(StringRes.local_records), 1));
        list.add(1, new UserMenuItem(100002, StringRes.remote_records_icon, getString(StringRes.remote_records), 1));
        list.add(3, new UserMenuItem(100003, StringRes.watermark_icon, getString(StringRes.watermark_templates), 1));
        list.add(4, new UserMenuItem(100004, StringRes.format_icon, getString(StringRes.format_templates), 1));
        list.add(5, new UserMenuItem(100007, StringRes.file_library_icon, getString(StringRes.file_library), 1));
        // Settings and about are appended after every parent item.
        list.add(new UserMenuItem(100005, StringRes.settings_icon, getString(StringRes.other_settings), 1));
        list.add(new UserMenuItem(100009, StringRes.about_icon, getString(StringRes.about_us), 1));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        if (menu != null) {
            // Removes the hidden item after the parent has populated the menu.
            menu.removeItem(ResIds.hidden_menu_item);
        }
        return result;
    }

    @Override
    public void onMenuItemClick(UserMenuItem menuItem) {
        // The parent handles each item first; ids not matched below get no further action.
        super.onMenuItemClick(menuItem);
        switch (menuItem.getId()) {

            case 100001:
                startActivity(new Intent(this, CRecordActivity.class));
                break;
            case 100002:
                if (app.isConsentMissing()) {
                    AccountManager.getInstance().openLoginActivity(this);
                } else {
                    startActivity(new Intent(this, CRecordsRemoteActivity.class));
                }
                break;
            case 100003:
                startActivity(new Intent(this, CWatermarkTemplatesActivity.class));
                break;
            case 100004:
                startActivity(new Intent(this, CFormatFormatTemplateActivity.class));
                break;
            case 100005:
                startActivity(new Intent(this, COtherSettingActivity.class));
                break;
            case 100007:
                AdFileLibraryActivity.startBrowser(this, AppFileUtils.getSaveRootPath(getApp()));
                // Requests an interstitial to show when this activity resumes after the file
                // browser closes.
                showInterstitialNextResume();
                break;
            case 100008:
                if (app.isConsentMissing()) {
                    AccountManager.getInstance().openLoginActivity(this);
                } else {
                    Intent intent = new Intent(this, AdComplaintActivity.class);
                    // Passes the save root path under SAVE_PATH_ROOT to the complaint screen.
                    intent.putExtra("SAVE_PATH_ROOT", AppFileUtils.getSaveRootPath(app));
                    startActivity(intent);
                }
                break;
            case 100009:
                startActivity(new Intent(this, CAboutUsActivity.class));
                Analytics.instance().track(this, "about_us");
                break;
        }
    }
}
