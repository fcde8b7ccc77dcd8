/*
 * Implements the ad-platform interface, but only the reward path does work: the other ad types and
 * lifecycle callbacks are empty, and the banner call reports failure at once. showReward shows a
 * progress dialog and asks a server for a reward task, sending the account id, device info and
 * which of three apps are installed. On the UI thread it then either shows a prompt whose buttons
 * run the task or runs the task at once. Running the task opens one of three apps through
 * AccountManager or a view intent. The outcome reaches the RewardAdListener as onRewarded or
 * onFailed.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.garrolix.libs.java.listeners.OnLoadDataCallback;

import java.util.HashMap;
import java.util.Map;

public class RewardAdHandler implements AdPlatform {

    public static Logger logger = Logger.getLogger(RewardAdHandler.class);

    /**
     * 判断抖音是否已安装
     */
    public static boolean isTikTokInstalled(Context context) {
        return isAppInstalled(context, "com.ss.android.ugc.aweme");
    }

    /**
     * 判断QQ是否已安装
     */
    public static boolean isQqInstalled(Context context) {
        return isAppInstalled(context, "com.tencent.mobileqq");
    }

    /**
     * 判断微信是否已安装
     */
    public static boolean isWeChatInstalled(Context context) {
        return isAppInstalled(context, "com.tencent.mm");
    }

    /**
     * Asks the package manager for the package's info; any lookup that does not throw
     * NameNotFoundException counts as installed. A null context gives false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (null == context) return false;

        final PackageManager packageManager = context.getPackageManager();

        try {
            // From API 33 (TIRAMISU) getPackageInfo takes a PackageInfoFlags object, while older
            // releases take plain int flags; both calls set no flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0));
            } else {
                packageManager.getPackageInfo(packageName, 0);
            }
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onPrepare(Activity activity) {
    }

    @Override
    public void loadConfig(Context context, Map customData) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public boolean isInterstitialReady(Activity activity) {
        // Interstitials are never reported ready, and showInterstitial does nothing.
        return false;
    }

    @Override
    public void showReward(Activity activity, RewardAdListener rewardAdListener) {
        // Only a BaseActivity gets the progress dialog; handleLoadResult hides it on both success
        // and failure.
        if (activity instanceof BaseActivity) ((BaseActivity) activity).showProgressDialog(R2.loading);

        // Loading runs against the application instance, not the activity. The result reaches
        // handleLoadResult through the callback, cast to RewardAdInfo.
        loadRewardAd(BaseApp.getInstance(), (success, result) -> handleLoadResult(activity, rewardAdListener, success, (RewardAdInfo) result));
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void showSplashAd(Activity activity, ViewGroup adContainer, View skipView, SplashAdListener appOpenAdListener) {
    }

    @Override
    public void showBannerAd(Activity activity, ViewGroup adContainer, BannerAdListener bannerAdListener) {
        // Banners are not served: a non-null listener gets the failure code immediately.
        if (null != bannerAdListener) bannerAdListener.onAdError(getFailureCode());
    }

    @Override
    public void showFlowAd(Activity activity, ViewGroup adContainer, AdSize adInfo, FlowAdListener feedAdListener) {
    }

    @Override
    public void showInterstitial(Activity activity, InterstitialAdListener interstitialAdListener) {
    }

    @Override
    public void showCarouselAd(Activity activity, ViewGroup adContainer, AdSize adInfo, CarouselAdListener nativeAdListener) {
    }

    @Override
    public void showAreaAdWithCallback(Activity activity, ViewGroup adContainer, AdSize adInfo, AreaAdListener areaAdListener) {
    }

    /**
     * 点击取消按钮
     */
    public final void onCancelClicked(RewardAdListener rewardAdListener, DialogInterface dialog, int which) {
        // Reached from both the cancel button and a cancelled dialog, and reported as a failure.
        if (null != rewardAdListener) rewardAdListener.onFailed(getFailureCode());
    }

    /**
     * 点击确认按钮
     */
    public final void onPrimaryActionClicked(Activity activity, RewardAdInfo rewardAdInfo, RewardAdListener rewardAdListener, DialogInterface dialog, int which) {
        // Passing true suppresses the prompt, so this second performAction call goes straight to
        // opening the app.
        performAction(activity, rewardAdInfo, rewardAdListener, true);
    }

    /**
     * 点击确认按钮
     */
    public final void onSecondaryActionClicked(Activity activity, RewardAdInfo rewardAdInfo, RewardAdListener rewardAdListener, DialogInterface dialog, int which) {
        // Does the same as the primary handler: the branch taken depends on the flags of
        // rewardAdInfo, not on which button was pressed.
        performAction(activity, rewardAdInfo, rewardAdListener, true);
    }

    /**
     * 点击确认按钮
     */
    public final void onTertiaryActionClicked(Activity activity, RewardAdInfo rewardAdInfo, RewardAdListener rewardAdListener, DialogInterface dialog, int which) {
        performAction(activity, rewardAdInfo, rewardAdListener, true);
    }

    /**
     * 处理加载结果消息
     */
    public final void handleLoadResult(Activity activity, RewardAdListener rewardAdListener, boolean success, RewardAdInfo rewardAdInfo) {
        boolean isBaseActivity = activity instanceof BaseActivity;
        // The progress dialog is hidden before either outcome, so a failure does not leave it on
        // screen.
        if (isBaseActivity) ((BaseActivity) activity).hideProgressDialog();

        if (success) {
            // A BaseActivity goes through its runOnSafeUiThread and any other Activity through
            // runOnUiThread. Both paths call performAction with false, so a prompt may be shown.
            if (isBaseActivity) {
                ((BaseActivity) activity).runOnSafeUiThread(() -> showPromptOnUiThread(activity, rewardAdInfo, rewardAdListener));
            } else {
                activity.runOnUiThread(() -> showActionOnUiThread(activity, rewardAdInfo, rewardAdListener));
            }
        } else {
            // A failed load reaches the listener as onFailed; this covers a missing user profile,
            // a response the client rejects and a transport failure.
            if (null != rewardAdListener) rewardAdListener.onFailed(getFailureCode());
        }
    }

    /**
     * 在UI线程执行动作
     */
    public final void showPromptOnUiThread(Activity activity, RewardAdInfo rewardAdInfo, RewardAdListener rewardAdListener) {
        performAction(activity, rewardAdInfo, rewardAdListener, false);
    }

    /**
     * 在UI线程执行动作
     */
    public final void showActionOnUiThread(Activity activity, RewardAdInfo rewardAdInfo, RewardAdListener rewardAdListener) {
        performAction(activity, rewardAdInfo, rewardAdListener, false);
    }

    /**
     * 加载积分赚队信息
     */
    public final void loadRewardAd(BaseApp app, OnLoadDataCallback onLoadDataCallback) {
        // Without a user profile no request is made, and the callback gets false with null.
        UserProfile userProfile = app.getConsent();

        if (null == userProfile) {
            if (null != onLoadDataCallback) onLoadDataCallback.onLoadData(false, null);
            return;
        }

        LoginApiClient client = new LoginApiClient(app, null);
        Map<String, Object> params = new HashMap<>();
        params.put("deviceInfo", client.getDeviceInfo());
        params.put("accountId", userProfile.getId());

        // Each flag is the boolean result of isAppInstalled for one of the three fixed package
        // names.
        params.put("wxAppInstalled", isWeChatInstalled(app));
        params.put("qqAppInstalled", isQqInstalled(app));
        params.put("dyAppInstalled", isTikTokInstalled(app));

        String url = app.resolveBaseUrl() + "/api/app/score/minirewardad/load";
        Downloader.post(url, client.getHeaders(), params, new JsonCallback() {
            @Override
            public void onFailure(int i, String s, Object o) {
                handleFailure(i, s, (JSONObject) o);
            }

            public void handleSuccess(JSONObject object) {
                RewardAdInfo rewardAdInfo = null;
                // Only a response that client.isSuccess accepts builds a RewardAdInfo from its
                // data object. Otherwise the callback gets false and null, the same as a transport
                // failure.
                if (client.isSuccess(object)) {
                    JSONObject data = object.getJSONObject("data");
                    rewardAdInfo = new RewardAdInfo(data);
                }

                if (null != onLoadDataCallback) {
                    onLoadDataCallback.onLoadData(null != rewardAdInfo, rewardAdInfo);
                }
            }

            public void handleFailure(int i, String s, JSONObject jsonObject) {
                if (null != onLoadDataCallback) onLoadDataCallback.onLoadData(false, null);
            }

            @Override
            public void onSuccess(Object o) {
                handleSuccess((JSONObject) o);
            }
        });
    }

    /**
     * Every listener call in this class, onRewarded included, passes this value.
     */
    public int getFailureCode() {
        return 17;
    }

    /**
     * 执行用户点击动作
     */
    public final void performAction(Activity activity, RewardAdInfo rewardAdInfo, RewardAdListener rewardAdListener, boolean needClickPrompt) {
        // A null task reports failure without showing any UI.
        if (null == rewardAdInfo) {
            if (null != rewardAdListener) rewardAdListener.onFailed(getFailureCode());
            return;
        }

        // 判断是否需要弹出提示框
        boolean needShowPrompt = StringUtils.isNotBlank(rewardAdInfo.getMessage()) && !needClickPrompt;

        // 弹出提示框
        if (needShowPrompt) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
            builder.setTitle(R2.tips);
            builder.setMessage(rewardAdInfo.getMessage());
            builder.setNegativeButton(R2.cancel, (dialog, which) -> onCancelClicked(rewardAdListener, dialog, which));
            // Cancelling with back or by tapping outside reports failure just like the cancel
            // button, passing BUTTON_NEGATIVE as which.
            builder.setOnCancelListener(dialog -> onCancelClicked(rewardAdListener, dialog, DialogInterface.BUTTON_NEGATIVE));

            // Each setPositiveButton call replaces the one before, so when several flags are set
            // the dialog shows the last matching button. With no flag set it has only the cancel
            // button.
            if (rewardAdInfo.isWechat()) {
                builder.setPositiveButton(R2.open_wechat, (dialog, which) -> onPrimaryActionClicked(activity, rewardAdInfo, rewardAdListener, dialog, which));
            }
            if (rewardAdInfo.isQq()) {
                builder.setPositiveButton(R2.open_qq, (dialog, which) -> onSecondaryActionClicked(activity, rewardAdInfo, rewardAdListener, dialog, which));
            }
            if (rewardAdInfo.isDouyin()) {
                builder.setPositiveButton(R2.open_douyin, (dialog, which) -> onTertiaryActionClicked(activity, rewardAdInfo, rewardAdListener, dialog, which));
            }

            androidx.appcompat.app.AlertDialog alertDialog = builder.create();
            alertDialog.show();

            // Returns without reporting; the listener hears nothing until a button is pressed or
            // the dialog is cancelled.
            return;
        }

        // The flags are checked in the order isWechat, isQq, isDouyin, and only the first true one
        // runs. If none is true, the listener is not called at all.
        if (rewardAdInfo.isWechat()) {
            // Uses the application context with the task's app id and link. An error maps to
            // onFailed and completion maps to onRewarded.
            AccountManager.getInstance().authorizeWechat(activity.getApplicationContext(), rewardAdInfo.getAppId(), rewardAdInfo.getLink(), new OpenAppCallback() {
                @Override
                public void onError(int errorCode, int platform, String msg) {
                    if (null != rewardAdListener) rewardAdListener.onFailed(getFailureCode());
                }

                @Override
                public void onComplete(int code, Map userInfo) {
                    if (null != rewardAdListener) rewardAdListener.onRewarded(getFailureCode());
                }
            });
        } else if (rewardAdInfo.isQq()) {
            // Unlike the branch above, this one passes the activity itself rather than the
            // application context.
            AccountManager.getInstance().loginWithQq(activity, rewardAdInfo.getAppId(), rewardAdInfo.getLink(), new OpenAppCallback() {
                @Override
                public void onError(int errorCode, int platform, String msg) {
                    if (null != rewardAdListener) rewardAdListener.onFailed(getFailureCode());
                }

                @Override
                public void onComplete(int code, Map userInfo) {
                    if (null != rewardAdListener) rewardAdListener.onRewarded(getFailureCode());
                }
            });
        } else if (rewardAdInfo.isDouyin()) {
            try {
                // The first attempt pins the intent to the app's package so the link opens there;
                // FLAG_ACTIVITY_NEW_TASK starts it as a separate task.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(rewardAdInfo.getLink()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage("com.ss.android.ugc.aweme");  //跳转到抖音APP
                activity.startActivity(intent);

                // The reward is reported as soon as startActivity returns, without waiting for
                // anything in the opened app.
                if (null != rewardAdListener) rewardAdListener.onRewarded(getFailureCode());
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();

                // If that package cannot handle the link, the same intent without a package lets
                // any app that accepts the link open it. If both attempts fail, onFailed is
                // reported.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(rewardAdInfo.getLink()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);

                    if (null != rewardAdListener) rewardAdListener.onRewarded(getFailureCode());
                } catch (ActivityNotFoundException e2) {
                    e2.printStackTrace();
                    if (null != rewardAdListener) rewardAdListener.onFailed(getFailureCode());
                }
            }
        }
    }
}
