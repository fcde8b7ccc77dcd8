/*
 * Abstract activity base that forwards each lifecycle callback to the ad and analytics singletons,
 * then gates actions behind network state, VIP status and account points read from the
 * application's remote extras. onCreate is final: it builds the loading dialog and registers the
 * activity, and only then calls the subclass's onActivityCreated. A connectivity receiver lives
 * from onResume to onPause and raises a retry alert while neither mobile nor Wi-Fi is connected.
 * Point checks either read the cached profile or go through AccountManager, and they continue on
 * the UI thread via runOnSafeUiThread. Update flows pick a download directory, fetch a package
 * file with progress shown in the loading dialog, then open it and finish the activity.
 */
package com.garrolix.libs.android.plugins.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.garrolix.libs.android.plugins.pay.activity.UnifyPayVipActivity;
import com.garrolix.libs.java.listeners.OnLoadDataCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.Analytics;
import unnamed.AdManager;
import unnamed.ActivityHost;
import unnamed.ActivityStack;
import unnamed.UserProfile;
import unnamed.BaseApp;
import unnamed.AppUtils;
import unnamed.DownloadCallback;
import unnamed.FileUtils;
import unnamed.HashUtil;
import unnamed.HttpClient;
import unnamed.LoadingDialog;
import unnamed.PermissionRequester;
import unnamed.R2;
import unnamed.ReceiverUtils;
import unnamed.AccountManager;
import unnamed.StringUtils;
import unnamed.TicketCallback;
import unnamed.CryptoUtils;
import unnamed.UiTasks;
import unnamed.UserAgentUtils;

public abstract class BaseActivity extends unnamed.BaseActivity implements ActivityHost {

    protected BaseApp app = null;

    /**
     * A null intent or null action is handled like a connectivity change, so alertNetworkClosed
     * runs in both cases; the switch ignores every other action.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                onConnectivityChange(BaseActivity.this);
                return;
            }

            String action = intent.getAction();
            switch (action) {
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    onConnectivityChange(BaseActivity.this);
                    break;
            }
        }
    };

    /**
     * Created in onCreate and nulled in onDestroy; the progress-dialog helpers and the download
     * progress all share this single instance.
     */
    private LoadingDialog adLoadingDialog = null;
    /**
     * One-shot flag: showInterstitialNextResume sets it, and the next onResume shows a forced
     * interstitial and clears it.
     */
    private boolean interstitialWhenResume = false;

    /**
     * Static entry so the anonymous receiver can route to the owning activity's alert.
     */
    public static void onConnectivityChange(BaseActivity activity) {
        activity.alertNetworkClosed();
    }

    public abstract void onActivityCreated(Bundle savedInstanceState);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the Application object to be a BaseApp; any other class fails here
        // with ClassCastException.
        this.app = (BaseApp) getApplication();

        this.adLoadingDialog = new LoadingDialog(this);
        AdManager.getInstance().onCreate(this);
        AdManager.getInstance().bindActivity(this);
        Analytics.getInstance().onCreate(this);
        ActivityStack.getInstance().add(this);

        onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        AdManager.getInstance().onResume(this);
        // Binding again on every resume points the ad manager back at this activity after another
        // activity was in front.
        AdManager.getInstance().bindActivity(this);
        Analytics.getInstance().onResume(this);
        // Registered here and unregistered in onPause, so network alerts only appear while the
        // activity is in the foreground.
        registerConnectivityReceiver();
        // The flag is cleared after showing, so one showInterstitialNextResume request yields at
        // most one forced interstitial.
        if (interstitialWhenResume) {
            showInterstitial(true, true);
            interstitialWhenResume = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AdManager.getInstance().onPause(this);
        Analytics.getInstance().onPause(this);
        unregisterConnectivityReceiver();
    }

    @Override
    public void onStart() {
        super.onStart();
        AdManager.getInstance().onStart(this);
        Analytics.getInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        AdManager.getInstance().onStop(this);
        Analytics.getInstance().onStop(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdManager.getInstance().onDestroy(this);
        Analytics.getInstance().onDestroy(this);
        // Dismissing before dropping the reference keeps the dialog window from staying attached
        // to the destroyed activity.
        if (adLoadingDialog != null && adLoadingDialog.isShowing()) {
            adLoadingDialog.dismiss();
        }
        adLoadingDialog = null;
    }

    public BaseApp getApp() {
        return app;
    }

    /**
     * The retry button calls this method again, so the alert keeps returning until a network is
     * connected; when one is connected, nothing is shown and no event is logged.
     */
    public final void alertNetworkClosed() {
        if (notNetwork()) {
            Analytics.getInstance().onEvent(this, "network_close");
            alert(R2.tips, R2.network_unavailable, R2.retry, (dialog, which) -> alertNetworkClosed());
        }
    }

    @Override
    public void hideProgressDialog() {
        super.hideProgressDialog();
        if (adLoadingDialog != null) {
            // The dismiss is posted to the UI thread, so this override may be called from any
            // thread.
            runOnSafeUiThread(() -> dismissLoadingDialog());
        }
    }

    /**
     * VIP users skip the ad unless force is true; for example showInterstitial(false, false) from
     * a VIP returns at once. The banner, flow, carousel and area methods below follow the same
     * rule.
     */
    public void showInterstitial(boolean force, boolean now) {
        if (!force && isVip()) {
            return;
        }

        runOnSafeUiThread(() -> showInterstitialNow(now));
    }

    public final void showInterstitialNow(boolean now) {
        AdManager.getInstance().showInterstitial(this, now);
    }

    public void showBanner(ViewGroup rl, boolean force) {
        if (!force && isVip()) {
            return;
        }

        runOnSafeUiThread(() -> showBannerNow(rl));
    }

    public final void showBannerNow(ViewGroup rl) {
        AdManager.getInstance().showBanner(this, rl);
    }

    public void showFlowAd(ViewGroup rl, boolean force) {
        if (!force && isVip()) {
            return;
        }

        runOnSafeUiThread(() -> showFlowAdNow(rl));
    }

    public final void showFlowAdNow(ViewGroup rl) {
        AdManager.getInstance().showFlowAd(this, rl);
    }

    public void showCarouselAd(ViewGroup rl, boolean force) {
        if (!force && isVip()) {
            return;
        }

        runOnSafeUiThread(() -> showCarouselAdNow(rl));
    }

    public final void showCarouselAdNow(ViewGroup rl) {
        AdManager.getInstance().showCarouselAd(this, rl);
    }

    public void showAreaAd(ViewGroup rl, boolean force) {
        if (!force && isVip()) {
            return;
        }

        runOnSafeUiThread(() -> showAreaAdNow(rl));
    }

    public final void showAreaAdNow(ViewGroup rl) {
        AdManager.getInstance().showAreaAd(this, rl);
    }

    /**
     * Builds a chat view URI from the given number; returns false when startActivity throws, for
     * example ActivityNotFoundException when no installed app handles the scheme.
     */
    public boolean chatWithQq(String qqNo) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqNo;
        intent.setData(Uri.parse(url));
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean joinQQGroup(String qqGroupKey) {
        Intent intent = new Intent();
        // The fallback web address stays percent-encoded so it nests as one query value, with the
        // group key appended after its final encoded parameter.
        String web_url = "http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D";
        String url = "mqqopensdkapi://bizAgent/qm/qr?url=" + web_url + qqGroupKey;
        intent.setData(Uri.parse(url));
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void sendEmail(String email, String title, String content) {
        boolean result = AppUtils.sendEmail(this, email, title, content);
        if (!result) {
            toast(R2.send_email_failed);
        }
    }

    /**
     * True only when remote config is enabled, extras exist and the key holds true;
     * getBooleanValue returns false for a missing key.
     */
    public boolean featureNeedVip(String key) {
        JSONObject extras = getApp().getExtras();
        if (getApp().isRemoteEnabled()) {
            if (extras != null) {
                return extras.getBooleanValue(key);
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * A feature not marked as VIP-only is always allowed; otherwise access follows isVip.
     */
    public boolean hasFeatureAuth(String key) {
        if (!featureNeedVip(key)) {
            return true;
        } else {
            return isVip();
        }
    }

    /**
     * A missing profile counts as not VIP.
     */
    public boolean isVip() {
        UserProfile consent = getApp().getConsent();
        return consent != null && consent.isVip();
    }

    public void alertNeedScore() {
        alertNeedScore(null, false);
    }

    public void alertNeedScore(String featureName) {
        // A key absent from the extras yields null, which falls back to the generic message below.
        Integer needScore = app.getExtras().getInteger(featureName);
        alertNeedScore(needScore, false);
    }

    public void alertNeedScore(Integer score) {
        alertNeedScore(score, false);
    }

    /**
     * Message choice: score null gives the generic text; score 50 with isVipForce false gives
     * feature_need_score with 50; score 50 with isVipForce true gives the force variant with 50.
     */
    public void alertNeedScore(Integer score, boolean isVipForce) {
        String title = getString(R2.score_not_enough);
        String msg = getString(R2.score_not_enough_message);
        if (score != null) {
            msg = getString(R2.feature_need_score, score);
            if (isVipForce) {
                msg = getString(R2.feature_need_score_force, score);
            }
        }

        alert(title, msg, getString(R2.get_points), (dialog, which) -> {
            toGetMorePoints();
        }, getString(R2.go_back));
    }

    public void alertNeedLogin() {
        alert(R2.login_required, R2.please_login_first, R2.go_login, (dialog, which) -> {
            AccountManager.getInstance().openLoginActivity(this);
        }, R2.cancel);
    }

    public void alertNeedVip() {
        alert(R2.tips, R2.feature_need_vip, R2.upgrade_vip, (dialog, which) -> {
            startActivity(new Intent(this, UnifyPayVipActivity.class));
        }, R2.cancel);
    }

    @Override
    public void showErrorDialogAndExit(int msgId) {
        showErrorDialogAndExit(getString(msgId));
    }

    @Override
    public void showErrorDialogAndExit(String msg) {
        // The only button exits through PermissionRequester.exit.
        alert(getString(R2.tips), msg, getString(R2.exit_app), (dialog, which) -> {
            PermissionRequester.exit(this);
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionSuccess() {

    }

    @Override
    public void showProgressDialog(String msg) {
        runOnSafeUiThread(() -> showLoadingDialog(msg));
    }

    public final void dismissLoadingDialog() {
        if (adLoadingDialog != null) {
            adLoadingDialog.dismiss();
        }
    }

    /**
     * Must run on the UI thread and after onCreate, since the dialog instance is created there and
     * nulled in onDestroy.
     */
    public final void showLoadingDialog(String msg) {
        adLoadingDialog.setMessage(msg);
        adLoadingDialog.show();
    }

    /**
     * With remote config disabled the runnable runs with no point check at all.
     */
    public void runOnScoreEnoughUiThread(Integer score, Runnable runnable) {
        if (!getApp().isRemoteEnabled()) {
            runOnSafeUiThread(runnable);
            return;
        }

        runOnScoreEnoughForceUiThread(score, runnable);
    }

    /**
     * Only a positive requirement triggers a check, and it uses freshly fetched account info, not
     * the cached profile. Example: need 20 and server score 15 shows the shortfall alert; score 20
     * runs the runnable; a null score counts as too low; a failed fetch only toasts.
     */
    public void runOnScoreEnoughForceUiThread(Integer featureNeedScore, Runnable runnable) {
        if (featureNeedScore != null && featureNeedScore > 0) {
            if (app.isConsentMissing()) {
                toastError(R2.please_login_first);
                AccountManager.getInstance().openLoginActivity(this);
                return;
            }

            AccountManager.getInstance().fetchAccountInfo(getApp(), (success, info) -> {
                if (success && info != null) {
                    if (info.getScore() == null || info.getScore() < featureNeedScore) {
                        String title = getString(R2.score_not_enough);
                        String msg = getString(R2.feature_need_score_force, featureNeedScore);
                        String btnUpgrade = getString(R2.get_points);
                        String btnReturn = getString(R2.go_back);
                        alert(title, msg, btnUpgrade, (dialog, which) -> {
                            toGetMorePoints();
                        }, btnReturn);
                    } else {
                        runOnSafeUiThread(runnable);
                    }
                } else {
                    toastError(R2.load_account_failed);
                }
            });
        } else {
            runOnSafeUiThread(runnable);
        }
    }

    /**
     * The callback runs on whatever thread fetchTicket answers on; runOnTicketUiThread is the
     * variant that moves delivery to the UI thread.
     */
    public void runOnTicketNoUiThread(TicketCallback callback) {
        if (getApp().isConsentMissing()) {
            hideProgressDialog();
            alertNeedLogin();
            return;
        }

        AccountManager.getInstance().fetchTicket(getApp(), (ticket) -> {
            if (callback != null) {
                callback.onTicket(ticket);
            }
        });
    }

    public void runOnTicketUiThread(TicketCallback callback) {
        if (getApp().isConsentMissing()) {
            hideProgressDialog();
            alertNeedLogin();
            return;
        }

        AccountManager.getInstance().fetchTicket(getApp(), (ticket) -> notifyTicket(callback, ticket));
    }

    /**
     * Delivery passes through checkVersionUpdate and then the network check, so the callback does
     * not run while the update alert is shown instead, or until the network check passes.
     */
    public final void notifyTicket(TicketCallback callback, String ticket) {
        runOnVersionSafeUiThread(() -> {
            if (callback != null) {
                callback.onTicket(ticket);
            }
        });
    }

    /**
     * Retry goes back through the UI thread and re-checks, so the runnable runs only once a
     * network is connected.
     */
    public final void runIfNetworkAvailable(Runnable runnable) {
        if (notNetwork()) {
            alert(R2.tips, R2.network_unavailable, R2.retry, (dialog, which) -> runOnNetworkSafeUiThread(runnable));
        } else {
            runnable.run();
        }
    }

    public void runOnNetworkSafeUiThread(Runnable runnable) {
        runOnSafeUiThread(() -> runIfNetworkAvailable(runnable));
    }

    public void runOnVersionSafeUiThread(Runnable runnable) {
        runOnSafeUiThread(() -> checkVersionUpdate(runnable));
    }

    /**
     * When app.isAdShown() is true the update alert is shown and the runnable is not run;
     * otherwise it continues to the network check.
     */
    public final void checkVersionUpdate(Runnable runnable) {
        if (app.isAdShown()) {
            alert(R2.new_version, R2.new_version_message, R2.update_now, (dialog, which) -> {
                downloadApp(getApp().getApkUrl());
            }, R2.later);
        } else {
            runOnNetworkSafeUiThread(runnable);
        }
    }

    /**
     * Only the mobile and Wi-Fi types are queried, so a connection of any other transport counts
     * as no network.
     */
    public boolean notNetwork() {
        ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info1 = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo info2 = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return !(((info1 != null) && info1.isConnected()) || ((info2 != null) && info2.isConnected()));
    }

    /**
     * The (DialogInterface, int) signature lets this and the next handlers be passed as method
     * references for the options dialog.
     */
    public final void startVipPay(DialogInterface dlg, int whichButton) {
        startActivity(new Intent(this, UnifyPayVipActivity.class));
    }

    public final void claimRewardScore(DialogInterface dlg, int whichButton) {
        showProgressDialog(R2.loading);
        // The progress dialog stays up until DeductCallback hides it on failure or when the ad
        // closes.
        AdManager.getInstance().showRewardAd(this, new DeductCallback(this));
    }

    public final void handleAccountClick(UserProfile info, DialogInterface dlg, int whichButton) {
        if (!info.isSignIned()) {
            onAccountCenter();
        } else {
            toastInfo(R2.already_signed_in);
        }
    }

    public final void onRedeemClicked(DialogInterface dlg, int whichButton) {
        onAccountCenter();
    }

    /**
     * Throws unless a subclass overrides it; the sign-in and redeem options both reach it.
     */
    public void onAccountCenter() {
        throw new RuntimeException("onAccountCenter not implement");
    }

    /**
     * Builds two parallel lists in which title i matches listener i, and each entry is added only
     * if its condition holds. Example: remote enabled, reward ads disabled, redeem enabled gives
     * buy VIP, sign-in, redeem, cancel at indices 0 to 3.
     */
    public void toGetMorePoints() {
        UserProfile consent = getApp().getConsent();
        if (consent == null) {
            alertNeedLogin();
            return;
        }

        List<String> titles = new ArrayList<>();
        List<DialogInterface.OnClickListener> onClickListeners = new ArrayList<>();

        if (app.isRemoteEnabled()) {
            titles.add(getString(R2.buy_vip));
            onClickListeners.add(this::startVipPay);
        }

        if (app.isRemoteEnabled() && app.getExtras().getBooleanValue("reward_ad_score_enable") && AdManager.getInstance().canShowReward(getApp())) {
            titles.add(getString(R2.watch_ad_for_points, "" + consent.getRewardAdScore()));
            onClickListeners.add(this::claimRewardScore);
        }

        titles.add(getString(R2.sign_in_for_points, "" + consent.getSignScore()));
        onClickListeners.add((dlg, w) -> handleAccountClick(consent, dlg, w));

        if (app.getExtras().getBooleanValue("redeem_enable")) {
            titles.add(getString(R2.redeem_code));
            onClickListeners.add(this::onRedeemClicked);
        }

        // Cancel gets an empty listener so both lists stay the same length for index lookup.
        titles.add(getString(R2.cancel));
        onClickListeners.add((dlg, w) -> {

        });

        // do show
        runOnSafeUiThread(() -> showOptionsDialog(titles, onClickListeners));
    }

    public final void showOptionsDialog(List<String> titles, List<DialogInterface.OnClickListener> onClickListeners) {
        String[] titleArrays = titles.toArray(new String[0]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R2.get_more_points);
        // The clicked index selects the listener, which relies on the two lists having equal size.
        builder.setItems(titleArrays, (dlg, which) ->
                onClickListeners.get(which).onClick(dlg, which));
        builder.create().show();
    }

    /**
     * Three routes: an empty URL opens the app market; a URL starting with the fixed short-link
     * prefix (case and surrounding spaces ignored) is opened as a link; any other URL is
     * downloaded into the directory runOnWriteApkPermission picks.
     */
    public void downloadApp(String feedbackUrl) {
        if (StringUtils.isEmpty(feedbackUrl)) {
            runOnSafeUiThread(() -> openAppPage());
        } else if (feedbackUrl.toLowerCase().trim().startsWith("https://api.app.example/s/") ||
                feedbackUrl.toLowerCase().trim().startsWith("http://api.app.example/s/")) {
            AppUtils.openUrl(this, feedbackUrl);
        } else {
            runOnWriteApkPermission((success, data) -> {
                File dir = (File) data;
                onApkDownloaded(feedbackUrl, success, dir);
            });
        }
    }

    public final void openAppPage() {
        AppUtils.openAppMarket(this);
    }

    public final void onApkDownloaded(String feedbackUrl, boolean success, File dir) {
        downloadApkFile(dir, feedbackUrl);
    }

    public final void downloadApkFile(File dir, String url) {
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // The dialog opened here is replaced by percentage updates and closed by the failure or
        // success handlers.
        showProgressDialog();

        String suffix = CryptoUtils.decode("LmFwaw==");
        // The file name is the URL's hash plus the decoded suffix, so the same URL maps to the
        // same name each time.
        File saveFile = new File(dir.getAbsolutePath() + '/' + HashUtil.hash(url) + suffix);

        // An existing file is deleted so its name can be reused; if it cannot be deleted, numbered
        // names are tried. Example: the plain name and hash_00 are both undeletable and hash_01 is
        // free, so the download goes to hash_01.
        for (int i = 0; i < 100; i++) {
            if (saveFile.exists()) {
                try {
                    if (saveFile.delete()) {
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!saveFile.exists()) {
                break;
            }
            saveFile = new File(StringUtils.format("%s/%s_%02d%s", dir.getAbsolutePath(), HashUtil.hash(url), i, suffix));
        }

        if (!saveFile.getParentFile().exists()) {
            saveFile.getParentFile().mkdirs();
        }

        HashMap<String, String> headers = new HashMap<>();
        headers.put("User-Agent", UserAgentUtils.getUserAgent());

        HttpClient.download(url, headers, saveFile, true, false, new DownloadCallback() {
            @Override
            public void onStart(long totalDownloadSize) {

            }

            @Override
            public void onProgress(long completeDownloadSize, long totalDownloadSize) {
                runOnSafeUiThread(() -> updateProgress(completeDownloadSize, totalDownloadSize));
            }

            private void updateProgress(long currentDownloadSize, long totalDownloadSize) {
                // Multiplies before dividing to keep whole percentages, e.g. 3,500,000 of
                // 10,000,000 bytes gives 35; a total of zero or less shows 0%.
                long percent = totalDownloadSize > 0 ? currentDownloadSize * 100l / totalDownloadSize : 0;
                showProgressDialog(percent + "%");
            }

            @Override
            public void onFailed(int code, String msg, Object writeFile) {
                // A failure toasts the message, then hides progress and opens the URL externally
                // as a fallback.
                handleError(code, msg, (File) writeFile);
            }

            private void showDownloadError(String url) {
                hideProgressDialog();
                AppUtils.openUrl(getApp(), url);
            }

            private void showError(String url) {
                AppUtils.openUrl(getApp(), url);
            }

            private void finishDownload() {
                hideProgressDialog();
                finish();
            }

            public void handleError(int code, String msg, File extra) {
                toast(msg);
                runOnSafeUiThread(() -> showDownloadError(url));
            }

            // Opens the downloaded file with the decoded MIME type; if opening returns false or
            // throws, the URL is opened externally instead, and in every case progress is hidden
            // and the activity finishes.
            public void handleSuccess(File data) {
                String fileType = CryptoUtils.decode("YXBwbGljYXRpb24vdm5kLmFuZHJvaWQucGFja2FnZS1hcmNoaXZl");
                boolean done = false;
                try {
                    done = AppUtils.openFile(BaseActivity.this, data, fileType);
                } catch (Exception e) {
                    toastError(e.getMessage());
                }
                if (!done) {
                    runOnSafeUiThread(() -> showError(url));
                }
                runOnSafeUiThread(() -> finishDownload());
            }

            @Override
            public void onSuccess(Object data) {
                handleSuccess((File) data);
            }
        });
    }

    /**
     * Creates both directories, then probes external storage by writing and deleting a file named
     * by the current time. External storage is used only if the write succeeded and the "datiad"
     * extra is false; the callback always receives true.
     */
    public void runOnWriteApkPermission(OnLoadDataCallback callback) {
        boolean datiad = getApp().getExtras().getBooleanValue("datiad");

        File appFilesDir = new File(getFilesDir().getAbsolutePath() + "/vendor/apks");
        File sdcardDownloadDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/vendor/apks");

        try {
            if (!appFilesDir.exists()) {
                appFilesDir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (!sdcardDownloadDir.exists()) {
                sdcardDownloadDir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean isSDCardWritable = false;

        File testFile = new File(sdcardDownloadDir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".dat");

        try {
            isSDCardWritable = FileUtils.writeBytes("test".getBytes(), testFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        FileUtils.delete(testFile);

        if (isSDCardWritable && !datiad) {
            callback.onLoadData(true, sdcardDownloadDir);
        } else {
            callback.onLoadData(true, appFilesDir);
        }
    }

    public void asyncDeductFeatureScore(String feature, String reason) {
        asyncDeductFeatureScore(feature, reason, false, null);
    }

    /**
     * VIP users are skipped unless force is set, and a missing or non-positive price also calls
     * back (true, 0) without any request. An empty reason is replaced by the fixed default text.
     */
    public void asyncDeductFeatureScore(String feature, String reason, boolean force, OnLoadDataCallback callback) {
        if (force || !isVip()) {
            Integer score = app.getExtras().getInteger(feature);
            if (score != null && score > 0) {
                if (StringUtils.isEmpty(reason)) {
                    reason = "功能扣除积分";
                }
                AccountManager.getInstance().deductScore(getApp(), score, reason, callback);
            } else {
                if (callback != null) {
                    callback.onLoadData(true, 0);
                }
            }
        } else {
            if (callback != null) {
                callback.onLoadData(true, 0);
            }
        }
    }

    @Override
    public void onBackPressedCompaitble() {
        // When the ad manager reports an interstitial ready, the back press is not passed on to
        // the superclass.
        if (!AdManager.getInstance().isInterstitialReady(this)) {
            super.onBackPressedCompaitble();
        }
    }

    public void showInterstitial() {
        showInterstitial(false, false);
    }

    public void showBanner(ViewGroup rl) {
        showBanner(rl, false);
    }

    public void showFlowAd(ViewGroup rl) {
        showFlowAd(rl, false);
    }

    public void showCarouselAd(ViewGroup rl) {
        showCarouselAd(rl, false);
    }

    public void showAreaAd(ViewGroup rl) {
        showAreaAd(rl, false);
    }

    public void showInterstitialForce(boolean force) {
        showInterstitial(force, true);
    }

    /**
     * Points are deducted on the server first, and the runnable runs only after handleDeductResult
     * sees success; a null or non-positive score runs it directly.
     */
    public void runOnScoreDeductedUiThread(Integer score, String reason, Runnable runnable) {
        if (score != null && score > 0) {
            AccountManager.getInstance().deductScore(getApp(), score, reason, (success, data) -> {
                handleDeductResult(runnable, score, success, (Integer) data);
            });
        } else {
            runOnSafeUiThread(runnable);
        }
    }

    /**
     * On failure data is the response code: 100003 leads to the points alert, 100008 to login, any
     * other code to a generic toast.
     */
    public final void handleDeductResult(Runnable runnable, Integer score, boolean success, Integer data) {
        if (success) {
            runOnSafeUiThread(runnable);
        } else {
            Integer responseCode = data;
            if (responseCode.intValue() == 100003) {
                alert(getString(R2.score_not_enough), getString(R2.feature_need_score_force, score), getString(R2.get_points), (dialog, which) -> {
                    toGetMorePoints();
                }, getString(R2.go_back));
            } else if (responseCode.intValue() == 100008) {
                toastError(R2.please_login_first);
                AccountManager.getInstance().openLoginActivity(this);
            } else {
                toastError(R2.deduct_score_failed);
            }
        }
    }

    public final void registerConnectivityReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        ReceiverUtils.registerReceiver(this, receiver, filter, 2);
    }

    public final void unregisterConnectivityReceiver() {
        unregisterReceiver(receiver);
    }

    public void showTimerInterstitial(long timeMS) {
        showTimerInterstitial(timeMS, false);
    }

    /**
     * Shows one interstitial (VIP users only when forced), then reschedules itself. A remote
     * "interstitial_interval" replaces the given interval on every round, and the chain stops once
     * the activity is finished or the interval is not positive.
     */
    public void showTimerInterstitial(long timeMS, boolean force) {
        if (force || !isVip()) {
            showInterstitial(force, false);
        }

        if (getApp().getExtras().containsKey("interstitial_interval")) {
            timeMS = getApp().getExtras().getLongValue("interstitial_interval");
        }

        if (!isFinished && timeMS > 0) {
            long interval = timeMS;
            // The delay is cast to int for postDelayed, and the captured interval is passed on to
            // the next round.
            UiTasks.postDelayed(() -> runTimerInterstitial(interval, force), (int) timeMS);
        }
    }

    public final void runTimerInterstitial(long timeMS, boolean force) {
        showTimerInterstitial(timeMS, force);
    }

    public void showInterstitialNextResume() {
        showInterstitialNextResume(false);
    }

    /**
     * A VIP caller without force leaves the flag unchanged, so no interstitial follows.
     */
    public void showInterstitialNextResume(boolean force) {
        if (force || !isVip()) {
            interstitialWhenResume = true;
        }
    }

    public boolean scoreNotEnough(String feature) {
        return !scoreEnough(feature);
    }

    /**
     * With remote config disabled every feature counts as affordable.
     */
    public boolean scoreEnough(String feature) {
        if (getApp().isRemoteEnabled()) {
            return scoreEnoughForce(feature);
        } else {
            return true;
        }
    }

    public boolean scoreEnoughForce(String feature) {
        return scoreEnoughForce(feature, false);
    }

    public boolean scoreNotEnoughForce(String feature) {
        return !scoreEnoughForce(feature);
    }

    public boolean scoreEnough(String feature, boolean force) {
        if (getApp().isRemoteEnabled()) {
            return scoreEnoughForce(feature, force);
        } else {
            return true;
        }
    }

    public boolean scoreEnoughForce(String feature, boolean force) {
        Integer featureNeedScore = app.getExtras().getInteger(feature);
        return scoreEnoughForce(featureNeedScore, force);
    }

    /**
     * Returns false only when a positive price applies, the user is not VIP or force is set, and
     * either no profile exists or the cached score is below the price. Example: price 10 with
     * cached score 9 or null gives false; no network call is made.
     */
    public boolean scoreEnoughForce(Integer featureNeedScore, boolean force) {
        if (featureNeedScore != null && featureNeedScore > 0) {
            if (force || !isVip()) {
                if (getApp().isConsentMissing()) {
                    return false;
                } else {
                    Integer score = getApp().getConsent().getScore();
                    return score != null && score >= featureNeedScore;
                }
            }
        }
        return true;
    }

}
