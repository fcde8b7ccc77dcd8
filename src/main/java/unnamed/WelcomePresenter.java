/*
 * Drives the startup screen from a server configuration. fetchConfig requests the config and
 * passes its data object to handleConfig. handleConfig copies the settings into the app and
 * analytics, decides from version comparisons whether to stop early, load ads or prompt an
 * upgrade, and otherwise continues to checkAutoLogin. Each successful path ends in a view
 * callback: onVersionAhead, showUpgrade or onStartupFinished. Any failure while fetching or
 * applying the config ends in showErrorDialogAndExit.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garrolix.libs.android.plugins.ntcrash.NativeCrashCatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WelcomePresenter extends LoginApiClient implements IWelcomePresenter {

    public static final Logger LOG = Logger.getLogger("WelcomePresenter");

    public IWelcomeView view;

    public WelcomePresenter(BaseApp app, IWelcomeView view) {
        super(app, view);

        this.view = view;
    }

    public final void reportActivityName() {
        // Starts crash tracking, then records the current screen's class name with the native
        // crash handler when a view exists.
        Analytics.getInstance().startCrashTracking();
        if (view != null) {
            NativeCrashCatcher.setLastActivityName(view.getActivity().getClass().getSimpleName());
        }
    }

    public final void handleConfig(JSONObject jo) {
        try {
            // The installed version is trimmed and lower-cased so compareVersion sees a normalized
            // string.
            String cur_version = AppUtils.getVersionName(app).toLowerCase().trim();
            String new_version = jo.getString("current_version");
            String min_version = jo.getString("min_version");
            String version_tips = jo.getString("version_tips");
            String apk_url = jo.getString("apk_url");
            String api_url = jo.getString("api_url");
            String vip_privileges_url = jo.getString("vip_privileges_url");
            // Stored only when it begins with "http", case-insensitively after trimming, though
            // the untrimmed value is what gets saved.
            if (StringUtils.isNotEmpty(api_url) && api_url.trim().toLowerCase().startsWith("http")) {
                PrefsCache.getInstance(app).putString("api_url", api_url);
            }

            // fastjson's primitive getters return false or 0 for absent keys, so these flags and
            // numbers default to off or zero.
            boolean g_menu_support = jo.getBooleanValue("menu_support");
            boolean g_ad_apk_download_confirm = jo.getBooleanValue("ad_apk_download_confirm");

            boolean g_log = jo.getBooleanValue("log");
            int g_ad_round = jo.getIntValue("ad_round");
            String g_feedback_url = jo.getString("feedback_url");
            String g_share_content = jo.getString("share_content");
            String g_qrcode_url = jo.getString("qrcode_url");
            String g_tutorial_url = jo.getString("tutorial_url");
            String g_share_wx_mini_origin_id = jo.getString("share_wx_mini_origin_id");
            String g_share_qq_mini_app_id = jo.getString("share_qq_mini_app_id");

            // The boxed getter yields null when the key is absent, which the check further down
            // turns into a default of true.
            Boolean g_can_share_mini_video = jo.getBoolean("can_share_mini_video");

            boolean g_track_event = jo.getBooleanValue("track_event");
            // Unlike the other flags, error and crash tracking stay on unless the config
            // explicitly sets them.
            boolean g_track_error = true;
            if (jo.containsKey("track_error")) {
                g_track_error = jo.getBooleanValue("track_error");
            }
            boolean g_track_crash = true;
            if (jo.containsKey("track_crash")) {
                g_track_crash = jo.getBooleanValue("track_crash");
            }

            JSONObject jsonObject = jo.getJSONObject("custom_data");
            // An empty object keeps the later reads from custom_data returning null instead of
            // failing on a missing object.
            if (jsonObject == null) {
                jsonObject = new JSONObject();
            }

            Analytics.getInstance().setTrackEvent(g_track_event);
            Analytics.getInstance().setTrackError(g_track_error);
            if (app.isBlocked() && g_track_crash) {
                // reportActivityName runs on the main thread via this post, not inline, and only
                // when the app reports itself blocked and crash tracking is enabled.
                new Handler(Looper.getMainLooper()).post(() -> {
                    reportActivityName();
                });
            }

            app.setDebugMode(g_log);
            app.setAdRound(g_ad_round);
            app.setFeedbackUrl(g_feedback_url);
            app.setShareContent(g_share_content);
            app.setQrcodeUrl(g_qrcode_url);
            app.setTutorialUrl(g_tutorial_url);

            if (StringUtils.isNotEmpty(g_share_wx_mini_origin_id)) {
                app.setWxMiniOriginId(g_share_wx_mini_origin_id);
            }
            if (StringUtils.isNotEmpty(g_share_qq_mini_app_id)) {
                app.setQqMiniAppId(g_share_qq_mini_app_id);
            }

            if (g_can_share_mini_video != null) {
                app.setCanShareMiniVideo(g_can_share_mini_video);
            } else {
                app.setCanShareMiniVideo(true);
            }

            app.setApkUrl(apk_url);
            app.setVipUrl(vip_privileges_url);
            app.setAdApkDownloadConfirm(g_ad_apk_download_confirm);
            app.setExtras(jsonObject);

            String app_share_template_id = jsonObject.getString("app_share_template_id");
            if (StringUtils.isNotEmpty(app_share_template_id)) {
                app.setShareTemplateId(app_share_template_id);
            }

            String image_share_text_brand = jsonObject.getString("image_share_text_brand");
            if (StringUtils.isNotEmpty(image_share_text_brand)) {
                app.setTextBrandImageUrl(image_share_text_brand);
            } else {
                // Each brand image falls back to a fixed default address when custom_data gives
                // none.
                app.setTextBrandImageUrl("https://cdn.app.example/icons/mini_app_txt_brand.jpg");
            }

            String image_share_image_brand = jsonObject.getString("image_share_image_brand");
            if (StringUtils.isNotEmpty(image_share_image_brand)) {
                app.setImageBrandImageUrl(image_share_image_brand);
            } else {
                app.setImageBrandImageUrl("https://cdn.app.example/icons/mini_app_img_brand.jpg");
            }

            String image_share_audio_brand = jsonObject.getString("image_share_audio_brand");
            if (StringUtils.isNotEmpty(image_share_audio_brand)) {
                app.setAudioBrandImageUrl(image_share_audio_brand);
            } else {
                app.setAudioBrandImageUrl("https://cdn.app.example/icons/mini_app_audio_brand.jpg");
            }

            String image_share_video_brand = jsonObject.getString("image_share_video_brand");
            if (StringUtils.isNotEmpty(image_share_video_brand)) {
                app.setSessionId(image_share_video_brand);
            } else {
                app.setSessionId("https://cdn.app.example/icons/mini_app_video_brand.jpg");
            }

            app.setPremium(true);
            // Must follow setDebugMode, since logging is switched by the value just stored from
            // "log".
            Logger.setEnabled(app.isDebugMode());

            // A positive result means the installed version is newer than current_version. For
            // example, "2.1.0" against "2.0.9" compares 1 with 0 in the second segment. This path
            // returns early, skipping accounts, payments, recommendations, the upgrade check and
            // auto login.
            if (StringUtils.allNotEmpty(new_version) && compareVersion(cur_version, new_version) > 0) {
                app.setAdShown(true);
                view.onVersionAhead();
                return;
            }

            // Runs when the installed version is not newer than min_version, that is when the
            // compare result is 0 or less.
            if (StringUtils.isNotEmpty(min_version) && compareVersion(cur_version, min_version) <= 0) {
                app.setAdShown(false);
                app.setRemoteEnabled(g_menu_support);

                AdManager.getInstance().loadAds(app, jo);
            }

            AccountManager accountManager = AccountManager.getInstance();
            accountManager.applyConfig(app, jo);

            PayManager payManager = PayManager.getInstance();

            payManager.initProviders(app, jo);

            String recommend_article_itemlist_str = jo.getString("recommend_apps");
            // recommend_apps arrives as a JSON string and must be parsed a second time into an
            // array.
            if (StringUtils.allNotEmpty(recommend_article_itemlist_str)) {
                try {
                    JSONArray recommend_article_itemlist = JSON.parseArray(recommend_article_itemlist_str);
                    List<RecommendApp> itemList = new ArrayList<>();
                    for (int i = 0; i < recommend_article_itemlist.size(); i++) {
                        JSONObject ai = recommend_article_itemlist.getJSONObject(i);
                        RecommendApp iv = new RecommendApp(ai);
                        itemList.add(iv);
                    }
                    // The list is replaced only after every entry converts; a parse failure is
                    // printed and the existing list stays as it was.
                    app.setItemList(itemList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 判断是否要升级
            boolean show_update = false;
            // Numeric segment comparison means "1.2" is older than "1.10" (2 < 10), so that
            // installation would be forced to upgrade.
            if (!StringUtils.isEmpty(min_version) && compareVersion(cur_version, min_version.toLowerCase().trim()) < 0) {
                show_update = true;
            }

            // 判断是否要智能检查更新
            boolean is_pers_upgr = jsonObject.getBooleanValue("pers_upgr");
            if (!show_update && is_pers_upgr) {
                // 首次安装的时间
                long pref_istt = PrefsCache.getInstance(app).getLong("pref_istt", System.currentTimeMillis());
                // 启动次数
                long pref_lacc = PrefsCache.getInstance(app).getLong("pref_lacc", 1L);
                // 启动次数阈值
                long peup_laco = 45;
                // 间隔天数阈值
                long peup_inda = 15;

                // containsKey lets custom_data set a threshold to 0, which a plain getIntValue
                // default could not distinguish from absence.
                if (jsonObject.containsKey("peup_laco")) {
                    peup_laco = jsonObject.getIntValue("peup_laco");
                }
                if (jsonObject.containsKey("peup_inda")) {
                    peup_inda = jsonObject.getIntValue("peup_inda");
                }

                // Whole days since installation, at 86,400,000 ms per day.
                long inda = (System.currentTimeMillis() - pref_istt) / 86400000L;
                // Both limits must be passed. With the defaults, 20 days and 46 launches prompt,
                // while 20 days and exactly 45 launches do not.
                if (inda >= peup_inda && pref_lacc > peup_laco) {
                    show_update = true;
                }
            }

            if (show_update) {
                app.setAdShown(true);
                view.showUpgrade(version_tips, apk_url);
            } else {
                checkAutoLogin();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (null != view) {
                view.showErrorDialogAndExit(R2.config_error);
            }
        }
    }

    /**
     * Compares dotted versions segment by segment, treating missing segments as "0", so "1.0"
     * equals "1.0.0". Numeric segments compare as longs. If either segment is not a number, the
     * pair falls back to case-insensitive string order, so "2-beta" sorts after "2". Only the sign
     * of the result is meaningful.
     */
    private static int compareVersion(String a, String b) {
        String[] pa = a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        int n = Math.max(pa.length, pb.length);
        for (int i = 0; i < n; i++) {
            String sa = i < pa.length ? pa[i] : "0";
            String sb = i < pb.length ? pb[i] : "0";
            int c;
            try {
                c = Long.compare(Long.parseLong(sa), Long.parseLong(sb));
            } catch (NumberFormatException e) {
                c = sa.compareToIgnoreCase(sb);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    public void requestLoginAndFinish(){
        HashMap<String, Object> params=new HashMap<>();
        // The login outcome is ignored; startup finishes whether it succeeds or fails.
        AccountManager.getInstance().login(view.getActivity(), 9, params, new LoginCallback() {
            @Override
            public void onSuccess(int platform, Map userInfo) {
                view.onStartupFinished();
            }

            @Override
            public void onFailed(int code, int platform, String message) {
                view.onStartupFinished();
            }
        });
    }

    @Override
    public void checkAutoLogin() {
        HashMap<String, Object> params = new HashMap<>();
        // On success startup ends at once. On failure, the fallback login below is tried at most
        // once per install, guarded by the has_annm_login preference.
        AccountManager.getInstance().login(view.getActivity(), 3, params, new LoginCallback() {
            @Override
            public void onSuccess(int platform, Map userInfo) {
                view.onStartupFinished();
            }

            @Override
            public void onFailed(int code, int platform, String message) {
                boolean has_annm_login = PrefsCache.getInstance(app).getBoolean("has_annm_login", false);
                // Relies on handleConfig having stored the extras object before this path is
                // reached.
                JSONObject jsonObject = app.getExtras();
                boolean auto_annm_login=jsonObject.getBooleanValue("auto_annm_login");
                if(!has_annm_login && auto_annm_login){
                    //去匿名登录
                    requestLoginAndFinish();
                    return;
                }

                view.onStartupFinished();
            }
        });
    }

    @Override
    public void fetchConfig(int channelId) {
        String url = app.resolveBaseUrl() + "/api/app/config/info";

        Map<String, Object> params = new HashMap<>();
        params.put("deviceInfo", getDeviceInfo());
        // The server selects the configuration by channelId together with the device description.
        params.put("channelId", channelId);

        Downloader.request(url, getHeaders(), params, new JsonCallback<JSONObject>() {
            @Override
            public void onFailed(int status, String msg, JSONObject jo) {
                // Transport or HTTP failure leaves the app without a config, so the view exits
                // through the error dialog.
                if (null != view) {
                    view.showErrorDialogAndExit(R2.config_error);
                }
            }

            @Override
            public void onSuccess(JSONObject jo) {
                int status = jo.getIntValue("status");
                if (status == 0) {
                    JSONObject config_data = jo.getJSONObject("data");
                    // A missing data object makes handleConfig throw on its first read, and its
                    // catch shows the same error dialog.
                    handleConfig(config_data);
                    return;
                }

                // Any status other than 0 is treated as a config failure.
                if (null != view) {
                    view.showErrorDialogAndExit(R2.config_error);
                }
            }
        });
    }
}
