/*
 * Screen that shows the app version and footer text, with rows that open the terms and privacy
 * pages in a web view activity. Each row click records two analytics events around the launch, and
 * tapping the footer text opens a fixed web address.
 */
package com.garrolix.vcompress.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrolix.libs.android.plugins.activity.AdWebViewActivity;

import unnamed.Analytics;
import unnamed.AppBaseActivity;
import unnamed.AppUtils;
import unnamed.LayoutRes;
import unnamed.ResIds;
import unnamed.StringRes;

public class CAboutUsActivity extends AppBaseActivity {
    public ViewGroup container;
    public View termsRow = null;
    public View privacyRow = null;
    public TextView versionText;
    public TextView icpText = null;

    private void onPrivacyClick(View view) {
        Analytics.instance().track(this, "point_159");
        AdWebViewActivity.start(this, getApp().getPrivacyUrl(), getString(StringRes.privacy_policy));
        Analytics.instance().track(this, "btn_privacy");
    }

    private void onTermsClick(View view) {
        Analytics.instance().track(this, "point_160");
        AdWebViewActivity.start(this, getApp().getTermsUrl(), getString(StringRes.terms_of_service));
        Analytics.instance().track(this, "btn_terms");
    }

    public final void onIcpClick(View view) {
        AppUtils.openUrl(this, "https://beian.miit.gov.cn");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        {
            // The layout must be set before the getView lookups below, which would otherwise find
            // no views.
            setContentView(LayoutRes.activity_about_us);
        }

        initToolbar();
        setTitle(StringRes.about_us);

        container = (ViewGroup) getView(ResIds.container);
        termsRow = getView(ResIds.terms_row);
        privacyRow = getView(ResIds.privacy_row);
        versionText = (TextView) getView(ResIds.version_text);
        icpText = (TextView) getView(ResIds.icp_text);
        // Prefixes the version name with v, so a version name of 2.1 shows as v2.1.
        versionText.setText("v" + AppUtils.getVersionName(this));
        // getFooterText reads a string resource from the application.
        icpText.setText(getApp().getFooterText());

        termsRow.setOnClickListener(this::onTermsClick);
        privacyRow.setOnClickListener(this::onPrivacyClick);
        icpText.setOnClickListener(this::onIcpClick);
        // ORs in the underline flag so the footer text keeps its existing paint flags.
        icpText.setPaintFlags(icpText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
