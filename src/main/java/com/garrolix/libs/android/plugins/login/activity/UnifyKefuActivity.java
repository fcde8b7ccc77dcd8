/*
 * Offers contact routes and a delayed banner ad. The main button picks one route from app extras
 * and the Yyb channel test: openCorpWechatKefu, openWechatKefu, or, when the "xgm_kefu_ad" extra
 * exists, loadData after an optional notification-permission prompt. The second button opens a
 * list dialog built from the same extras, with string-resource defaults for empty values. onResume
 * schedules the banner and onPause cancels it through one shared Runnable. Several routes call
 * showInterstitialNextResume when they hand the user off elsewhere.
 */
package com.garrolix.libs.android.plugins.login.activity;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;

import com.garrolix.libs.android.plugins.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.AccountManager;
import unnamed.AppUtils;
import unnamed.BaseApp;
import unnamed.ClipboardUtils;
import unnamed.CustomerServiceCallback;
import unnamed.PermissionRequester;
import unnamed.PrefsCache;
import unnamed.R2;
import unnamed.RId;
import unnamed.RLayout;
import unnamed.StringUtils;

public class UnifyKefuActivity extends BaseActivity {

    public Button kefuButton = null;
    public ImageButton contactMenuButton = null;
    public ViewGroup bannerContainer = null;
    /**
     * Kept as a single instance because removeCallbacks only cancels the same Runnable object that
     * postDelayed received.
     */
    private final Runnable showBannerTask = this::showBannerAd;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(RLayout.activity_unify_kefu);

        initToolbar();
        setTitle(R2.kefu_title);

        kefuButton = getView(RId.bt_kf);
        bannerContainer = getView(RId.ll_container);
        contactMenuButton = getView(RId.ib_fix);

        kefuButton.setOnClickListener(this::onKefuClick);
        contactMenuButton.setOnClickListener(this::showContactMenu);
    }

    public final void onKefuClick(View v) {
        // bHasWx is true on the Yyb channel or source, and it decides which contact route is
        // allowed.
        boolean bHasWx = AppUtils.isYybChannel() || AppUtils.isYybSource(getApp());
        // The branches are checked in order. The corp route needs bHasWx false plus both corp
        // keys, and the URL route needs bHasWx true plus its key. If none matches, including a
        // missing "xgm_kefu_ad", the click does nothing.
        if (!bHasWx && getApp().getExtras().containsKey("wx_corp_id") && getApp().getExtras().containsKey("wx_corp_kefu_url")) {
            openCorpWechatKefu();
        } else if (bHasWx && getApp().getExtras().containsKey("yyb_wx_kefu_url")) {
            openWechatKefu();
        } else if (getApp().getExtras().containsKey("xgm_kefu_ad")) {
            Runnable callback = this::loadData;
            // loadData runs at once if an earlier refusal was stored, if the device is below API
            // 33 (TIRAMISU), or if notPermission returns false for POST_NOTIFICATIONS.
            if (PrefsCache.getInstance(getApp()).getBoolean("NOTIFICATION_PERMISSION_DENY", Boolean.FALSE)
                    || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                    || !notPermission("android.permission.POST_NOTIFICATIONS")) {
                callback.run();
            } else {
                String title = getString(R2.notification_permission_title);
                String des = getString(R2.notification_permission_message, getString(R2.notification_permission_name), getString(R2.notification_permission_usage));
                String agree = getString(R2.allow);
                String reject = getString(R2.cancel);
                // Allow only asks for the permission, with request code 2001. Cancel stores the
                // refusal and then runs loadData, so later clicks skip this dialog.
                alert(title, des, agree, this::onRequestPermissionClick, reject, (d, w) -> onPermissionDenied(callback, d, w));
            }
        }
    }

    public final void loadData() {
        showProgressDialog();
        getApp().loadKefuConfig((success, errorCode) -> {
            // The error code arrives untyped and is cast to Integer for onLoadComplete.
            onLoadComplete(success, (Integer) errorCode);
        });

    }

    public final void onLoadComplete(boolean success, Integer errorCode) {
        // Neither argument is read, so success and failure both schedule the interstitial and hide
        // the progress dialog.
        showInterstitialNextResume();
        hideProgressDialog();
    }

    public final void onPermissionDenied(Runnable callback, DialogInterface d, int w) {
        PrefsCache.getInstance(getApp()).put("NOTIFICATION_PERMISSION_DENY", Boolean.TRUE);
        callback.run();
    }

    public final void onRequestPermissionClick(DialogInterface dialog, int which) {
        PermissionRequester.requestPermissions(this, new String[]{"android.permission.POST_NOTIFICATIONS"}, 2001);
    }

    public final void openWechatKefu() {
        AppUtils.openUrl(this, getApp().getExtras().getString("yyb_wx_kefu_url"));
    }

    public final void showContactMenu(View v) {
        // 创建菜单项   
        BaseApp app = BaseApp.getInstance();
        List<Runnable> list = new ArrayList<>();   // 存储菜单对应的动作
        List<String> names = new ArrayList<>();   // 菜单名称

        // An empty or missing extra falls back to the string resource; the same fallback is
        // repeated for QQ and email.
        String wxId = app.getExtras().getString("kefu_wx_id");
        if (StringUtils.isEmpty(wxId)) {
            wxId = getString(R2.default_kefu_wx_id);
        }
        String qqId = app.getExtras().getString("kefu_qq_id");
        if (StringUtils.isEmpty(qqId)) {
            qqId = getString(R2.default_kefu_qq_id);
        }
        String email = app.getExtras().getString("kefu_email");
        if (StringUtils.isEmpty(email)) {
            email = getString(R2.default_kefu_email);
        }
        String wxName = getString(R2.kefu_wx_item, wxId);
        String qqName = getString(R2.kefu_qq_item, qqId);
        String emailName = getString(R2.kefu_email_item, email);

        // Uses the same channel test and keys as onKefuClick, so the menu's first entry matches
        // the route the main button would take.
        boolean bHasWx = AppUtils.isYybChannel() || AppUtils.isYybSource(getApp());
        if (!bHasWx && app.getExtras().containsKey("wx_corp_id") && app.getExtras().containsKey("wx_corp_kefu_url")) {
            names.add(wxName);
            list.add(this::openCorpWechatKefu);
        } else if (bHasWx && getApp().getExtras().containsKey("yyb_wx_kefu_url")) {
            names.add(wxName);
            list.add(this::openWechatKefu);
        }

        // The QQ entry appears only when the app is not overseas and not on the Yyb channel.
        if (!app.isOverseas() && !bHasWx) {
            names.add(qqName);
            list.add(this::openQqChat);
        }

        names.add(emailName);
        list.add(this::sendKefuEmail);

        // names and list grow in step, so the dialog's index selects the matching action. Overseas
        // on Yyb with no URL key gives [email, close], and choosing 0 runs sendKefuEmail. The
        // empty Close action keeps that pairing.
        names.add(getString(R2.close));
        list.add(() -> {

        });

        new AlertDialog.Builder(this)
                .setItems(names.toArray(new String[0]), (dialog, which) -> {
                    list.get(which).run();
                }).create().show();
    }

    public final void openCorpWechatKefu() {
        String corpId = getApp().getExtras().getString("wx_corp_id");
        String corpKefuUrl = getApp().getExtras().getString("wx_corp_kefu_url");

        // Both values must be non-empty; otherwise nothing happens and no interstitial is
        // scheduled.
        if (StringUtils.allNotEmpty(new String[]{corpId, corpKefuUrl})) {
            AccountManager.getInstance().loginWithWechat(this, corpId, corpKefuUrl, new CustomerServiceCallback() {
                @Override
                public void onResult(int accountType, Map accountData) {
                }

                @Override
                public void onError(int accountType, int errorCode, String message) {
                    // An error falls back to opening the corp URL directly, posted to the UI
                    // thread. onResult takes no action.
                    runOnSafeUiThread(() -> {
                        openUrl(corpKefuUrl);
                    });
                }

                private void openUrl(String url) {
                    AppUtils.openUrl(UnifyKefuActivity.this, url);
                }
            });
            // Scheduled as soon as the request is handed off, before any result arrives.
            showInterstitialNextResume();
        }
    }

    public final void openQqChat() {
        String qq = app.getExtras().getString("kefu_qq_id");
        if (StringUtils.isEmpty(qq)) {
            qq = getString(R2.default_kefu_qq_id);
        }
        chatWithQq(qq);
        showInterstitialNextResume();
    }

    public final void sendKefuEmail() {
        String accountId = "";
        if (app.getUserProfile() != null) {
            accountId = app.getUserProfile().getAccountId().toString();
        }
        String email = app.getExtras().getString("kefu_email");
        if (StringUtils.isEmpty(email)) {
            email = getString(R2.default_kefu_email);
        }
        // On the Yyb channel the address is copied to the clipboard and shown in a toast instead
        // of composing an email.
        if (AppUtils.isYybChannel()) {
            ClipboardUtils.copy(getApplicationContext(), email);
            toastSuccess(email + "\r\n" + getString(R2.copied_to_clipboard));
        } else {
            String orderIds = "";
            // The template's "[accountId]" becomes the signed-in id, or empty when no profile
            // exists, and "[orderId]" becomes the empty orderIds.
            sendEmail(email, "", getString(R2.kefu_email_content).replace("[accountId]", accountId).replace("[orderId]", orderIds));
            showInterstitialNextResume();
        }
    }

    private void showBannerAd() {
        showBanner(bannerContainer);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 加载Banner广告
        bannerContainer.postDelayed(showBannerTask, 2000);
    }

    @Override
    public void onPause() {
        // Removed before super.onPause so a pending banner task cannot run after the screen
        // leaves.
        bannerContainer.removeCallbacks(showBannerTask);
        super.onPause();
    }
}
