/*
 * Keeps one process-wide set of ad platforms for each ad type and routes show and lifecycle calls
 * to them. loadConfig or loadAds clears the seven lists. Each type's loaders then read
 * space-separated key strings from the config, pick one entry at random, build its platform
 * through createAd, hand it a config map and append it to that type's list. The show methods draw
 * a new random element from the matching list on every call, while the Activity lifecycle
 * callbacks only reach currentBanner and currentInterstitial, which onResume redraws.
 * Interstitials are throttled by interstitialInterval against lastInterstitialTime, and reward
 * requests fall back to fallbackAd when no reward platform was loaded.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garrolix.libs.android.plugins.ad.AdmobAd;
import com.garrolix.libs.android.plugins.ad.BaiduAd;
import com.garrolix.libs.android.plugins.ad.ChartboostAd;
import com.garrolix.libs.java.listeners.OnLoadDataCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

// Each ad type keeps a list in which an ad platform appears once per unit of its configured proportion,
// so a random pick from the list is weighted by proportion.
public class AdManager implements AdPlatform
{
    public static Logger LOG = Logger.getLogger(AdManager.class);

    /**
     * One generator is shared by every loader and every show call. It decides which configured key
     * entry a loader uses and which list element each show or onResume call draws.
     */
    public static final Random random = new Random();

    /**
     * A raw list read back with an AdPlatform cast. The same platform object may sit here several
     * times, and entries from up to four banner loaders share the list. onResume and showBannerAd
     * both draw from it.
     */
    public List bannerAds = new ArrayList<>();
    /**
     * Filled by six loaders. Drawn from by onResume for currentInterstitial and, separately, by
     * showInterstitialIfDue on each allowed call.
     */
    public List interstitialAds = new ArrayList<>();
    /**
     * Only showSplashAd reads this list; when it is empty the splash listener receives an error
     * instead.
     */
    public List splashAds = new ArrayList<>();
    /**
     * Read by the four-argument showCarouselAd; an empty list makes that call do nothing.
     */
    public List carouselAds = new ArrayList<>();
    /**
     * Read by the four-argument showFlowAd; an empty list makes that call do nothing.
     */
    public List flowAds = new ArrayList<>();
    /**
     * Read by the four-argument showAreaAdWithCallback; an empty list makes that call do nothing.
     */
    public List areaAds = new ArrayList<>();
    /**
     * Its emptiness decides whether showReward uses a loaded reward platform or falls back to
     * fallbackAd. hasRewardAds reports the same test.
     */
    public List rewardAds = new ArrayList<>();

    /**
     * Drawn from bannerAds on each onResume and kept when that list is empty, so after a reload
     * that leaves no banners, the platform drawn earlier still gets lifecycle calls. showBannerAd
     * never uses this field; it draws its own element.
     */
    public AdPlatform currentBanner = null;
    /**
     * Drawn from interstitialAds on each onResume. Lifecycle calls, onPrepare and
     * isInterstitialReady use it, but showInterstitialIfDue draws its own element, which may be a
     * different platform.
     */
    public AdPlatform currentInterstitial = null;
    /**
     * Set on every loadAds by loadFallbackAd, whatever the config says. The clearing at the start
     * of loadAds does not touch it, and showReward uses it only when rewardAds is empty.
     */
    public AdPlatform fallbackAd = null;

    /**
     * Minimum gap in milliseconds between interstitials: 60000 unless loadAds finds
     * interstitial_interval in the config. A value of 0 lets every call through as long as the
     * clock does not move backwards.
     */
    public long interstitialInterval = 60000L;
    /**
     * Starts at construction time, not 0, so the first interstitial is held back for a full
     * interval after the instance is made. With the default 60000, a call 30 s after creation is
     * skipped and one at 61 s goes through.
     */
    public long lastInterstitialTime = System.currentTimeMillis();

    /**
     * Created lazily by getInstance; being public and non-final, it can also be set or cleared
     * from outside.
     */
    public static AdManager instance = null;

    /**
     * Builds the instance on the first call and returns that same object afterwards. Nothing here
     * loads ads; loadConfig or loadAds must run before the show methods find anything.
     */
    public static AdManager getInstance()
    {
        if (instance == null)
        {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Maps a platform code to a new platform object. Codes 1, 2, 4, 7, 15 and 17 each build a
     * different class; any other code, and any Throwable thrown while constructing, gives null.
     * Loaders check for null and then add nothing, so a missing SDK just leaves that platform out
     * of the lists. Each call builds a new object and nothing is cached.
     */
    public static AdPlatform createAd(int pt)
    {
        try
        {
            if (pt == 1)
            {
                return new AdmobAd();
            }
            else if (pt == 2)
            {
                return new ChartboostAd();
            }
            else if (pt == 4)
            {
                return new GdtAdsPlugin();
            }
            else if (pt == 7)
            {
                return new BaiduAd();
            }
            else if (pt == 15)
            {
                return new BytedanceAdPlugin();
            }
            else if (pt == 17)
            {
                return new RewardAdHandler();
            }
        }
        catch (Throwable e)
        {
            // the ad platform's SDK is not available
        }
        // Reached for an unlisted code or after a caught Throwable.
        return null;
    }

    /**
     * Reads admob_interstitial_keys as space-separated key@proportion tokens and turns each into a
     * map with key, proportion and LPAKAK 2. Only one map is used. It is picked uniformly by
     * index, and its proportion only sets how many times the one new platform goes into
     * interstitialAds. For "k1@3 k2@1", drawing index 0 configures createAd(1) with k1 and adds it
     * three times; index 1 uses k2 and adds it once.
     */
    public final void loadAdmobInterstitial(Context context, JSONObject adJsonObject)
    {
        // admob 插屏广告
        String admob_interstitial_keys = adJsonObject.getString("admob_interstitial_keys");
        // The config may hold the word null as text, so that is rejected along with an empty or
        // missing value; either way this loader adds nothing.
        if (!StringUtils.isEmpty(admob_interstitial_keys) && !"null".equalsIgnoreCase(admob_interstitial_keys))
        {
            List<Map<String, Object>> key_list = new ArrayList<>();
            // trim removes outer spaces, but tokens must be separated by exactly one space. Two
            // spaces produce an empty token whose split has no index 1, which throws
            // ArrayIndexOutOfBoundsException out through loadAds.
            String[] key_arr = admob_interstitial_keys.trim().split(" ");
            for (String key_item : key_arr)
            {
                String[] key_item_arr = key_item.split("@");
                // A token without @, or with a non-numeric second part, throws here before any
                // platform is built. Lists filled by loaders that ran earlier in loadAds keep
                // their entries.
                int proportion = Integer.parseInt(key_item_arr[1]);

                Map<String, Object> config = new HashMap<>();
                config.put("key", key_item_arr[0]);
                config.put("proportion", proportion);
                // LPAKAK takes one value per ad type across the loaders: 1 for banner, 2
                // interstitial, 3 splash, 4 carousel, 5 flow, 6 area and 7 reward.
                config.put("LPAKAK", 2);

                key_list.add(config);
            }

            // Once the branch is reached, split has produced at least one token, so this holds. It
            // guards random.nextInt, which throws on a bound of 0.
            if (key_list.size() > 0)
            {
                // Uniform pick: with three tokens each has a one-in-three chance, whatever their
                // proportions.
                Map<String, Object> config = key_list.get(random.nextInt(key_list.size()));
                // Stored as an Integer a few lines above, so the cast and unboxing cannot fail.
                int proportion = (Integer) config.get("proportion");
                // A new platform object per call; on null this key string adds nothing.
                AdPlatform ad = createAd(1);
                if (ad != null)
                {
                    // Configured once before being added, so every copy placed in the list is this
                    // one configured object.
                    ad.loadConfig(context, config);
                    // Adds the same reference proportion times; 0 or below adds nothing, although
                    // loadConfig has already run. With 3 here and 1 from another interstitial
                    // loader, this platform is drawn with chance 3/4.
                    for (int i = proportion; i > 0; i--)
                    {
                        if (i > 0)
                        {
                            interstitialAds.add(ad);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same flow as loadAdmobInterstitial, but tokens have three parts, appid@placeid@proportion.
     * The map therefore gets appid and placeid instead of key, and the platform comes from
     * createAd(4). For "a@p@2", the platform is configured with appid a and placeid p and added
     * twice.
     */
    public final void loadGdtInterstitial(Context context, JSONObject adJsonObject)
    {
        // gdt 插屏广告
        String gdt_interstitial_keys = adJsonObject.getString("gdt_interstitial_keys");
        if (!StringUtils.isEmpty(gdt_interstitial_keys) && !"null".equalsIgnoreCase(gdt_interstitial_keys))
        {
            List<Map<String, Object>> key_list = new ArrayList<>();
            String[] key_arr = gdt_interstitial_keys.trim().split(" ");
            for (String key_item : key_arr)
            {
                String[] key_item_arr = key_item.split("@");
                // Index 2 needs two @ signs per token; "a@p" throws ArrayIndexOutOfBoundsException
                // here.
                int proportion = Integer.parseInt(key_item_arr[2]);

                Map<String, Object> config = new HashMap<>();
                config.put("appid", key_item_arr[0]);
                config.put("placeid", key_item_arr[1]);
                config.put("proportion", proportion);
                config.put("LPAKAK", 2);

                key_list.add(config);
            }

            if (key_list.size() > 0)
            {
                Map<String, Object> config = key_list.get(random.nextInt(key_list.size()));
                int proportion = (Integer) config.get("proportion");
                AdPlatform ad = createAd(4);
                if (ad != null)
                {
                    ad.loadConfig(context, config);
                    for (int i = proportion; i > 0; i--)
                    {
                        if (i > 0)
                        {
                            interstitialAds.add(ad);
                        }
                    }
                }
            }
        }
    }

    /**
     * Parses xiaomi_interstitial_keys in the appid@placeid@proportion form and builds the same
     * kind of map as loadGdtInterstitial, then asks createAd for code 14 and appends only if that
     * returns a platform.
     */
    public final void loadXiaomiInterstitial(Context context, JSONObject adJsonObject)
    {
        // xiaomi 插屏广告
        String xiaomi_interstitial_keys = adJsonObject.getString("xiaomi_interstitial_keys");
        if (!StringUtils.isEmpty(xiaomi_interstitial_keys) && !"null".equalsIgnoreCase(xiaomi_interstitial_keys))
        {
            List<Map<String, Object>> key_list = new ArrayList<>();
            String[] key_arr = xiaomi_interstitial_keys.trim().split(" ");
            for (String key_item : key_arr)
            {
                String[] key_item_arr = key_item.split("@");
                // The same three-part token rule applies, and a malformed token stops loadAds at
                // this point.
                int proportion = Integer.parseInt(key_item_arr[2]);

                Map<String, Object> config = new HashMap<>();
                config.put("appid", key_item_arr[0]);
                config.put("placeid", key_item_arr[1]);
                config.put("proportion", proportion);
                config.put("LPAKAK", 2);

                key_list.add(config);
            }

            if (key_list.size() > 0)
            {
                Map<String, Object> config = key_list.get(random.nextInt(key_list.size()));
                int proportion = (Integer) config.get("proportion");
                AdPlatform ad = createAd(14);
                if (ad != null)
                {
                    ad.loadConfig(context, config);
                    for (int i = proportion; i > 0; i--)
                    {
                        if (i > 0)
                        {
                            interstitialAds.add(ad);
                        }
                    }
                }
            }
        }
    }

    /**
     * Tokens are appid@appsign@proportion: the middle part is stored as appsign rather than
     * placeid, and the platform comes from createAd(2). The platform is appended to
     * interstitialAds, so its proportion competes with those of the other five interstitial
     * loaders.
     */
    public final void loadChartboostInterstitial(Context context, JSONObject adJsonObject)
    {
        String chartboost_interstitial_keys = adJsonObject.getString("chartboost_interstitial_keys");
        if (!StringUtils.isEmpty(chartboost_interstitial_keys) && !"null".equalsIgnoreCase(chartboost_interstitial_keys))
        {
            List<Map<String, Object>> key_list = new ArrayList<>();
            String[] key_arr = chartboost_interstitial_keys.trim().split(" ");
            for (String key_item : key_arr)
            {
                String[] key_item_arr = key_item.split("@");
                // Proportion is the third part, so "id@sig@1" adds the platform once.
                int proportion = Integer.parseInt(key_item_arr[2]);

                Map<String, Object> config = new HashMap<>();
                config.put("appid", key_item_arr[0]);
                config.put("appsign", key_item_arr[1]);
                config.put("proportion", proportion);
                config.put("LPAKAK", 2);

                key_list.add(config);
            }

            if (key_list.size() > 0)
            {
                Map<String, Object> config = key_list.get(random.nextInt(key_list.size()));
                int proportion = (Integer) config.get("proportion");
                AdPlatform ad = createAd(2);
                if (ad != null)
                {
                    ad.loadConfig(context, config);
                    for (int i = proportion; i > 0; i--)
                    {
                        if (i > 0)
                        {
                            interstitialAds.add(ad);
                        }
                    }
                }
            }
        }
    }

    /**
     * appid@placeid@proportion tokens from baidu_interstitial_keys, built with createAd(7). A
     * token such as "a@p@0" configures a platform but adds it zero times, so that draw contributes
     * nothing.
     */
    public final void loadBaiduInterstitial(Context context, JSONObject adJsonObject)
    {
        String baidu_interstitial_keys = adJsonObject.getString("baidu_interstitial_keys");
        if (!StringUtils.isEmpty(baidu_interstitial_keys) && !"null".equalsIgnoreCase(baidu_interstitial_keys))
        {
            List<Map<String, Object>> key_list = new ArrayList<>();
            String[] key_arr = baidu_interstitial_keys.trim().split(" ");
            for (String key_item : key_arr)
            {
                String[] key_item_arr = key_item.split("@");
                // Proportion comes from the third part, as in the other three-part loaders.
                int proportion = Integer.parseInt(key_item_arr[2]);

                Map<String, Object> config = new HashMap<>();
                config.put("appid", key_item_arr[0]);
                config.put("placeid", key_item_arr[1]);
                config.put("proportion", proportion);
                config.put("LPAKAK", 2);

                key_list.add(config);
            }

            if (key_list.size() > 0)
            {
                Map<String, Object> config = key_list.get(random.nextInt(key_list.size()));
                int proportion = (Integer) config.get("proportion");
                AdPlatform ad = createAd(7);
                if (ad != null)
                {
                    ad.loadConfig(context, config);
                    for (int i = proportion; i > 0; i--)
                    {
                        if (i > 0)
                        {
                            interstitialAds.add(ad);
                        }
                    }
                }
            }
        }
    }

    /**
     * appid@placeid@proportion tokens from bytedance_interstitial_keys, built with createAd(15)
     * and appended to interstitialAds with LPAKAK 2.
     */
    public final void loadBytedanceInterstitial(Context context, JSONObject adJsonObject)
    {
        String bytedance_interstitial_keys = adJsonObject.getString("bytedance_interstitial_keys");
        if (!StringUtils.isEmpty(bytedance_interstitial_keys) && !"null".equalsIgnoreCase(bytedance_interstitial_keys))
        {
            List<Map<String, Object>> key_list = new ArrayList<>();
            String[] key_arr = bytedance_interstitial_keys.trim().split(" ");
            for (String key_item : key_arr)
            {
                String[] key_item_arr = key_item.split("@");
                // A missing third part throws ArrayIndexOutOfBoundsException here and stops
                // loadAds.
                int proportion = Integer.parseInt(key_item_arr[2]);

                Map<String, Object> config = new HashMap<>();
                config.put("appid", key_item_arr[0]);
                config.put("placeid", key_item_arr[1]);
                config.put("proportion", proportion);
                config.put("LPAKAK", 2);

                key_list.add(config);
            }

            if (key_list.size() > 0)
            {
                Map<String, Object> config = key_list.get(random.nextInt(key_list.size()));
                int proportion = (Integer) config.get("proportion");
                AdPlatform ad = createAd(15);
                if (ad != null)
                {
                    ad.loadConfig(context, config);
                    for (int i = proportion; i > 0; i--)
                    {
                        if (i > 0)
                        {
                            interstitialAds.add(ad);
                        }
                    }
                }
            }
        }
    }

    /**
     * Works like loadAdmobInterstitial but fills bannerAds with LPAKAK 1 and also reads
     * admob_banner_size. The size goes into the maps only when it is non-empty; otherwise they
     * have no bannerSize entry at all.
     */
    public final void loadAdmobBanner(Context context, JSONObject adJsonObject)
    {
        String admob_banner_keys = adJsonObject.getString("admob_banner_keys");
        // Read even when the key string is empty; it is only used inside the token loop.
        String admob_banner_size = adJsonObject.getString("admob_banner_size");
        if (!StringUtils.isEmpty(admob_banner_keys) && !"null".equalsIgnoreCase(admob_banner_keys))
        {
            List<Map<String, Object>> key_list = new ArrayList<>();
            String[] key_arr = admob_banner_keys.trim().split(" ");
            for (String key_item : key_arr)
            {
                String[] key_item_arr = key_item.split("@");
                int proportion = Integer.parseInt(key_item_arr[1]);

                Map<String, Object> config = new HashMap<>();
                config.put("key", key_item_arr[0]);
                config.put("proportion", proportion);
                config.put("LPAKAK", 1);

                // Tested for each token, although the value is the same for all of them.
                if (!StringUtils.isEmpty(admob_banner_size))
                {
                    config.put("bannerSize", admob_banner_size);
                }

                key_list.add(config);
            }

            if (key_list.size() > 0)
            {
                Map<String, Object> config = key_list.get(random.nextInt(key_list.size()));
                int proportion = (Integer) config.get("proportion");
                AdPlatform ad = createAd(1);
                if (ad != null)
                {
                    ad.loadConfig(context, config);
                    // Proportion copies of the one object go into bannerAds. Weight 2 here against
                    // 1 from another banner loader makes this platform come up in 2 of 3 draws by
                    // onResume or showBannerAd.
                    for (int i = proportion; i > 0; i--)
                    {
                        bannerAds.add(ad);
                    }
                }
            }
        }
    }

    /**
     * appid@placeid@proportion tokens from gdt_banner_keys, built with createAd(4) and LPAKAK 1.
     * Unlike loadAdmobBanner, no banner size is added to the map.
     */
    public final void loadGdtBanner(Context context, JSONObject adJsonObject)
    {
        String gdt_banner_keys = adJsonObject.getString("gdt_banner_keys");
        if (!StringUtils.isEmpty(gdt_banner_keys) && !"null".equalsIgnoreCase(gdt_banner_keys))
        {
            List<Map<String, Object>> key_list = new ArrayList<>();
            String[] key_arr = gdt_banner_keys.trim().split(" ");
            for (String key_item : key_arr)
            {
                String[] key_item_arr = key_item.split("@");
                // The third part is the weight; "a@p@4" adds four copies.
                int proportion = Integer.parseInt(key_item_arr[2]);

                Map<String, Object> config = new HashMap<>();
                config.put("appid", key_item_arr[0]);
                config.put("placeid", key_item_arr[1]);
                config.put("proportion", proportion);
                config.put("LPAKAK", 1);

                key_list.add(config);
            }
            if (key_list.size() > 0)
            {
                Map<String, Object> config = key_list.get(random.nextInt(key_list.size()));
                int proportion = (Integer) config.get("proportion");
                AdPlatform ad = createAd(4);
                if (ad != null)
                {
                    ad.loadConfig(context, config);
                    for (int i = proportion; i > 0; i--)
                    {
                        bannerAds.add(ad);
                    }
                }
            }
        }
    }

    /**
     * appid@placeid@proportion tokens from baidu_banner_keys, built with createAd(7) and appended
     * to bannerAds.
     */
    public final void loadBaiduBanner(Context context, JSONObject adJsonObject)
    {
        String baidu_banner_keys = adJsonObject.getString("baidu_banner_keys");
        if (!StringUtils.isEmpty(baidu_banner_keys) && !"null".equalsIgnoreCase(baidu_banner_keys))
        {
            List<Map<String, Object>> key_list = new ArrayList<>();
            String[] key_arr = baidu_banner_keys.trim().split(" ");
            for (String key_item : key_arr)
            {
                String[] key_item_arr = key_item.split("@");
                // A non-numeric third part throws NumberFormatException here.
                int proportion = Integer.parseInt(key_item_arr[2]);

                Map<String, Object> config = new HashMap<>();
                config.put("appid", key_item_arr[0]);
                config.put("placeid", key_item_arr[1]);
                config.put("proportion", proportion);
                config.put("LPAKAK", 1);

                key_list.add(config);
            }
            if (key_list.size() > 0)
            {
                Map<String, Object> config = key_list.get(random.nextInt(key_list.size()));
                int proportion = (Integer) config.get("proportion");
                AdPlatform ad = createAd(7);
                if (ad != null)
                {
                    ad.loadConfig(context, config);
                    for (int i = proportion; i > 0; i--)
                    {
                        bannerAds.add(ad);
                    }
                }
            }
        }
    }

    /**
     * appid@placeid@proportion tokens from bytedance_banner_keys, built with createAd(15) and
     * appended to bannerAds with LPAKAK 1.
     */
    public final void loadBytedanceBanner(Context context, JSONObject adJsonObject)
    {
        String bytedance_banner_keys = adJsonObject.getString("bytedance_banner_keys");
        if (!StringUtils.isEmpty(bytedance_banner_keys) && !"null".equalsIgnoreCase(bytedance_banner_keys))
        {
            List<Map<String, Object>> key_list = new ArrayList<>();
            String[] key_arr = bytedance_banner_keys.trim().split(" ");
            for (String key_item : key_arr)
            {
                String[] key_item_arr = key_item.split("@");
                // Proportion is the third part, as in the other three-part loaders.
                int proportion = Integer.parseInt(key_item_arr[2]);

                Map<String, Object> config = new HashMap<>();
                config.put("appid", key_item_arr[0]);
                config.put("placeid", key_item_arr[1]);
                config.put("proportion", proportion);
                config.put("LPAKAK", 1);

                key_list.add(config);
            }
            if (key_list.size() > 0)
            {
                Map<String, Object> config = key_list.get(random.nextInt(key_list.size()));
                int proportion = (Integer) config.get("proportion");
                AdPlatform ad = createAd(15);
                if (ad != null)
                {
                    ad.loadConfig(context, config);
                    for (int i = proportion; i > 0; i--)
                    {
                        bannerAds.add(ad);
                    }
                }
            }
        }
    }

    /**
     * key@proportion tokens from admob_splash_keys, built with createAd(1) and LPAKAK 3, and added
     * to splashAds, which showSplashAd draws from.
     */
    public final void loadAdmobSplash(Context context, JSONObject adJsonObject)
    {
        String admob_splash_keys = adJsonObject.getString("admob_splash_keys");
        if (!StringUtils.isEmpty(admob_splash_keys) && !"null".equalsIgnoreCase(admob_splash_keys))
        {
            List<Map<String, Object>> key_list = new ArrayList<>();
            String[] key_arr = admob_splash_keys.trim().split(" ");
            for (String key_item : key_arr)
            {
                String[] key_item_arr = key_item.split("@");
                // The second part is the weight, so "k@2" adds two copies.
                int proportion = Integer.parseInt(key_item_arr[1]);

                Map<String, Object> config = new HashMap<>();
                config.put("key", key_item_arr[0]);
                config.put("proportion", proportion);
                config.put("LPAKAK", 3);

                key_list.add(config);
            }

            if (key_list.size() > 0)
            {
                Map<String, Object> config = key_list.get(random.nextInt(key_list.size()));
                int proportion = (Integer) config.get("proportion");
                AdPlatform ad = createAd(1);
                if (ad != null)
                {
                    ad.loadConfig(context, config);
                    for (int i = proportion; i > 0; i--)
                    {
                        if (i > 0)
                        {
                            splashAds.add(ad);
                        }
                    }
                }
            }
        }
    }

    /**
     * appid@placeid@proportion tokens from gdt_splash_keys, built with createAd(4) and added to
     * splashAds.
     */
    public final void loadGdtSplash(Context context, JSONObject adJsonObject)
    {
        String gdt_splash_keys = adJsonObject.getString("gdt_splash_keys");
        if (!StringUtils.isEmpty(gdt_splash_keys) && !"null".equalsIgnoreCase(gdt_splash_keys))
        {
            List<Map<String, Object>> key_list = new ArrayList<>();
            String[] key_arr = gdt_splash_keys.trim().split(" ");
            for (String key_item : key_arr)
            {
                String[] key_item_arr = key_item.split("@");
                // A token with fewer than two @ signs throws here.
                int proportion = Integer.parseInt(key_item_arr[2]);

                Map<String, Object> config = new HashMap<>();
                config.put("appid", key_item_arr[0]);
                config.put("placeid", key_item_arr[1]);
                config.put("proportion", proportion);
                config.put("LPAKAK", 3);

                key_list.add(config);
            }
            if (key_list.size() > 0)
            {
                Map<String, Object> config = key_list.get(random.nextInt(key_list.size()));
                int proportion = (Integer) config.get("proportion");
                AdPlatform ad = createAd(4);
                if (ad != null)
                {
                    ad.loadConfig(context, config);
                    for (int i = proportion; i > 0; i--)
                    {
                        splashAds.add(ad);
                    }
                }
            }
        }
    }

    /**
     * appid@placeid@proportion tokens from baidu_splash_keys, built with createAd(7) and added to
     * splashAds with LPAKAK 3.
     */
    public final void loadBaiduSplash(Context context, JSONObject adJsonObject)
    {
        String baidu_splash_keys = adJsonObject.getString("baidu_splash_keys");
        if (!StringUtils.isEmpty(baidu_splash_keys) && !"null".equalsIgnoreCase(baidu_splash_keys))
        {
            List<Map<String, Object>> key_list = new ArrayList<>();
            String[] key_arr = baidu_splash_keys.trim().split(" ");
            for (String key_item : key_arr)
            {
                String[] key_item_arr = key_item.split("@");
                // Proportion is the third part.
                int proportion = Integer.parseInt(key_item_arr[2]);

                Map<String, Object> config = new HashMap<>();
                config.put("appid", key_item_arr[0]);
                config.put("placeid", key_item_arr[1]);
                config.put("proportion", proportion);
                config.put("LPAKAK", 3);

                key_list.add(config);
            }

            if (key_list.size() > 0)
            {
                Map<String, Object> config = key_list.get(random.nextInt(key_list.size()));
                int proportion = (Integer) config.get("proportion");
                AdPlatform ad = createAd(7);
                if (ad != null)
                {
                    ad.loadConfig(context, config);
                    for (int i = proportion; i > 0; i--)
                    {
                        splashAds.add(ad);
                    }
                }
            }
        }
    }

    /**
     * appid@placeid@proportion tokens from bytedance_splash_keys, built with createAd(15) and
     * added to splashAds.
     */
    public final void loadBytedanceSplash(Context context, JSONObject adJsonObject)
    {
        String bytedance_splash_keys = adJsonObject.getString("bytedance_splash_keys");
        if (!StringUtils.isEmpty(bytedance_splash_keys) && !"null".equalsIgnoreCase(bytedance_splash_keys))
        {
            List<Map<String, Object>> key_list = new ArrayList<>();
            String[] key_arr = bytedance_splash_keys.trim().split(" ");
            for (String key_item : key_arr)
            {
                String[] key_item_arr = key_item.split("@");
                // A non-numeric third part throws NumberFormatException and stops loadAds.
                int proportion = Integer.parseInt(key_item_arr[2]);

                Map<String, Object> config = new HashMap<>();
                config.put("appid", key_item_arr[0]);
                config.put("placeid", key_item_arr[1]);
                config.put("proportion", proportion);
                config.put("LPAKAK", 3);

                key_list.add(config);
            }

            if (key_list.size() > 0)
            {
                Map<String, Object> config = key_list.get(random.nextInt(key_list.size()));
                int proportion = (Integer) config.get("proportion");
                AdPlatform ad = createAd(15);
                if (ad != null)
                {
                    ad.loadConfig(context, config);
                    for (int i = proportion; i > 0; i--)
                    {
                        splashAds.add(ad);
                    }
                }
            }
        }
    }

    /**
     * key@proportion tokens from admob_carousel_keys, built with createAd(1) and LPAKAK 4, and
     * added to carouselAds.
     */
    public final void loadAdmobCarousel(Context context, JSONObject adJsonObject)
    {
        String admob_carousel_keys = adJsonObject.getString("admob_carousel_keys");
        if (!StringUtils.isEmpty(admob_carousel_keys) && !"null".equalsIgnoreCase(admob_carousel_keys))
        {
            List<Map<String, Object>> key_list = new ArrayList<>();
            String[] key_arr = admob_carousel_keys.trim().split(" ");
            for (String key_item : key_arr)
            {
                String[] key_item_arr = key_item.split("@");
                // The second part is the weight.
                int proportion = Integer.parseInt(key_item_arr[1]);

                Map<String, Object> config = new HashMap<>();
                config.put("key", key_item_arr[0]);
                config.put("proportion", proportion);
                config.put("LPAKAK", 4);

                key_list.add(config);
            }
            if (key_list.size() > 0)
            {
                Map<String, Object> config = key_list.get(random.nextInt(key_list.size()));
                int proportion = (Integer) config.get("proportion");
                AdPlatform ad = createAd(1);
                if (ad != null)
                {
                    ad.loadConfig(context, config);
                    for (int i = proportion; i > 0; i--)
                    {
                        carouselAds.add(ad);
                    }
                }
            }
        }
    }

    /**
     * appid@placeid@proportion tokens from gdt_carousel_keys, built with createAd(4) and added to
     * carouselAds.
     */
    public final void loadGdtCarousel(Context context, JSONObject adJsonObject)
    {
        String gdt_carousel_keys = adJsonObject.getString("gdt_carousel_keys");
        if (!StringUtils.isEmpty(gdt_carousel_keys) && !"null".equalsIgnoreCase(gdt_carousel_keys))
        {
            List<Map<String, Object>> key_list = new ArrayList<>();
            String[] key_arr = gdt_carousel_keys.trim().split(" ");
            for (String key_item : key_arr)
            {
                String[] key_item_arr = key_item.split("@");
                // Proportion is the third part.
                int proportion = Integer.parseInt(key_item_arr[2]);

                Map<String, Object> config = new HashMap<>();
                config.put("appid", key_item_arr[0]);
                config.put("placeid", key_item_arr[1]);
                config.put("proportion", proportion);
                config.put("LPAKAK", 4);

                key_list.add(config);
            }
            if (key_list.size() > 0)
            {
                Map<String, Object> config = key_list.get(random.nextInt(key_list.size()));
                int proportion = (Integer) config.get("proportion");
                AdPlatform ad = createAd(4);
                if (ad != null)
                {
                    ad.loadConfig(context, config);
                    for (int i = proportion; i > 0; i--)
                    {
                        carouselAds.add(ad);
                    }
                }
            }
        }
    }

    /**
     * appid@placeid@proportion tokens from baidu_carousel_keys, built with createAd(7) and added
     * to carouselAds with LPAKAK 4.
     */
    public final void loadBaiduCarousel(Context context, JSONObject adJsonObject)
    {
        String baidu_carousel_keys = adJsonObject.getString("baidu_carousel_keys");
        if (!StringUtils.isEmpty(baidu_carousel_keys) && !"null".equalsIgnoreCase(baidu_carousel_keys))
        {
            List<Map<String, Object>> key_list = new ArrayList<>();
            String[] key_arr = baidu_carousel_keys.trim().split(" ");
            for (String key_item : key_arr)
            {
                String[] key_item_arr = key_item.split("@");
                // A token with fewer than two @ signs throws here.
                int proportion = Integer.parseInt(key_item_arr[2]);

                Map<String, Object> config = new HashMap<>();
                config.put("appid", key_item_arr[0]);
                config.put("placeid", key_item_arr[1]);
                config.put("proportion", proportion);
                config.put("LPAKAK", 4);

                key_list.add(config);
            }
            if (key_list.size() > 0)
            {
                Map<String, Object> config = key_list.get(random.nextInt(key_list.size()));
                int proportion = (Integer) config.get("proportion");
                AdPlatform ad = createAd(7);
                if (ad != null)
                {
                    ad.loadConfig(context, config);
                    for (int i = proportion; i > 0; i--)
                    {
                        carouselAds.add(ad);
                    }
                }
            }
        }
    }

    /**
     * appid@placeid@proportion tokens from bytedance_carousel_keys, built with createAd(15) and
     * added to carouselAds.
     */
    public final void loadBytedanceCarousel(Context context, JSONObject adJsonObject)
    {
        String bytedance_carousel_keys = adJsonObject.getString("bytedance_carousel_keys");
        if (!StringUtils.isEmpty(bytedance_carousel_keys) && !"null".equalsIgnoreCase(bytedance_carousel_keys))
        {
            List<Map<String, Object>> key_list = new ArrayList<>();
            String[] key_arr = bytedance_carousel_keys.trim().split(" ");
            for (String key_item : key_arr)
            {
                String[] key_item_arr = key_item.split("@");
                // Proportion is the third part.
                int proportion = Integer.parseInt(key_item_arr[2]);

                Map<String, Object> config = new HashMap<>();
                config.put("appid", key_item_arr[0]);
                config.put("placeid", key_item_arr[1]);
                config.put("proportion", proportion);
                config.put("LPAKAK", 4);

                key_list.add(config);
            }
            if (key_list.size() > 0)
            {
                Map<String, Object> config = key_list.get(random.nextInt(key_list.size()));
                int proportion = (Integer) config.get("proportion");
                AdPlatform ad = createAd(15);
                if (ad != null)
                {
                    ad.loadConfig(context, config);
                    for (int i = proportion; i > 0; i--)
                    {
                        carouselAds.add(ad);
                    }
                }
            }
        }
    }

    /**
     * key@proportion tokens from admob_flow_keys, built with createAd(1) and LPAKAK 5, and added
     * to flowAds.
     */
    public final void loadAdmobFlow(Context context, JSONObject adJsonObject)
    {
        String admob_flow_keys = adJsonObject.getString("admob_flow_keys");
        if (!StringUtils.isEmpty(admob_flow_keys) && !"null".equalsIgnoreCase(admob_flow_keys))
        {
            List<Map<String, Object>> key_list = new ArrayList<>();
            String[] key_arr = admob_flow_keys.trim().split(" ");
            for (String key_item : key_arr)
            {
                String[] key_item_arr = key_item.split("@");
                // The second part is the weight.
                int proportion = Integer.parseInt(key_item_arr[1]);

                Map<String, Object> config = new HashMap<>();
                config.put("key", key_item_arr[0]);
                config.put("proportion", proportion);
                config.put("LPAKAK", 5);

                key_list.add(config);
            }
            if (key_list.size() > 0)
            {
                Map<String, Object> config = key_list.get(random.nextInt(key_list.size()));
                int proportion = (Integer) config.get("proportion");
                AdPlatform ad = createAd(1);
                if (ad != null)
                {
                    ad.loadConfig(context, config);
                    for (int i = proportion; i > 0; i--)
                    {
                        flowAds.add(ad);
                    }
                }
            }
        }
    }

    /**
     * appid@placeid@proportion tokens from gdt_flow_keys, built with createAd(4) and added to
     * flowAds.
     */
    public final void loadGdtFlow(Context context, JSONObject adJsonObject)
    {
        String gdt_flow_keys = adJsonObject.getString("gdt_flow_keys");
        if (!StringUtils.isEmpty(gdt_flow_keys) && !"null".equalsIgnoreCase(gdt_flow_keys))
        {
            List<Map<String, Object>> key_list = new ArrayList<>();
            String[] key_arr = gdt_flow_keys.trim().split(" ");
            for (String key_item : key_arr)
            {
                String[] key_item_arr = key_item.split("@");
                // Proportion is the third part.
                int proportion = Integer.parseInt(key_item_arr[2]);

                Map<String, Object> config = new HashMap<>();
                config.put("appid", key_item_arr[0]);
                config.put("placeid", key_item_arr[1]);
                config.put("proportion", proportion);
                config.put("LPAKAK", 5);

                key_list.add(config);
            }
            if (key_list.size() > 0)
            {
                Map<String, Object> config = key_list.get(random.nextInt(key_list.size()));
                int proportion = (Integer) config.get("proportion");
                AdPlatform ad = createAd(4);
                if (ad != null)
                {
                    ad.loadConfig(context, config);
                    for (int i = proportion; i > 0; i--)
                    {
                        flowAds.add(ad);
                    }
                }
            }
        }
    }

    /**
     * appid@placeid@proportion tokens from baidu_flow_keys, built with createAd(7) and added to
     * flowAds with LPAKAK 5.
     */
    public final void loadBaiduFlow(Context context, JSONObject adJsonObject)
    {
        String baidu_flow_keys = adJsonObject.getString("baidu_flow_keys");
        if (!StringUtils.isEmpty(baidu_flow_keys) && !"null".equalsIgnoreCase(baidu_flow_keys))
        {
            List<Map<String, Object>> key_list = new ArrayList<>();
            String[] key_arr = baidu_flow_keys.trim().split(" ");
            for (String key_item : key_arr)
            {
                String[] key_item_arr = key_item.split("@");
                // A non-numeric third part throws NumberFormatException here.
                int proportion = Integer.parseInt(key_item_arr[2]);

                Map<String, Object> config = new HashMap<>();
                config.put("appid", key_item_arr[0]);
                config.put("placeid", key_item_arr[1]);
                config.put("proportion", proportion);
                config.put("LPAKAK", 5);

                key_list.add(config);
            }
            if (key_list.size() > 0)
            {
                Map<String, Object> config = key_list.get(random.nextInt(key_list.size()));
                int proportion = (Integer) config.get("proportion");
                AdPlatform ad = createAd(7);
                if (ad != null)
                {
                    ad.loadConfig(context, config);
                    for (int i = proportion; i > 0; i--)
                    {
                        flowAds.add(ad);
                    }
                }
            }
        }
    }

    /**
     * appid@placeid@proportion tokens from bytedance_flow_keys, built with createAd(15) and added
     * to flowAds.
     */
    public final void loadBytedanceFlow(Context context, JSONObject adJsonObject)
    {
        String bytedance_flow_keys = adJsonObject.getString("bytedance_flow_keys");
        if (!StringUtils.isEmpty(bytedance_flow_keys) && !"null".equalsIgnoreCase(bytedance_flow_keys))
        {
            List<Map<String, Object>> key_list = new ArrayList<>();
            String[] key_arr = bytedance_flow_keys.trim().split(" ");
            for (String key_item : key_arr)
            {
                String[] key_item_arr = key_item.split("@");
                // Proportion is the third part.
                int proportion = Integer.parseInt(key_item_arr[2]);

                Map<String, Object> config = new HashMap<>();
                config.put("appid", key_item_arr[0]);
                config.put("placeid", key_item_arr[1]);
                config.put("proportion", proportion);
                config.put("LPAKAK", 5);

                key_list.add(config);
            }
            if (key_list.size() > 0)
            {
                Map<String, Object> config = key_list.get(random.nextInt(key_list.size()));
                int proportion = (Integer) config.get("proportion");
                AdPlatform ad = createAd(15);
                if (ad != null)
                {
                    ad.loadConfig(context, config);
                    for (int i = proportion; i > 0; i--)
                    {
                        flowAds.add(ad);
                    }
                }
            }
        }
    }
    /**
     * key@proportion tokens from admob_area_keys, built with createAd(1) and LPAKAK 6, and added
     * to areaAds.
     */
    public final void loadAdmobArea(Context context, JSONObject adJsonObject)
    {
        String admob_area_keys = adJsonObject.getString("admob_area_keys");
        if (!StringUtils.isEmpty(admob_area_keys) && !"null".equalsIgnoreCase(admob_area_keys))
        {
            List<Map<String, Object>> key_list = new ArrayList<>();
            String[] key_arr = admob_area_keys.trim().split(" ");
            for (String key_item : key_arr)
            {
                String[] key_item_arr = key_item.split("@");
                // The second part is the weight.
                int proportion = Integer.parseInt(key_item_arr[1]);

                Map<String, Object> config = new HashMap<>();
                config.put("key", key_item_arr[0]);
                config.put("proportion", proportion);
                config.put("LPAKAK", 6);

                key_list.add(config);
            }
            if (key_list.size() > 0)
            {
                Map<String, Object> config = key_list.get(random.nextInt(key_list.size()));
                int proportion = (Integer) config.get("proportion");
                AdPlatform ad = createAd(1);
                if (ad != null)
                {
                    ad.loadConfig(context, config);
                    for (int i = proportion; i > 0; i--)
                    {
                        areaAds.add(ad);
                    }
                }
            }
        }
    }

    /**
     * appid@placeid@proportion tokens from gdt_area_keys, built with createAd(4) and added to
     * areaAds.
     */
    public final void loadGdtArea(Context context, JSONObject adJsonObject)
    {
        String gdt_area_keys = adJsonObject.getString("gdt_area_keys");
        if (!StringUtils.isEmpty(gdt_area_keys) && !"null".equalsIgnoreCase(gdt_area_keys))
        {
            List<Map<String, Object>> key_list = new ArrayList<>();
            String[] key_arr = gdt_area_keys.trim().split(" ");
            for (String key_item : key_arr)
            {
                String[] key_item_arr = key_item.split("@");
                // Proportion is the third part.
                int proportion = Integer.parseInt(key_item_arr[2]);

                Map<String, Object> config = new HashMap<>();
                config.put("appid", key_item_arr[0]);
                config.put("placeid", key_item_arr[1]);
                config.put("proportion", proportion);
                config.put("LPAKAK", 6);

                key_list.add(config);
            }
            if (key_list.size() > 0)
            {
                Map<String, Object> config = key_list.get(random.nextInt(key_list.size()));
                int proportion = (Integer) config.get("proportion");
                AdPlatform ad = createAd(4);
                if (ad != null)
                {
                    ad.loadConfig(context, config);
                    for (int i = proportion; i > 0; i--)
                    {
                        areaAds.add(ad);
                    }
                }
            }
        }
    }

    /**
     * appid@placeid@proportion tokens from baidu_area_keys, built with createAd(7) and added to
     * areaAds with LPAKAK 6.
     */
    public final void loadBaiduArea(Context context, JSONObject adJsonObject)
    {
        String baidu_area_keys = adJsonObject.getString("baidu_area_keys");
        if (!StringUtils.isEmpty(baidu_area_keys) && !"null".equalsIgnoreCase(baidu_area_keys))
        {
            List<Map<String, Object>> key_list = new ArrayList<>();
            String[] key_arr = baidu_area_keys.trim().split(" ");
            for (String key_item : key_arr)
            {
                String[] key_item_arr = key_item.split("@");
                // A token with fewer than two @ signs throws here.
                int proportion = Integer.parseInt(key_item_arr[2]);

                Map<String, Object> config = new HashMap<>();
                config.put("appid", key_item_arr[0]);
                config.put("placeid", key_item_arr[1]);
                config.put("proportion", proportion);
                config.put("LPAKAK", 6);

                key_list.add(config);
            }
            if (key_list.size() > 0)
            {
                Map<String, Object> config = key_list.get(random.nextInt(key_list.size()));
                int proportion = (Integer) config.get("proportion");
                AdPlatform ad = createAd(7);
                if (ad != null)
                {
                    ad.loadConfig(context, config);
                    for (int i = proportion; i > 0; i--)
                    {
                        areaAds.add(ad);
                    }
                }
            }
        }
    }

    /**
     * appid@placeid@proportion tokens from bytedance_area_keys, built with createAd(15) and added
     * to areaAds.
     */
    public final void loadBytedanceArea(Context context, JSONObject adJsonObject)
    {
        String bytedance_area_keys = adJsonObject.getString("bytedance_area_keys");
        if (!StringUtils.isEmpty(bytedance_area_keys) && !"null".equalsIgnoreCase(bytedance_area_keys))
        {
            List<Map<String, Object>> key_list = new ArrayList<>();
            String[] key_arr = bytedance_area_keys.trim().split(" ");
            for (String key_item : key_arr)
            {
                String[] key_item_arr = key_item.split("@");
                // Proportion is the third part.
                int proportion = Integer.parseInt(key_item_arr[2]);

                Map<String, Object> config = new HashMap<>();
                config.put("appid", key_item_arr[0]);
                config.put("placeid", key_item_arr[1]);
                config.put("proportion", proportion);
                config.put("LPAKAK", 6);

                key_list.add(config);
            }
            if (key_list.size() > 0)
            {
                Map<String, Object> config = key_list.get(random.nextInt(key_list.size()));
                int proportion = (Integer) config.get("proportion");
                AdPlatform ad = createAd(15);
                if (ad != null)
                {
                    ad.loadConfig(context, config);
                    for (int i = proportion; i > 0; i--)
                    {
                        areaAds.add(ad);
                    }
                }
            }
        }
    }
    /**
     * key@proportion tokens from admob_reward_keys, built with createAd(1) and LPAKAK 7, and added
     * to rewardAds. Any copy added here means showReward uses the list and no longer reaches
     * fallbackAd.
     */
    public final void loadAdmobReward(Context context, JSONObject adJsonObject)
    {
        String admob_reward_keys = adJsonObject.getString("admob_reward_keys");
        if (!StringUtils.isEmpty(admob_reward_keys) && !"null".equalsIgnoreCase(admob_reward_keys))
        {
            List<Map<String, Object>> key_list = new ArrayList<>();
            String[] key_arr = admob_reward_keys.trim().split(" ");
            for (String key_item : key_arr)
            {
                String[] key_item_arr = key_item.split("@");
                // The second part is the weight.
                int proportion = Integer.parseInt(key_item_arr[1]);

                Map<String, Object> config = new HashMap<>();
                config.put("key", key_item_arr[0]);
                config.put("proportion", proportion);
                config.put("LPAKAK", 7);

                key_list.add(config);
            }

            if (key_list.size() > 0)
            {
                Map<String, Object> config = key_list.get(random.nextInt(key_list.size()));
                int proportion = (Integer) config.get("proportion");
                AdPlatform ad = createAd(1);
                if (ad != null)
                {
                    ad.loadConfig(context, config);
                    for (int i = proportion; i > 0; i--)
                    {
                        if (i > 0)
                        {
                            rewardAds.add(ad);
                        }
                    }
                }
            }
        }
    }

    /**
     * appid@placeid@proportion tokens from gdt_reward_keys, built with createAd(4) and added to
     * rewardAds.
     */
    public final void loadGdtReward(Context context, JSONObject adJsonObject)
    {
        String gdt_reward_keys = adJsonObject.getString("gdt_reward_keys");
        if (!StringUtils.isEmpty(gdt_reward_keys) && !"null".equalsIgnoreCase(gdt_reward_keys))
        {
            List<Map<String, Object>> key_list = new ArrayList<>();
            String[] key_arr = gdt_reward_keys.trim().split(" ");
            for (String key_item : key_arr)
            {
                String[] key_item_arr = key_item.split("@");
                // Proportion is the third part.
                int proportion = Integer.parseInt(key_item_arr[2]);

                Map<String, Object> config = new HashMap<>();
                config.put("appid", key_item_arr[0]);
                config.put("placeid", key_item_arr[1]);
                config.put("proportion", proportion);
                config.put("LPAKAK", 7);

                key_list.add(config);
            }
            if (key_list.size() > 0)
            {
                Map<String, Object> config = key_list.get(random.nextInt(key_list.size()));
                int proportion = (Integer) config.get("proportion");
                AdPlatform ad = createAd(4);
                if (ad != null)
                {
                    ad.loadConfig(context, config);
                    for (int i = proportion; i > 0; i--)
                    {
                        rewardAds.add(ad);
                    }
                }
            }
        }
    }

    /**
     * appid@placeid@proportion tokens from bytedance_reward_keys, built with createAd(15) and
     * added to rewardAds with LPAKAK 7.
     */
    public final void loadBytedanceReward(Context context, JSONObject adJsonObject)
    {
        String bytedance_reward_keys = adJsonObject.getString("bytedance_reward_keys");
        if (!StringUtils.isEmpty(bytedance_reward_keys) && !"null".equalsIgnoreCase(bytedance_reward_keys))
        {
            List<Map<String, Object>> key_list = new ArrayList<>();
            String[] key_arr = bytedance_reward_keys.trim().split(" ");
            for (String key_item : key_arr)
            {
                String[] key_item_arr = key_item.split("@");
                // A non-numeric third part throws NumberFormatException here.
                int proportion = Integer.parseInt(key_item_arr[2]);

                Map<String, Object> config = new HashMap<>();
                config.put("appid", key_item_arr[0]);
                config.put("placeid", key_item_arr[1]);
                config.put("proportion", proportion);
                config.put("LPAKAK", 7);

                key_list.add(config);
            }
            if (key_list.size() > 0)
            {
                Map<String, Object> config = key_list.get(random.nextInt(key_list.size()));
                int proportion = (Integer) config.get("proportion");
                AdPlatform ad = createAd(15);
                if (ad != null)
                {
                    ad.loadConfig(context, config);
                    for (int i = proportion; i > 0; i--)
                    {
                        rewardAds.add(ad);
                    }
                }
            }
        }
    }
    /**
     * Ignores both arguments and builds a new RewardAdHandler directly rather than through
     * createAd. A Throwable from that construction is not caught here and leaves loadAds. Each
     * loadAds replaces the previous fallbackAd.
     */
    public final void loadFallbackAd(Context context, JSONObject adJsonObject)
    {
        fallbackAd = new RewardAdHandler();
    }

    /**
     * Redraws both current platforms on every resume, weighted by the list copies, then forwards
     * the resume to them. The platform that receives onPause and the later callbacks is the one
     * drawn at the most recent resume.
     */
    @Override
    public void onResume(Activity activity)
    {
        if (bannerAds.size() > 0)
        {
            // Skipped when bannerAds is empty, so currentBanner keeps its earlier value, possibly
            // one drawn before the last loadAds.
            currentBanner = (AdPlatform) bannerAds.get(random.nextInt(bannerAds.size()));
        }

        if (interstitialAds.size() > 0)
        {
            currentInterstitial = (AdPlatform) interstitialAds.get(random.nextInt(interstitialAds.size()));
        }

        // Runs even when nothing was drawn this time, reaching a platform drawn at an earlier
        // resume.
        if (currentBanner != null)
        {
            currentBanner.onResume(activity);
        }
        if (currentInterstitial != null)
        {
            currentInterstitial.onResume(activity);
        }
    }

    /**
     * Forwards only to the two platforms drawn by the last onResume; other list entries, including
     * ones shown through the show methods, get no pause from here.
     */
    @Override
    public void onPause(Activity activity)
    {
        if (currentBanner != null)
        {
            currentBanner.onPause(activity);
        }
        if (currentInterstitial != null)
        {
            currentInterstitial.onPause(activity);
        }
    }

    /**
     * Forwards to the same two current platforms; neither field is cleared afterwards.
     */
    @Override
    public void onStop(Activity activity)
    {
        if (currentBanner != null)
        {
            currentBanner.onStop(activity);
        }
        if (currentInterstitial != null)
        {
            currentInterstitial.onStop(activity);
        }
    }

    /**
     * Neither current field is cleared after forwarding, so both stay set and get the callbacks of
     * any later Activity.
     */
    @Override
    public void onDestroy(Activity activity)
    {
        if (currentBanner != null)
        {
            currentBanner.onDestroy(activity);
        }
        if (currentInterstitial != null)
        {
            currentInterstitial.onDestroy(activity);
        }
    }

    /**
     * Before the first onResume both current fields are null, and nothing is forwarded.
     */
    @Override
    public void onStart(Activity activity)
    {
        if (currentBanner != null)
        {
            currentBanner.onStart(activity);
        }
        if (currentInterstitial != null)
        {
            currentInterstitial.onStart(activity);
        }
    }

    /**
     * Forwards to whichever platforms the last onResume drew.
     */
    @Override
    public void onRestart(Activity activity)
    {
        if (currentBanner != null)
        {
            currentBanner.onRestart(activity);
        }
        if (currentInterstitial != null)
        {
            currentInterstitial.onRestart(activity);
        }
    }

    /**
     * True if the current interstitial platform reports it is ready. Otherwise the current banner
     * platform is asked the same question, and the result is false only when neither is set or
     * neither is ready. interstitialAds is not consulted, so a true result is about the platform
     * drawn at the last onResume.
     */
    @Override
    public boolean isInterstitialReady(Activity activity)
    {
        if (currentInterstitial != null)
        {
            if (currentInterstitial.isInterstitialReady(activity))
            {
                return true;
            }
        }
        if (currentBanner != null)
        {
            if (currentBanner.isInterstitialReady(activity))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Used by onCreate and bindActivity; it does nothing until onResume has drawn at least one
     * current platform.
     */
    @Override
    public void onPrepare(Activity activity)
    {
        if (currentBanner != null)
        {
            currentBanner.onPrepare(activity);
        }
        if (currentInterstitial != null)
        {
            currentInterstitial.onPrepare(activity);
        }
    }

    /**
     * Builds a new platform with code 1 just for the consent request. If that gives null, the
     * callback gets true with the text "not GDPR" at once; with a null callback, nothing happens.
     */
    public void requestGdpr(Activity activity, OnLoadDataCallback callback)
    {
        AdPlatform ad = createAd(1);
        if (ad == null)
        {
            if (callback != null)
            {
                callback.onLoadData(true, "not GDPR");
            }
        }
        else
        {
            // The cast holds because createAd(1) returns either an AdmobAd or null.
            AdmobAd ad1 = (AdmobAd) ad;
            ad1.requestGDPR(activity, callback);
        }
    }

    /**
     * Always applies the interval. When the call is throttled or interstitialAds is empty, the
     * listener is never called, so callers cannot rely on a callback arriving.
     */
    @Override
    public void showInterstitial(Activity activity, InterstitialAdListener listener)
    {
        showInterstitialIfDue(activity, false, listener);
    }

    public void showInterstitialDefault(Activity activity)
    {
        // null cannot bind to the boolean overload, so this resolves to the listener form and
        // takes the throttled path with no listener.
        showInterstitial(activity, null);
    }

    /**
     * Uses a weighted draw from rewardAds when any reward platform was loaded, otherwise
     * fallbackAd, and otherwise reports failure to the listener. The checks in canShowFallback are
     * not applied here; canShowReward is where they take effect.
     */
    @Override
    public void showReward(Activity activity, RewardAdListener listener)
    {
        if (rewardAds.size() > 0)
        {
            AdPlatform ad = (AdPlatform) rewardAds.get(random.nextInt(rewardAds.size()));
            ad.showReward(activity, listener);
        }
        else if (fallbackAd != null)
        {
            fallbackAd.showReward(activity, listener);
        }
        else
        {
            if (listener != null)
            {
                // -1 is the only failure code this class produces for rewards.
                listener.onFailed(-1);
            }
        }
    }

    public boolean hasRewardAds()
    {
        // rewardAds is only cleared in this class, never reassigned, but it is public, and the
        // null test covers outside replacement.
        return rewardAds != null && rewardAds.size() > 0;
    }

    /**
     * True when a reward platform is loaded, or when the app passes every condition in
     * canShowFallback and fallbackAd is set.
     */
    public boolean canShowReward(BaseApp app)
    {
        return hasRewardAds() || canShowFallback(app);
    }

    /**
     * Passing true skips the time check, but the chosen ad still updates lastInterstitialTime,
     * which delays the next throttled call.
     */
    public void showInterstitial(Activity activity, boolean ignoreInterval)
    {
        showInterstitialIfDue(activity, ignoreInterval, null);
    }

    /**
     * Shows one interstitial if the interval has passed or ignoreInterval is set. With
     * interstitialInterval 60000 and the last show at t = 100000 ms, a call at t = 150000 gives
     * intervalMs 50000 and returns; a call at t = 161000 draws and shows.
     */
    public void showInterstitialIfDue(Activity activity, boolean ignoreInterval, InterstitialAdListener listener)
    {
        // Based on wall-clock time, so a clock set backwards makes intervalMs negative and holds
        // interstitials until time catches up.
        long intervalMs = System.currentTimeMillis() - lastInterstitialTime;
        if (!ignoreInterval && intervalMs < interstitialInterval)
        {
            return;
        }

        if (interstitialAds.size() > 0)
        {
            AdPlatform ad = (AdPlatform) interstitialAds.get(random.nextInt(interstitialAds.size()));
            // Marked before the show call, so the interval restarts even if the platform then
            // fails to show anything.
            markInterstitialShown();
            ad.showInterstitial(activity, listener);
        }
    }

    public void markInterstitialShown()
    {
        setLastInterstitialTime(System.currentTimeMillis());
    }

    /**
     * A fixed dimension resource converted to pixels for the device; it does not depend on which
     * banner platform was loaded or on admob_banner_size.
     */
    public int getBannerHeight(Context context)
    {
        return context.getResources().getDimensionPixelSize(Dimens.bannerHeight);
    }

    /**
     * Draws a splash platform on each call. With none loaded, the listener gets onAdError(-1)
     * right away, which lets a caller move past the splash screen.
     */
    @Override
    public void showSplashAd(Activity activity, ViewGroup viewGroup, View scroller, SplashAdListener listener)
    {
        if (splashAds.size() > 0)
        {
            AdPlatform ad = (AdPlatform) splashAds.get(random.nextInt(splashAds.size()));
            ad.showSplashAd(activity, viewGroup, scroller, listener);
        }
        else
        {
            if (listener != null)
            {
                listener.onAdError(-1);
            }
        }
    }

    public void showCarouselAd(Activity activity, ViewGroup viewGroup)
    {
        // The null resolves to the AdSize overload, which then calls the four-argument form with a
        // null size and a null listener.
        showCarouselAd(activity, viewGroup, null);
    }

    /**
     * With no banner loaded, this returns without calling the listener. Each call draws again, so
     * two containers may get different platforms.
     */
    @Override
    public void showBannerAd(Activity activity, ViewGroup viewGroup, BannerAdListener listener)
    {
        if (bannerAds.size() > 0)
        {
            AdPlatform ad = (AdPlatform) bannerAds.get(random.nextInt(bannerAds.size()));
            ad.showBannerAd(activity, viewGroup, listener);
        }
    }

    public void showBannerAd(Activity activity, ViewGroup viewGroup)
    {
        // Passes a null listener to the three-argument form.
        showBannerAd(activity, viewGroup, null);
    }

    /**
     * Weighted draw from carouselAds; nothing happens and no listener is called when the list is
     * empty.
     */
    @Override
    public void showCarouselAd(Activity activity, ViewGroup viewGroup, AdSize customConfig, CarouselAdListener listener)
    {
        if (carouselAds.size() > 0)
        {
            AdPlatform ad = (AdPlatform) carouselAds.get(random.nextInt(carouselAds.size()));
            ad.showCarouselAd(activity, viewGroup, customConfig, listener);
        }
    }

    public void showCarouselAd(Activity activity, ViewGroup viewGroup, AdSize customConfig)
    {
        // Passes a null listener.
        showCarouselAd(activity, viewGroup, customConfig, null);
    }

    /**
     * Weighted draw from flowAds; nothing happens and no listener is called when the list is
     * empty.
     */
    @Override
    public void showFlowAd(Activity activity, ViewGroup viewGroup, AdSize customConfig, FlowAdListener listener)
    {
        if (flowAds.size() > 0)
        {
            AdPlatform ad = (AdPlatform) flowAds.get(random.nextInt(flowAds.size()));
            ad.showFlowAd(activity, viewGroup, customConfig, listener);
        }
    }

    public void showFlowAd(Activity activity, ViewGroup viewGroup, AdSize customConfig)
    {
        // Passes a null listener.
        showFlowAd(activity, viewGroup, customConfig, null);
    }

    public void showFlowAd(Activity activity, ViewGroup viewGroup)
    {
        // Goes through the three-argument form, so the call ends with a null size and a null
        // listener.
        showFlowAd(activity, viewGroup, null);
    }

    /**
     * Weighted draw from areaAds; nothing happens and the callback is not called when the list is
     * empty.
     */
    @Override
    public void showAreaAdWithCallback(Activity activity, ViewGroup viewGroup, AdSize customConfig, AreaAdListener callback)
    {
        if (areaAds.size() > 0)
        {
            AdPlatform ad = (AdPlatform) areaAds.get(random.nextInt(areaAds.size()));
            ad.showAreaAdWithCallback(activity, viewGroup, customConfig, callback);
        }
    }

    public void showAreaAdWithCallback(Activity activity, ViewGroup viewGroup)
    {
        // Passes a null callback despite the name. It goes through showAreaAd with null and ends
        // in the four-argument form with a null size and a null callback.
        showAreaAd(activity, viewGroup, null);
    }

    public void showAreaAd(Activity activity, ViewGroup viewGroup, AreaAdListener callback)
    {
        // Supplies a null size and keeps the given callback.
        showAreaAdWithCallback(activity, viewGroup, null, callback);
    }

    /**
     * Requires, in order, a non-null app, remote switching enabled, a non-null consent profile and
     * isCanMiniRewardAd, then reports whether fallbackAd is set. The first failed condition
     * returns false.
     */
    public boolean canShowFallback(BaseApp app)
    {
        if (app == null)
        {
            return false;
        }

        boolean remoteEnabled = app.isRemoteEnabled();
        if (!remoteEnabled)
        {
            return false;
        }

        UserProfile profile = app.getConsent();
        if (profile == null)
        {
            return false;
        }

        if (!profile.isCanMiniRewardAd())
        {
            return false;
        }

        return fallbackAd != null;
    }

    /**
     * A screen was created: the current platforms get ready for it.
     */
    public void onCreate(Activity activity)
    {
        // Before the first onResume both current fields are null, so this does nothing then.
        onPrepare(activity);
    }

    /**
     * The screen now in front: the current platforms get ready for it.
     */
    public void bindActivity(Activity activity)
    {
        // Same effect as onCreate; calling both for one Activity forwards onPrepare twice.
        onPrepare(activity);
    }

    public void showBanner(Activity activity, ViewGroup viewGroup)
    {
        // Alias for the two-argument showBannerAd, so no listener is involved.
        showBannerAd(activity, viewGroup);
    }

    public void showRewardAd(Activity activity, RewardAdListener listener)
    {
        // Alias for showReward with the same fallback order.
        showReward(activity, listener);
    }

    public void showAreaAd(Activity activity, ViewGroup viewGroup)
    {
        // Alias that ends in the four-argument area call with a null size and a null callback.
        showAreaAdWithCallback(activity, viewGroup);
    }

    public void showInterstitial(Activity activity)
    {
        // Alias for showInterstitialDefault, so the interval applies and no listener is passed.
        showInterstitialDefault(activity);
    }

    public void setLastInterstitialTime(long lastInterstitialTime)
    {
        // Setting it to the current time delays the next throttled interstitial by a full
        // interval; a time further in the past lets one through sooner.
        this.lastInterstitialTime = lastInterstitialTime;
    }

    @Override
    public void loadConfig(Context context, Map map)
    {
        // Round-trips the map through a JSON string with fastjson to get a JSONObject, so the
        // loaders can use getString and getLong on it.
        JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(map));
        loadAds(context, jsonObject);
    }

    public void loadAds(Context context, JSONObject jsonObject)
    {
        // Only the lists are cleared. fallbackAd, both current fields and interstitialInterval
        // keep their values until they are set again below or by onResume.
        interstitialAds.clear();
        bannerAds.clear();
        splashAds.clear();
        carouselAds.clear();
        flowAds.clear();
        areaAds.clear();
        rewardAds.clear();
        // Runs the seven type loaders in a fixed order. An exception from a malformed key string
        // stops the rest, so later types stay empty and interstitialInterval keeps its previous
        // value.
        loadBannerAds(context, jsonObject);
        loadInterstitialAds(context, jsonObject);
        loadSplashAds(context, jsonObject);
        loadCarouselAds(context, jsonObject);
        loadFlowAds(context, jsonObject);
        loadAreaAds(context, jsonObject);
        loadRewardAds(context, jsonObject);
        // getLong gives null when the key is absent, which keeps the current interval instead of
        // going back to 60000.
        Long l = jsonObject.getLong("interstitial_interval");
        if (l != null)
        {
            interstitialInterval = l.longValue();
        }
    }

    /**
     * Four loaders append to one list. Their order does not change the weights, only which random
     * numbers each one uses.
     */
    public final void loadBannerAds(Context context, JSONObject jsonObject)
    {
        loadAdmobBanner(context, jsonObject);
        loadBaiduBanner(context, jsonObject);
        loadGdtBanner(context, jsonObject);
        loadBytedanceBanner(context, jsonObject);
    }

    /**
     * Six loaders append to interstitialAds, so with every platform present a draw is weighted
     * across all six chosen entries.
     */
    public final void loadInterstitialAds(Context context, JSONObject jsonObject)
    {
        loadAdmobInterstitial(context, jsonObject);
        loadChartboostInterstitial(context, jsonObject);
        loadGdtInterstitial(context, jsonObject);
        loadXiaomiInterstitial(context, jsonObject);
        loadBaiduInterstitial(context, jsonObject);
        loadBytedanceInterstitial(context, jsonObject);
    }

    /**
     * Four loaders fill splashAds in this order.
     */
    public final void loadSplashAds(Context context, JSONObject jsonObject)
    {
        loadAdmobSplash(context, jsonObject);
        loadBaiduSplash(context, jsonObject);
        loadGdtSplash(context, jsonObject);
        loadBytedanceSplash(context, jsonObject);
    }

    /**
     * Four loaders fill carouselAds in this order.
     */
    public final void loadCarouselAds(Context context, JSONObject jsonObject)
    {
        loadAdmobCarousel(context, jsonObject);
        loadGdtCarousel(context, jsonObject);
        loadBaiduCarousel(context, jsonObject);
        loadBytedanceCarousel(context, jsonObject);
    }

    /**
     * Four loaders fill flowAds in this order.
     */
    public final void loadFlowAds(Context context, JSONObject jsonObject)
    {
        loadAdmobFlow(context, jsonObject);
        loadGdtFlow(context, jsonObject);
        loadBaiduFlow(context, jsonObject);
        loadBytedanceFlow(context, jsonObject);
    }

    /**
     * Four loaders fill areaAds in this order.
     */
    public final void loadAreaAds(Context context, JSONObject jsonObject)
    {
        loadAdmobArea(context, jsonObject);
        loadGdtArea(context, jsonObject);
        loadBaiduArea(context, jsonObject);
        loadBytedanceArea(context, jsonObject);
    }

    /**
     * Three platform loaders fill rewardAds, then fallbackAd is rebuilt, so a fallback exists
     * after every complete load even when reward keys are absent.
     */
    public final void loadRewardAds(Context context, JSONObject jsonObject)
    {
        loadAdmobReward(context, jsonObject);
        loadGdtReward(context, jsonObject);
        loadBytedanceReward(context, jsonObject);
        loadFallbackAd(context, jsonObject);
    }
}
