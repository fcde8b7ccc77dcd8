/*
 * Shows the recommended apps as a plain text list of their names, and tapping a row opens that
 * app's url. names and apps are filled in the same loop, so a row's position indexes apps
 * directly.
 */
package com.garrolix.libs.android.plugins.ad.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garrolix.libs.android.plugins.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.LayoutIds;
import unnamed.R2;
import unnamed.RecommendApp;
import unnamed.ViewIds;

/**
 * Lists the apps the config recommends (recommend_apps); a tap opens the app's link.
 */
public class AppRecommendActivity extends BaseActivity {

    public ListView listView = null;
    public List<RecommendApp> apps = new ArrayList<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(LayoutIds.activity_app_recommend);
        initToolbar();
        setTitle(R2.appRecommend);

        listView = getView(ViewIds.list_view);
        // With no recommended apps the list is empty, and the empty view is shown instead.
        listView.setEmptyView(getView(ViewIds.empty_view));
        List<String> names = new ArrayList<>();
        if (getApp().getRecommendApps() != null) {
            for (Object o : getApp().getRecommendApps()) {
                // Entries come untyped and are cast, so each one must be a RecommendApp.
                RecommendApp app = (RecommendApp) o;
                apps.add(app);
                names.add(app.name);
            }
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> AppUtils.openUrl(this, apps.get(position).url));
    }
}
