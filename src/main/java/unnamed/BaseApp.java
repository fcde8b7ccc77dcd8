/*
 * Application base that keeps process-wide state in a static instance set during onCreate, filled
 * from a bundled asset config, from server extras and by setters. initialize loads and decodes the
 * asset config, opens the SQLCipher database with a DbHelper over it, starts analytics and remote
 * config with that config, updates launch counters in preferences and settles the API base URL.
 * Privacy, terms and vip pages are built from that base URL, the channel id and a zh or en choice.
 * Activity start and stop counting detects moves to and from the background and decides when a
 * splash ad may cover the window. Language choice goes through the platform per-app locale API.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.app.LocaleManager;
import android.os.Build;
import android.os.LocaleList;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.os.LocaleListCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garrolix.libs.java.listeners.OnLoadDataCallback;
import com.garrolix.vcompress.activity.CWelcomeActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

/**
 * Subclasses supply isBlocked and getAppType; everything else is shared by all of them.
 */
public abstract class BaseApp extends MyApplication {
    public static final Logger LOG = Logger.getLogger(BaseApp.class);

    /**
     * Names are taken in list order, so the clicked index maps back to the same LanguageOption. An
     * empty tag selects the empty locale list (follow the system); any other tag goes through
     * LocaleListCompat.forLanguageTags. The callback is never invoked
     * here.
     */
    public static void showPickerDialog(Activity activity, List<LanguageOption> items, final OnLoadDataCallback callback) {
        String[] names = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            names[i] = items.get(i).getName();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setItems(names, (dialog, which) -> {
            LanguageOption selected = items.get(which);
            LocaleListCompat locale;
            if (StringUtils.isEmpty(selected.getTag())) {
                locale = LocaleListCompat.getEmptyLocaleList();
            } else {
                locale = LocaleListCompat.forLanguageTags(selected.getTag());
            }
            setApplicationLocales(activity, locale);
        });
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
        });
        builder.create().show();
    }

    /**
     * Number of started but not yet stopped activities. It goes from 0 to 1 when the app returns
     * to the foreground and back to 0 when it leaves.
     */
    public int activityCount = 0;

    /**
     * Holds System.currentTimeMillis of the last move to the background. It is also set at the end
     * of onCreate, so showSplashAd measures from process start until the first stop.
     */
    public long lastStopTime = 0;

    /**
     * Opened in initialize and null until then. DbHelper wraps the same handle.
     */
    public SQLiteDatabase database = null;
    /**
     * Holds the decoded asset config from loadConfigFile. It stays null if that load never ran.
     */
    public JSONObject config = null;
    /**
     * -2 and "uninit" mark values not yet read from the asset config. loadConfigFile overwrites
     * both.
     */
    public int channelId = -2;
    public String channel = "uninit";
    /**
     * Set in onCreate, so getInstance returns null before the Application is created.
     */
    public static BaseApp instance = null;

    /**
     * Set by resolveApiUrl and read through resolveBaseUrl, which falls back when it is empty or
     * not http.
     */
    public String apiUrl = null;
    public int adRound = 10;

    public boolean debugMode = false;
    public boolean remoteEnabled = false;
    public String feedbackUrl = null;
    public String shareContent = null;
    public String qrcodeUrl = null;
    public String apkUrl = null;
    public String vipUrl = null;
    public boolean premium = false;
    public boolean adShown = false;
    public String tutorialUrl = null;
    public String wxMiniOriginId = null;

    public String qqMiniAppId = null;

    public String shareTemplateId = null;
    public String imageBrandImageUrl = null;
    public String splashConfig = null;
    public String audioBrandImageUrl = null;

    public String textBrandImageUrl = null;
    public boolean canShareMiniVideo = false;

    /**
     * Starts as an empty object so the containsKey checks in this class work before setExtras
     * runs. getConfig returns this same object.
     */
    public JSONObject extras = new JSONObject();
    public List itemList = new ArrayList();
    /**
     * Null means no signed-in profile. isConsentMissing, isGuest and isNotLoggedIn all test only
     * this.
     */
    public UserProfile consent = null;

    public boolean adApkDownloadConfirm = false;

    public DbHelper dbHelper = null;
    /**
     * Loaded from dbHelper by refreshCheckTime or refreshLastCheck. It is 0 until the first load
     * finishes.
     */
    public long lastCheckTime = 0;
    public String sessionId = null;

    public abstract boolean isBlocked();

    public abstract String getAppType();

    public CacheHelper cacheHelper = null;

    public static BaseApp getInstance() {
        return instance;
    }

    public String getFeedbackUrl() {
        return feedbackUrl;
    }

    public void setWxMiniOriginId(String wxMiniOriginId) {
        this.wxMiniOriginId = wxMiniOriginId;
    }

    public String getQrcodeUrl() {
        return qrcodeUrl;
    }

    public void setRemoteEnabled(boolean remoteEnabled) {
        this.remoteEnabled = remoteEnabled;
    }

    public String getImageBrandImageUrl() {
        return imageBrandImageUrl;
    }

    public void setTutorialUrl(String tutorialUrl) {
        this.tutorialUrl = tutorialUrl;
    }

    public String getTextBrandImageUrl() {
        return textBrandImageUrl;
    }

    public void setConsent(UserProfile consent) {
        this.consent = consent;
    }

    public String getAudioBrandImageUrl() {
        return audioBrandImageUrl;
    }

    public void setVipUrl(String vipUrl) {
        this.vipUrl = vipUrl;
    }

    public String getPrivacyUrl() {
        String lang = getResources().getConfiguration().locale.toString();
        // Example: channelId 42 with a zh_CN locale first builds the en address, then the check
        // below replaces it with base + /app/protocol/privacy/42/zh. Any locale string not
        // starting with zh keeps en.
        String privacyUrl = StringUtils.format(resolveBaseUrl() + "/app/protocol/privacy/%s/%s", "" + this.channelId, "en");
        if (lang.startsWith("zh")) {
            privacyUrl = StringUtils.format(resolveBaseUrl() + "/app/protocol/privacy/%s/%s", "" + this.channelId, "zh");
        }
        return privacyUrl;
    }

    public void showLanguagePicker(Activity activity) {
        showPickerDialog(activity, buildLanguageList(), null);
    }

    public DbHelper getDbHelper() {
        return dbHelper;
    }

    public String getShareContent() {
        return shareContent;
    }

    /**
     * With async true the query runs on AsyncExecutor and lastCheckTime changes later. With false
     * the caller's thread waits on the database read.
     */
    public void refreshCheckTime(boolean async) {
        if (async) {
            AsyncExecutor.execute(() -> refreshLastCheck());
        } else {
            this.lastCheckTime = dbHelper.queryLastCheckTime();
        }
    }

    public String getQqMiniAppId() {
        return qqMiniAppId;
    }

    public String getWxMiniOriginId() {
        return wxMiniOriginId;
    }

    public List buildLanguageList() {
        List items = new ArrayList();
        String[] titles = getResources().getStringArray(R.array.language_names);
        String[] tags = getResources().getStringArray(R.array.language_tags);
        // The loop follows tags, so language_names needs at least as many entries as language_tags
        // or titles[i] throws. An entry spelled "null" in any case becomes a null tag.
        for (int i = 0; i < tags.length; i++) {
            String tag = tags[i];
            if ("null".equalsIgnoreCase(tag)) {
                tag = null;
            }
            LanguageOption option = new LanguageOption(tag, titles[i]);
            items.add(option);
        }
        return items;
    }

    /**
     * Uses the same zh or en rule as getPrivacyUrl, with the terms path.
     */
    public String getTermsUrl() {
        String lang = getResources().getConfiguration().locale.toString();
        String termsUrl = StringUtils.format(resolveBaseUrl() + "/app/protocol/terms/%s/%s", "" + this.channelId, "en");
        if (lang.startsWith("zh")) {
            termsUrl = StringUtils.format(resolveBaseUrl() + "/app/protocol/terms/%s/%s", "" + this.channelId, "zh");
        }
        return termsUrl;
    }

    public String getTutorialUrl() {
        return tutorialUrl;
    }

    public long getLastCheckTime() {
        return lastCheckTime;
    }

    public UserProfile getConsent() {
        return consent;
    }

    public UserProfile getUserProfile() { return consent; }

    public boolean isNotLoggedIn() { return isConsentMissing(); }

    /** Outside the Chinese-language market (the contact menu offers no QQ there). */
    public boolean isOverseas() { return !"zh".equals(java.util.Locale.getDefault().getLanguage()); }

    public boolean isGuest() { return isConsentMissing(); }

    /**
     * isFullFeatured, isFeaturesEnabled and isRemoteEnabled all read the same remoteEnabled flag.
     */
    public boolean isFullFeatured() { return remoteEnabled; }

    public boolean isFeaturesEnabled() { return remoteEnabled; }

    public int getAppId() { return channelId; }

    public List getRecommendApps() { return itemList; }

    /**
     * The switches and texts of the server config's custom_data, the same object as getExtras().
     */
    public JSONObject getConfig() { return extras; }

    /**
     * Built from the base URL on each call; it does not read the vipUrl field. The value stored by
     * setVipUrl is read through getStoredVipUrl.
     */
    public String getVipUrl() {
        String lang = getResources().getConfiguration().locale.toString();
        String vipUrl = StringUtils.format(resolveBaseUrl() + "/app/protocol/vip/%s/%s", "" + this.channelId, "en");
        if (lang.startsWith("zh")) {
            vipUrl = StringUtils.format(resolveBaseUrl() + "/app/protocol/vip/%s/%s", "" + this.channelId, "zh");
        }
        return vipUrl;
    }

    public String getStoredVipUrl() {
        return vipUrl;
    }

    public void resolveApiUrl() {
        // The resource is run through ErrorFormatter.decode. The result must be nonempty and start
        // with http (any case, after trimming), or the built-in constant replaces it.
        String encodedFallback = getString(R.string.api_urlb);
        encodedFallback = ErrorFormatter.decode(encodedFallback);
        if (StringUtils.isEmpty(encodedFallback) || !encodedFallback.toLowerCase().trim().startsWith("http")) {
            encodedFallback = ErrorFormatter.decodeBase64("aHR0cHM6Ly9hcGkueGlnZW1lLmNvbQ==");
        }
        // A valid URL saved earlier under api_url wins over the resource. When none is saved, the
        // chosen fallback is written so later starts read it back.
        String saved = PrefsCache.getInstance(this).getString("api_url", null);
        if (!StringUtils.isEmpty(saved) && saved.toLowerCase().trim().startsWith("http")) {
            encodedFallback = saved;
        } else {
            PrefsCache.getInstance(this).putString("api_url", encodedFallback);
        }
        setApiUrl(encodedFallback);
    }

    public boolean isAdApkDownloadConfirm() {
        return adApkDownloadConfirm;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public boolean isCanShareMiniVideo() {
        return canShareMiniVideo;
    }

    public boolean isFirstOfDecade() {
        // Example: channelId 1 or 21 gives true and 10 gives false. Java keeps the sign of the
        // remainder, so negative ids such as the initial -2 give false.
        return this.channelId % 10 == 1;
    }

    public boolean isAdShown() {
        return adShown;
    }

    public boolean isPremium() {
        return premium;
    }

    public boolean isRemoteEnabled() {
        return remoteEnabled;
    }

    /**
     * data is the chat id passed on by getKefuChatId. When it is empty, the callback gets false
     * with 100010 and nothing opens.
     */
    public final void loadKefuAd(final ScoreAdItem adItem, String cid, final String aid, final OnLoadDataCallback callback, boolean ok, String data) {
        if (StringUtils.isNotEmpty(data)) {
            final String chatId = data;
            // Placeholders are substituted only after the ticket arrives. The chat id is encoded
            // with ErrorFormatter.encode and then URL-encoded, and an empty ticket becomes an
            // empty string.
            AccountManager.getInstance().fetchTicket(this, ticket -> {
                String link = adItem.getUrl();
                link = link.replace("{cid}", cid);
                link = link.replace("{aid}", aid);
                link = link.replace("{chatId}", StringUtils.urlEncode(ErrorFormatter.encode(chatId)));
                link = link.replace("{xgmticket}", StringUtils.urlEncode(!StringUtils.isNotEmpty(ticket) ? "" : ticket));
                // This overwrites the template in the item, so its placeholders are gone
                // afterwards. loadKefuConfig builds a new item on each call.
                adItem.setUrl(link);
                ScoreAdItem.open(instance, adItem);
                if (callback != null) {
                    callback.onLoadData(true, null);
                }
            });
        } else if (callback != null) {
            callback.onLoadData(false, 100010);
        }
    }

    public final void refreshLastCheck() {
        this.lastCheckTime = dbHelper.queryLastCheckTime();
    }

    /**
     * The xgm_kefu_ad entry of extras is the link template. A missing key or an empty url ends
     * with callback false and 100010.
     */
    public void loadKefuConfig(final OnLoadDataCallback callback) {
        if (getExtras().containsKey("xgm_kefu_ad")) {
            ScoreAdItem adItem = new ScoreAdItem(getExtras().getJSONObject("xgm_kefu_ad"));
            if (StringUtils.isNotEmpty(adItem.getUrl())) {
                // cid carries the channel id and aid the profile id, which is empty when no one is
                // signed in. They fill {cid} and {aid} in loadKefuAd.
                String idText = "" + getChannelId();
                String cidText = !isConsentMissing() ? "" + consent.getId() : "";
                final String cid = idText;
                final String aid = cidText;
                AccountManager.getInstance().getKefuChatId(this, (ok, data) -> loadKefuAd(adItem, cid, aid, callback, ok, (String) data));
            } else if (callback != null) {
                callback.onLoadData(false, 100010);
            }
        } else {
            if (callback != null) {
                callback.onLoadData(false, 100010);
            }
        }
    }

    public final void loadConfigFile() {
        try {
            // Reads the _fycfg asset as UTF-8, runs it through ErrorFormatter.decode and parses
            // the result as JSON. getIntValue gives 0 if channelId is absent.
            config = JSON.parseObject(ErrorFormatter.decode(FileTypes.readString(getAssets().open("_fycfg"), "UTF-8")));
            channelId = config.getIntValue("channelId");
            channel = config.getString("channel");
            // A suffix is added when AppUtils reports either case; for example, channel abc
            // becomes abc_zyt. The combined name is written back under channel and channelName,
            // and initialize passes this object to Analytics and ConfigManager.
            if (AppUtils.isYybPc()) {
                channel += "_yybpc";
            } else if (AppUtils.isZyt(getApplicationContext())) {
                channel += "_zyt";
            }
            config.put("channel", channel);
            config.put("channelName", channel);
        } catch (IOException e) {
            e.printStackTrace();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    public boolean isConsentMissing() {
        return consent == null;
    }

    @Override
    public boolean initialize() {

        boolean result = super.initialize();

        // Runs before loadConfigFile and resolveApiUrl, which both decode through ErrorFormatter.
        ErrorFormatter.init(this);

        if (config == null) {
            loadConfigFile();
        }

        // The native library must be loaded before SQLCipher can open the file. The database is
        // plg_db in the app files directory and is created on first run.
        System.loadLibrary("sqlcipher");
        String dbpath = getFilesDir().getAbsolutePath() + "/plg_db";
        database = SQLiteDatabase.openOrCreateDatabase(new File(dbpath), getPackageName() + ".plg_db", null, null, null);

        // DbHelper is set up and dbHelper assigned before refreshCheckTime, whose background task
        // reads dbHelper.
        DbHelper.init(database);
        dbHelper = new DbHelper(database);

        refreshCheckTime(true);

        // Analytics and remote config start only when the asset config parsed.
        if (config != null) {
            Analytics.getInstance().init(this, config);
            ConfigManager.getInstance().init(this, config);
        }

        // pref_istt keeps the time initialize first ran, because it is written only when absent or
        // not positive.
        if (PrefsCache.getInstance(this).getLong("pref_istt", -1L) <= 0) {
            PrefsCache.getInstance(this).putLong("pref_istt", System.currentTimeMillis());
        }
        // pref_lacc counts initialize calls; for example, a stored 4 becomes 5.
        long cacc = PrefsCache.getInstance(this).getLong("pref_lacc", 0L);
        PrefsCache.getInstance(this).putLong("pref_lacc", cacc + 1);

        // Runs last. apiUrl stays null until here, so resolveBaseUrl returns its fallback before
        // this point.
        resolveApiUrl();

        return result;
    }

    /**
     * Skipped for signed-in users, when config or the activity is missing, for the welcome screen, and
     * when the app was in the background for less than the threshold. The threshold defaults to
     * 10000 ms and can be overridden by extras. Example: a return after 4 s with the default shows
     * nothing. Exceptions are printed and never propagated.
     */
    public void showSplashAd(Activity activity) {
        try {
            // 启动广告
            long now_ms = System.currentTimeMillis();
            // lastStopTime comes from onCreate or from the last move to the background. On a cold
            // start the gap is usually below the threshold, so no splash is shown then.
            long last_stop_dur = now_ms - lastStopTime;
            boolean isVip = AccountManager.isSignedIn(this);
            long at_foreground_duration = 10 * 1000L;
            if (getExtras() != null && getExtras().containsKey("splash_at_foreground_duration")) {
                at_foreground_duration = getExtras().getLongValue("splash_at_foreground_duration");
            }
            if (!isVip && last_stop_dur >= at_foreground_duration && config != null && activity != null && !(activity instanceof CWelcomeActivity)) {
                Window window = activity.getWindow();
                if (window != null) {
                    // The on/off switch is read from the asset config, not from extras. A missing
                    // key reads as false.
                    boolean splashAtForeground = config.getBooleanValue("splash_at_foreground");
                    View _view = window.getDecorView();
                    if (splashAtForeground && _view instanceof ViewGroup) {
                        FrameLayout adContainer = new FrameLayout(activity);
                        // -1 is MATCH_PARENT for both sides, so the container fills the decor view
                        // and covers the whole window.
                        adContainer.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                        ((ViewGroup) _view).addView(adContainer);
                        // The container is taken off the decor view again when the ad closes or
                        // fails.
                        AdManager.getInstance().showSplashAd(activity, adContainer, null, new SplashAdListener() {
                            @Override
                            public void onAdClosed(int adNetworkPlatformId) {
                                super.onAdClosed(adNetworkPlatformId);
                                ((ViewGroup) _view).removeView(adContainer);
                            }

                            @Override
                            public void onAdError(int errorCode) {
                                super.onAdError(errorCode);
                                ((ViewGroup) _view).removeView(adContainer);
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getImportFileUrl() {
        // Returns null when extras has no yyb_import_file_url.
        return getExtras().getString("yyb_import_file_url");
    }

    public JSONObject getExtras() {
        return extras;
    }

    public void setExtras(JSONObject extras) {
        this.extras = extras;
    }

    /**
     * Defaults to 5000 ms unless extras sets anr_duration_ms.
     */
    public long getAnrDurationMs() {
        long anrDurationMs = 5000L;
        if (getExtras().containsKey("anr_duration_ms")) {
            anrDurationMs = getExtras().getLongValue("anr_duration_ms");
        }
        return anrDurationMs;
    }

    public void setFeedbackUrl(String feedbackUrl) {
        this.feedbackUrl = feedbackUrl;
    }

    public void setAdShown(boolean adShown) {
        this.adShown = adShown;
    }

    public void setAdApkDownloadConfirm(boolean adApkDownloadConfirm) {
        this.adApkDownloadConfirm = adApkDownloadConfirm;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public void setQrcodeUrl(String qrcodeUrl) {
        this.qrcodeUrl = qrcodeUrl;
    }

    public String resolveBaseUrl() {
        // Uses the same validity test as resolveApiUrl: empty or non-http values fall back to the
        // built-in constant decoded with Base64Codec.
        if (StringUtils.isEmpty(apiUrl) || !apiUrl.toLowerCase().trim().startsWith("http")) {
            return StringUtils.fromBytes(Base64Codec.decode("aHR0cHM6Ly9hcGkueGlnZW1lLmNvbQ==", 0));
        }
        return apiUrl;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setQqMiniAppId(String qqMiniAppId) {
        this.qqMiniAppId = qqMiniAppId;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public void setAdRound(int adRound) {
        this.adRound = adRound;
    }

    public void setImageBrandImageUrl(String imageBrandImageUrl) {
        this.imageBrandImageUrl = imageBrandImageUrl;
    }

    public void setAudioBrandImageUrl(String audioBrandImageUrl) {
        this.audioBrandImageUrl = audioBrandImageUrl;
    }

    public String getCurrentLanguage() {
        // Null means no per-app language, which is always the case below API 33. Otherwise it
        // returns a tag list such as en-US.
        LocaleListCompat lang = getApplicationLocales(this);
        if (LocaleListCompat.getEmptyLocaleList().equals(lang)) {
            return null;
        }
        return lang.toLanguageTags();
    }

    /**
     * The per-app language of the platform (API 33 and later); the appcompat in use has no
     * backport, so older systems keep following the system language.
     */
    public static void setApplicationLocales(android.content.Context ctx, LocaleListCompat locales) {
        // An empty list, from the follow-system choice, becomes an empty tag string, and setting
        // it clears the per-app language.
        if (Build.VERSION.SDK_INT >= 33) {
            ctx.getSystemService(LocaleManager.class).setApplicationLocales(LocaleList.forLanguageTags(locales.toLanguageTags()));
        }
    }

    public static LocaleListCompat getApplicationLocales(android.content.Context ctx) {
        if (Build.VERSION.SDK_INT >= 33) {
            return LocaleListCompat.wrap(ctx.getSystemService(LocaleManager.class).getApplicationLocales());
        }
        return LocaleListCompat.getEmptyLocaleList();
    }

    public void setTextBrandImageUrl(String textBrandImageUrl) {
        this.textBrandImageUrl = textBrandImageUrl;
    }

    public void setCanShareMiniVideo(boolean canShareMiniVideo) {
        this.canShareMiniVideo = canShareMiniVideo;
    }

    public void setItemList(List itemList) {
        this.itemList = itemList;
    }

    public List getItemList() {
        return itemList;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getChannel() {
        return channel;
    }

    public String getSessionIdRaw() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSplashConfig(String splashConfig) {
        this.splashConfig = splashConfig;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setShareTemplateId(String shareTemplateId) {
        this.shareTemplateId = shareTemplateId;
    }

    @Override
    public void onCreate() {
        // instance is assigned right after super.onCreate, before any activity callback can run.
        super.onCreate();

        instance = this;

        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // A start while the count is 0 means the app is coming to the foreground, so the
                // splash check runs before the count rises. Starts while another activity is
                // visible skip it.
                if (activityCount == 0) {
                    showSplashAd(activity);
                }

                activityCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Example: A starts (0 to 1), B starts (1 to 2), A stops (1), B stops (0). Only
                // that last stop records lastStopTime and calls onAppBackground.
                activityCount--;
                if (activityCount == 0) {
                    lastStopTime = System.currentTimeMillis();
                    onAppBackground(activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });

        // Set here as well, so the first return to the foreground is measured from process start.
        lastStopTime = System.currentTimeMillis();
    }

    /**
     * Called when the last started activity stops. It is empty here, for subclasses to override.
     */
    public void onAppBackground(Activity activity) {
    }
}
