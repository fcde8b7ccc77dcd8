/*
 * Runs the home screen: a grid of feature tiles built from the app config, a carousel of ad items,
 * an announcement banner, and toolbar menu entries for the VIP and account views. A tile tap goes
 * through handleFeature to one of two kinds of method. The open* methods start a screen at once.
 * The pickFor* methods store a numeric code in pendingAction and call pickFiles. onFilePickResult
 * then reads that code, starts the matching screen with the chosen paths, and resets the code to
 * 0. Update prompts come either from a launch-intent extra (handleIntent) or from the delayed
 * checkUpdate that onResume schedules. A background task checks free storage once at creation.
 */
package com.garrolix.vcompress.activity;

import android.content.ClipboardManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.garrolix.libs.android.common.widgets.XgmCarouselView;
import com.garrolix.libs.android.plugins.activity.AdWebViewActivity;
import com.garrolix.libs.android.plugins.ad.activity.AppRecommendActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import unnamed.AccountManager;
import unnamed.AlbumListAdapter;
import unnamed.AppBaseActivity;
import unnamed.AppUtils;
import unnamed.AppVersion;
import unnamed.AsyncExecutor;
import unnamed.Analytics;
import unnamed.CarouselAdapter;
import unnamed.DrawableIds;
import unnamed.Drawables;
import unnamed.ErrorUtils;
import unnamed.FeatureItem;
import unnamed.FileTypes;
import unnamed.ImageLoader;
import unnamed.LayoutRes;
import unnamed.ListHolder;
import unnamed.ListUtils;
import unnamed.Logger;
import unnamed.MenuRes;
import unnamed.PayManager;
import unnamed.PrefsCache;
import unnamed.ResourceIds;
import unnamed.ScoreAdItem;
import unnamed.StringRes;
import unnamed.StringUtils;

/**
 * Registered in onActivityCreated as the app bar offset listener, so the collapsing title shows
 * only once the bar is mostly collapsed. The clipboard callback here does nothing but show a
 * toast.
 */
public class CMainActivity extends AppBaseActivity implements AppBarLayout.OnOffsetChangedListener, ClipboardManager.OnPrimaryClipChangedListener {
    
    public static final Logger logger = Logger.getLogger(CMainActivity.class);
    
    // UI Components
    public AppBarLayout appBarLayout = null;
    /**
     * Only onOffsetChanged touches its title, setting it to the empty string or to the activity
     * title.
     */
    public CollapsingToolbarLayout collapsingToolbar = null;
    public Toolbar toolbar = null;
    /**
     * Sized and filled by setupCarousel once it has been laid out. onResume also uses this view's
     * message queue for the delayed checkUpdate, so it must be found before the first resume.
     */
    public XgmCarouselView carouselView = null;
    /**
     * Replaced by a new adapter each time setupCarousel runs, built from the current
     * "carousel_ads" config array.
     */
    public CarouselAdapter carouselAdapter = null;
    /**
     * Shows gridAdapter. Its column count comes from updateGridColumns, which must run after the
     * adapter is set.
     */
    public GridView gridView = null;
    
    // Menu & Header views
    public View vipView = null;
    /**
     * avatarView, and vipView above it, are action views taken from menu items in
     * onCreateOptionsMenu. They stay null until then, and refreshVipViews does nothing while
     * avatarView is null.
     */
    public View avatarView = null;
    /**
     * Clicking it calls the inherited onAccountCenter, wired in onActivityCreated.
     */
    public View accountCenterView = null;
    /**
     * Header avatar image, reloaded on every onResume from the consent avatar URL, or set to the
     * default drawable.
     */
    public ImageView avatarImage = null;
    /**
     * Hidden (GONE) when the config has no non-empty "announcement" string.
     */
    public TextView announcementText = null;
    
    // State & temporary data
    public int pendingAction = 0;
    /**
     * Read together with pendingVersion in onResume: the delayed update check is scheduled only
     * while both are empty. handleFeature sets it back to null.
     */
    public String pendingNotice = null;
    /**
     * Set from the launch or new intent's "KEU" extra. An intent without the extra sets it to
     * null, which allows the delayed checkUpdate on the next resume.
     */
    public String pendingVersion = null;
    /**
     * Created in setupFeatureList. updateGridColumns calls notifyDataSetChanged on it, so
     * updateGridColumns and onConfigurationChanged need setupFeatureList to have run first, or
     * they fail on a null adapter.
     */
    public AlbumListAdapter gridAdapter = null;

    /**
     * Has a single entry, so getItemBackground returns the same drawable for every tile whatever
     * the position.
     */
    public static final int[] itemBackgrounds = {Drawables.itemBackground};
    /**
     * Seven entries cycled by tile position: tile 0 gets iconBackground1, tile 7 wraps back to
     * iconBackground1, and tile 9 gives 9 % 7 = 2, so iconBackground3.
     */
    public static final int[] iconBackgrounds = {Drawables.iconBackground1, Drawables.iconBackground2, Drawables.iconBackground3, Drawables.iconBackground4, Drawables.iconBackground5, Drawables.iconBackground6, Drawables.iconBackground7};
    
    /**
     * Setup order matters: the content view and initViews must come before anything that
     * dereferences the view fields, and setSupportActionBar needs the toolbar that initViews
     * found.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Keeps the display awake while this window is visible. The flag is the value and also the
        // mask, so only that bit changes.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(LayoutRes.activityMain);
        // Fills every view field except vipView and avatarView, which come later from the options
        // menu.
        initViews();        
        setSupportActionBar(toolbar);
        updateAnnouncement();
        // Builds gridAdapter and sets the column count, so it must precede any
        // configuration-change callback.
        setupFeatureList();

        // Carousel needs view to be laid out
        carouselView.post(this::setupCarousel);
        // Registered after initViews so that collapsingToolbar exists when the first offset
        // callback arrives.
        appBarLayout.addOnOffsetChangedListener(this);
        
        // Setup clicks
        accountCenterView.setOnClickListener(v -> onAccountCenter());

        // When a task is already running, the task list screen opens on top at once and this
        // screen stays beneath it in the back stack.
        if (getApp().hasRunningTask()) {
            startActivity(new Intent(this, CTasksActivity.class));
        }

        // Fires once per creation of this activity, not on each resume.
        Analytics.getInstance().onEvent(getApp(), "point_0002");

        ListUtils.setNestedScrollingEnabled(gridView, true);

        // The launch intent goes through the same path as later intents delivered to onNewIntent.
        handleIntent(getIntent());
        
        // Runs off the main thread, so creation does not wait for the storage query.
        checkFreeSpace();
    }

    /**
     * Each getView result is cast to the expected widget type. A layout id pointing at a different
     * view class would fail here with a ClassCastException.
     */
    private void initViews() {
        toolbar = (Toolbar) getView(ResourceIds.toolbar);
        appBarLayout = (AppBarLayout) getView(ResourceIds.appBarLayout);
        collapsingToolbar = (CollapsingToolbarLayout) getView(ResourceIds.collapsingToolbar);
        carouselView = (XgmCarouselView) getView(ResourceIds.carouselView);
        gridView = (GridView) getView(ResourceIds.gridView);
        announcementText = (TextView) getView(ResourceIds.announcementText);
        
        accountCenterView = getView(ResourceIds.accountCenter);
        avatarImage = (ImageView) getView(ResourceIds.avatarImage);
    }

    /**
     * Reads "announcement" from the app config. A non-empty value is shown and made clickable;
     * otherwise the banner is hidden. It is called only from onActivityCreated, so a later config
     * change shows only after the activity is created again.
     */
    public final void updateAnnouncement() {
        String announcement = app.getConfig().getString("announcement");
        if (StringUtils.allNotEmpty(announcement)) {
            announcementText.setText(announcement);
            announcementText.setVisibility(View.VISIBLE);
            // The lambda captures the string read above, so the dialog shows the text from when
            // the banner was set up.
            announcementText.setOnClickListener(v -> {
                alert(getString(StringRes.tips), announcement, getString(StringRes.ok));
            });
        } else {
            announcementText.setVisibility(View.GONE);
        }
    }

    /**
     * On phones the carousel height is set from its measured width, and on pads the layout height
     * is kept. Either way, each object in the "carousel_ads" config array becomes one ScoreAdItem,
     * in array order.
     */
    public final void setupCarousel() {
        boolean isPad = AppUtils.isPad(getApplicationContext());
        if (!isPad) {
            //手机改成全宽轮播
            float itemRatio = carouselView.getItemRatio();
            int carouselWidth = carouselView.getWidth();
            // Height is width divided by the item ratio, truncated toward zero: a width of 1080
            // and a ratio of 1.78 give 606.7, stored as 606.
            int carouselHeight = (int) (carouselWidth / itemRatio);
            ViewGroup.LayoutParams layoutParams = carouselView.getLayoutParams();
            layoutParams.height = carouselHeight;
            carouselView.setLayoutParams(layoutParams);
            // The new height only applies after a layout pass, so one is requested explicitly.
            carouselView.requestLayout();
            carouselView.setFixedWidth(true);
        }

        JSONObject appConfig = app.getConfig();
        JSONArray carouselAdsArr = appConfig.getJSONArray("carousel_ads");

        List<ScoreAdItem> exportItems = new ArrayList<>();
        // A missing or empty array leaves the list empty. The adapter is still created and
        // attached, with no items.
        if (carouselAdsArr != null && carouselAdsArr.size() > 0) {
            for (int i = 0; i < carouselAdsArr.size(); i++) {
                ScoreAdItem exportItem = new ScoreAdItem(carouselAdsArr.getJSONObject(i));
                exportItems.add(exportItem);
            }
        }

        carouselAdapter = new CarouselAdapter(this, exportItems);
        carouselView.setAdapter(carouselAdapter);
        carouselView.scrollToItem(3, false);
    }

    /**
     * Builds the tiles in display order. The first constructor argument is the feature id that
     * handleFeature dispatches on, and for picker features it is the same code pendingAction later
     * holds. The counters advance only when a tile is really added, so skipping a conditional tile
     * leaves no gap in the colour cycle.
     */
    public final void setupFeatureList() {
        JSONObject appConfig = app.getConfig();
        List<FeatureItem> items = new ArrayList<>();
        
        // i indexes iconBackgrounds and j indexes itemBackgrounds. Both advance once per added
        // tile, so after the tenth tile both equal 10.
        int i = 0;
        int j = 0;
        
        // The tutorial tile (9998) appears first, and only when the build is full-featured and the
        // config holds "tutorial_ad_item". It is never marked VIP.
        if (app.isFullFeatured() && app.getConfig().containsKey("tutorial_ad_item")) {
            items.add(new FeatureItem(9998,false, DrawableIds.icTutorial, StringRes.tutorial, getIconBackground(i++), getItemBackground(j++)));
        }

        // The second argument comes from the inherited featureNeedVip, looked up with a
        // per-feature config key. It sets the tile's VIP flag, which bindView uses for the badge.
        items.add(new FeatureItem(26, featureNeedVip("compression_vip"), DrawableIds.icCompression, StringRes.compression,getIconBackground(i++), getItemBackground(j++)));
        items.add(new FeatureItem(1, featureNeedVip("transcode_vip"), DrawableIds.icTranscode, StringRes.transcode, getIconBackground(i++), getItemBackground(j++)));
        items.add(new FeatureItem(3, featureNeedVip("remove_watermark_vip"), DrawableIds.icRemoveWatermark, StringRes.removeWatermark, getIconBackground(i++), getItemBackground(j++)));
        items.add(new FeatureItem(22, featureNeedVip("add_watermark_vip"), DrawableIds.icAddWatermark, StringRes.addWatermark, getIconBackground(i++), getItemBackground(j++)));
        items.add(new FeatureItem(30, featureNeedVip("image_adjust_vip"), DrawableIds.icImageAdjust, StringRes.imageAdjust, getIconBackground(i++), getItemBackground(j++)));
        items.add(new FeatureItem(12, featureNeedVip("concat_vip"), DrawableIds.icConcat, StringRes.concat, getIconBackground(i++), getItemBackground(j++)));
        items.add(new FeatureItem(15, featureNeedVip("audio_tracks_vip"), DrawableIds.icAudioTracks, StringRes.audioTracks, getIconBackground(i++), getItemBackground(j++)));
        items.add(new FeatureItem(4, featureNeedVip("clip_duration_vip"), DrawableIds.icClipDuration, StringRes.clipDuration,getIconBackground(i++), getItemBackground(j++)));
        items.add(new FeatureItem(5, featureNeedVip("crop_view_vip"), DrawableIds.icCropView, StringRes.cropView, getIconBackground(i++), getItemBackground(j++)));
        items.add(new FeatureItem(6, featureNeedVip("aspect_ratio_vip"), DrawableIds.icAspectRatio, StringRes.aspectRatio, getIconBackground(i++), getItemBackground(j++)));
        items.add(new FeatureItem(19, featureNeedVip("video_mix_vip"), DrawableIds.icVideoMix, StringRes.videoMix,getIconBackground(i++), getItemBackground(j++)));
        items.add(new FeatureItem(21, featureNeedVip("sync_vip"), DrawableIds.icSync, StringRes.sync,getIconBackground(i++), getItemBackground(j++)));
        items.add(new FeatureItem(23, featureNeedVip("video_album_vip"), DrawableIds.icVideoAlbum, StringRes.videoAlbum,getIconBackground(i++), getItemBackground(j++)));
        items.add(new FeatureItem(24, featureNeedVip("subtitle_vip"), DrawableIds.icSubtitle, StringRes.subtitle,getIconBackground(i++), getItemBackground(j++)));

        // The text-to-speech tile (28) is added for full-featured builds, or when the app id
        // equals 116001. It is never marked VIP.
        if (app.isFullFeatured() || app.getAppId() == 116001) {
            items.add(new FeatureItem(28,false, DrawableIds.icTextToSpeech, StringRes.textToSpeech, getIconBackground(i++), getItemBackground(j++)));
        }
        // The speech-to-text tile (29) is added in every build, and it also opens only for
        // logged-in users (see openSpeechToText).
        items.add(new FeatureItem(29,false, DrawableIds.icSpeechToText, StringRes.speechToText, getIconBackground(i++), getItemBackground(j++)));

        items.add(new FeatureItem(25, featureNeedVip("video_cover_vip"), DrawableIds.icVideoCover,StringRes.videoCover, getIconBackground(i++), getItemBackground(j++)));
        items.add(new FeatureItem(7, featureNeedVip("flip_vip"), DrawableIds.icFlip, StringRes.flip,getIconBackground(i++), getItemBackground(j++)));
        items.add(new FeatureItem(8, featureNeedVip("rotation_vip"), DrawableIds.icRotation, StringRes.rotation,getIconBackground(i++), getItemBackground(j++)));
        items.add(new FeatureItem(9, featureNeedVip("tempo_vip"), DrawableIds.icTempo, StringRes.tempo,getIconBackground(i++), getItemBackground(j++)));

        // The reverse tile (10) is only shown in full-featured builds.
        if (getApp().isFullFeatured()) {
            items.add(new FeatureItem(10, featureNeedVip("reverse_vip"), DrawableIds.icReverse, StringRes.reverse,getIconBackground(i++), getItemBackground(j++)));
        }

        items.add(new FeatureItem(11, featureNeedVip("split_vip"), DrawableIds.icSplit, StringRes.split,getIconBackground(i++), getItemBackground(j++)));

        // Tile 14 is only added in full-featured builds. handleFeature sends id 14 to
        // openOnlineDetect.
        if (getApp().isFullFeatured()) {
            items.add(new FeatureItem(14, featureNeedVip("live_recording_vip"), DrawableIds.icLiveRecording, StringRes.liveRecording,getIconBackground(i++), getItemBackground(j++)));
        }

        items.add(new FeatureItem(13, featureNeedVip("make_m3u8_vip"), DrawableIds.icMakeM3u8, StringRes.makeM3u8,getIconBackground(i++), getItemBackground(j++)));
        items.add(new FeatureItem(16, featureNeedVip("video_to_image_vip"), DrawableIds.icVideoToImage, StringRes.videoToImage, getIconBackground(i++), getItemBackground(j++)));
        items.add(new FeatureItem(17, featureNeedVip("video_mosaic_vip"), DrawableIds.icVideoMosaic, StringRes.videoMosaic, getIconBackground(i++), getItemBackground(j++)));
        items.add(new FeatureItem(18, featureNeedVip("audio_mix_vip"), DrawableIds.icAudioMix, StringRes.audioMix, getIconBackground(i++), getItemBackground(j++)));
        items.add(new FeatureItem(20, featureNeedVip("video_fade_vip"), DrawableIds.icVideoFade, StringRes.videoFade, getIconBackground(i++), getItemBackground(j++)));
        items.add(new FeatureItem(27, featureNeedVip("md5_update_vip"), DrawableIds.icMd5Update, StringRes.md5Update,getIconBackground(i++), getItemBackground(j++)));

        // The more-apps tile (9999) needs a full-featured build and a non-null, non-empty
        // recommend list. getRecommendApps is called twice, once for each check.
        boolean showMoreAppRecommended = getApp().isFullFeatured() && getApp().getRecommendApps()!=null && getApp().getRecommendApps().size()>0;
        if (showMoreAppRecommended) {
            items.add(new FeatureItem(9999,false, DrawableIds.icMoreApps, StringRes.moreApps, getIconBackground(i++), getItemBackground(j++)));
        }

        // Read once here and captured by bindView, so changing "show_vip_mark" in the config only
        // affects the grid when it is rebuilt.
        boolean showVipMark = appConfig.getBooleanValue("show_vip_mark");
        // An anonymous adapter subclass. bindView fills one tile per call from the FeatureItem at
        // that index, using the featureItem layout.
        gridAdapter = new AlbumListAdapter(this, LayoutRes.featureItem, items) {
            @Override
            public void bindView(ListHolder listHolder, Object obj, int index) {
                FeatureItem item = (FeatureItem) obj;

                View view = listHolder.getRootView();
                ImageView iv_icon = (ImageView) listHolder.getView(ResourceIds.iconImage);
                ImageView iv_vip = (ImageView) listHolder.getView(ResourceIds.vipMarkImage);
                TextView tv_text = (TextView) listHolder.getView(ResourceIds.text);

                // The icon background and the tile background come from the values stored at build
                // time, so the colours follow the list position and not the feature id.
                iv_icon.setBackgroundResource(item.getIconBackground());
                view.setBackgroundResource(item.getItemBackground());
                tv_text.setText(item.getTitleRes());

                iv_icon.setImageResource(item.getIconRes());

                // The badge shows only for VIP tiles, and then only if the config enables VIP
                // marks or the tile is 9999. Every other case sets it to GONE, so a badge never
                // stays from an earlier bind.
                if (item.isVip() && (showVipMark || item.getId()==9999)) {
                    iv_vip.setVisibility(View.VISIBLE);
                    if (item.getId()==9999) {
                        iv_vip.setImageResource(DrawableIds.icRecommendMark);
                    } else {
                        iv_vip.setImageResource(DrawableIds.icVipMark);
                    }
                } else {
                    iv_vip.setVisibility(View.GONE);
                }
            }
        };

        gridView.setAdapter(gridAdapter);
        // The clicked position indexes the same list the adapter was built with, and the tile's
        // id, not its position, chooses the action.
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            FeatureItem item = (FeatureItem) gridAdapter.getItem(position);
            handleFeature(item.getId());
        });

        // Sets the column count for the current language before the grid is first drawn.
        updateGridColumns();
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * The position must be zero or more, since a negative index would give a negative remainder
     * and fail the array access.
     */
    private final static int getItemBackground(int position) {
        return itemBackgrounds[position % itemBackgrounds.length];
    }

    /**
     * With seven icon backgrounds, position 14 gives 14 % 7 = 0, so the first background again.
     */
    private final static int getIconBackground(int position) {
        return iconBackgrounds[position % iconBackgrounds.length];
    }

    /**
     * Uses the app's chosen language, or the system locale's language when that is empty. The grid
     * gets 3 columns when the lowercased, trimmed code starts with "zh", and 2 otherwise.
     * Examples: "zh-CN" gives 3, "en" gives 2, and no language at all gives 2.
     */
    public final void updateGridColumns() {
        String currentLang = app.getCurrentLanguage();
        if (StringUtils.isEmpty(currentLang)) {
            // Resources.getSystem reflects the device configuration, not any locale this app has
            // set for itself.
            Resources systemResources = Resources.getSystem();
            Configuration systemConfiguration = systemResources.getConfiguration();
            if (systemConfiguration != null && systemConfiguration.locale != null ) {
                currentLang = systemConfiguration.locale.getLanguage();
            }
        }
        int column=2;
		if(StringUtils.notEmpty(currentLang)){
            // Lowercasing and trimming let an input such as " ZH" become "zh" and still select 3
            // columns.
            currentLang= currentLang.toLowerCase().trim();
            if(currentLang.startsWith("zh")){
                column = 3;
            }
        }
        gridView.setNumColumns(column);
        // Forces the grid to rebind with the new column count.
        gridAdapter.notifyDataSetChanged();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
        // Update GridView columns when configuration (like orientation) changes
        updateGridColumns();
    }

    @Override
    public void onResume() {
        super.onResume();

        // While a task is running, the review request is skipped. Otherwise AccountManager is
        // asked for one, and the callback ignores both its code and its error.
        if (getApp().hasRunningTask()) {
        } else {
            AccountManager.getInstance().requestAppReview(this, (code, error) -> {

            });
        }

        refreshVipViews();

        // Skipped while an intent-supplied version or a notice is pending, so two update prompts
        // do not stack.
        if (StringUtils.isEmpty(pendingVersion) && StringUtils.isEmpty(pendingNotice)) {
            // The check runs 1000 ms later on the main thread, through the carousel view's queue.
            // It is scheduled again on each resume, but checkUpdate itself prevents a repeat
            // prompt for the same version.
            carouselView.postDelayed(this::checkUpdate, 1000);
        }

        // The default avatar covers both the logged-out case and a logged-in user with no avatar
        // URL.
        if (app.isNotLoggedIn() || StringUtils.isEmpty(app.getConsent().getAvatar())) {
            avatarImage.setImageResource(DrawableIds.defaultAvatar);
        } else {
            ImageLoader.load(app.getConsent().getAvatar(), avatarImage);
        }
    }

    @Override
    public void onPrimaryClipChanged() {
        toast("onPrimaryClipChanged");
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Stores the "KEU" string extra and prompts at once when it is non-empty. A missing extra
     * gives null, which clears any earlier value.
     */
    public void handleIntent(Intent intent) {
        pendingVersion = intent.getStringExtra("KEU");
        if (StringUtils.allNotEmpty(pendingVersion)) {
            showUpdateDialog(pendingVersion);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.main, menu);

        // Assumes getProducts returns a list. An empty list, or a build that is not full-featured,
        // removes the VIP item, so findItem below returns null and vipView stays null.
        if (PayManager.getInstance().getProducts().size() <= 0 || !getApp().isFullFeatured()) {
            menu.removeItem(ResourceIds.menuVip);
        }

        MenuItem menuItem = menu.findItem(ResourceIds.menuVip);
        if (menuItem != null) {
            vipView = menuItem.getActionView();
            // On first creation avatarView is still null at this call, so refreshVipViews returns
            // without work. The second call, below, paints both views.
            refreshVipViews();
        }

        menuItem = menu.findItem(ResourceIds.menuAccount);
        if (menuItem != null) {
            avatarView = menuItem.getActionView();
            refreshVipViews();
        }

        for (int i = 0; i < menu.size(); i++) {
            // Held in a final local so each click lambda refers to its own menu item.
            final MenuItem item = menu.getItem(i);
            View itemView = item.getActionView();
            if (itemView == null) {
                continue;
            }
            itemView.setOnClickListener(v -> onOptionsItemSelected(item));
        }

        // Returning true makes the menu display.
        return true;
    }

    /**
     * All work sits inside the avatarView check, so the VIP label is also refreshed only once the
     * account action view exists. The avatar falls back to the default image when there is no
     * consent or no avatar URL. The VIP view shows the member text and background when isVip() is
     * true, and the become-VIP ones otherwise.
     */
    public final void refreshVipViews() {
        if (avatarView != null) {
            ImageView avatar_image = (ImageView) avatarView.findViewById(ResourceIds.menuAvatarImage);

            // Checking for null before reading the avatar avoids dereferencing a missing consent
            // object.
            if ((app.getConsent() == null || StringUtils.isEmpty(app.getConsent().getAvatar()))) {
                avatar_image.setImageResource(DrawableIds.defaultAvatar);
            } else {
                ImageLoader.load(app.getConsent().getAvatar(), avatar_image);
            }

            if (vipView != null) {
                TextView textView = (TextView) vipView.findViewById(ResourceIds.text);
                if (isVip()) {
                    textView.setText(StringRes.vipMember);
                    vipView.setBackgroundResource(Drawables.vipBackground);
                } else {
                    textView.setText(StringRes.becomeVip);
                    vipView.setBackgroundResource(Drawables.nonVipBackground);
                }
            }
        }
    }

    /**
     * Compares the version name read by AppVersion with the one stored under "KLDU" (default
     * empty), ignoring case. It prompts only when they differ and then stores the new name, so
     * each version prompts once. Example: stored "1.2.0" and read "1.3.0" give a prompt and store
     * "1.3.0"; the next resume reads "1.3.0" again and stays quiet. An empty result never prompts.
     */
    public final void checkUpdate() {
        PrefsCache prefsCache = PrefsCache.getInstance(getApp());
        String lastDetectedVersionName = prefsCache.getString("KLDU", "");

        String latestVersionName = AppVersion.read(getApp());
        if (StringUtils.allNotEmpty(latestVersionName)) {
            if (!latestVersionName.equalsIgnoreCase(lastDetectedVersionName)) {
                showUpdateDialog(latestVersionName);
                // Stored right after the dialog is shown, so dismissing or cancelling it still
                // counts as already detected.
                PrefsCache.getInstance(this).putString("KLDU", latestVersionName);
            }
        }
    }

    /**
     * OK opens the online detect screen with the version name under "KVUL", and cancel just closes
     * the dialog. Unlike openOnlineDetect, this path does not check login first.
     */
    public final void showUpdateDialog(String versionName) {
        alert(getString(StringRes.tips), getString(StringRes.detectUrlPrompt, versionName),
                getString(StringRes.ok), (dialog, which) -> {
                    Intent intent = new Intent(CMainActivity.this, COnlineDetectActivity.class);
                    intent.putExtra("KVUL", versionName);
                    startActivity(intent);
                }, getString(StringRes.cancel));
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int maxOffset = Math.abs(verticalOffset);
        int totalRange = appBarLayout.getTotalScrollRange();
        // Multiplying before dividing keeps precision in integer maths: a range of 200 gives 400 /
        // 3 = 133, where 200 / 3 * 2 would give 132.
        int collapseThreshold = totalRange * 2 / 3;

        if (maxOffset <= collapseThreshold) {
            collapsingToolbar.setTitle("");
        } else {
            collapsingToolbar.setTitle(getTitle());
        }
    }

    @Override
    public void onFilePickResult(boolean selected, String[] paths) {
        if (selected && paths != null && paths.length > 0) {
            // Codes with no case here, such as 0, 14, 23 and 27 to 29, fall through and start
            // nothing.
            switch (pendingAction) {
                case 1: {
                    // Transcode checks login again after the files are picked. When the user is
                    // logged out, the login screen opens and no transcode screen starts.
                    if (app.isNotLoggedIn()) {
                        AccountManager.getInstance().openLoginActivity(CMainActivity.this);
                        return;
                    } else {
                        runOnVersionSafeUiThread(() -> {
                            Intent intent = new Intent(CMainActivity.this, CTranscodeActivity.class);
                            // The full array is passed because pickForTranscode uses -1 where the
                            // other pickers use 1.
                            intent.putExtra("KSFPS", paths);
                            startActivity(intent);
                        });
                    }
                    break;
                }
                case 2: {
                    runOnVersionSafeUiThread(() -> {
                        Intent intent = new Intent(CMainActivity.this, CAudioRemoveActivity.class);
                        intent.putExtra("KVFPS", paths);
                        startActivity(intent);
                    });
                    break;
                }
                case 3: {
                    runOnVersionSafeUiThread(() -> {
                        Intent intent = new Intent(CMainActivity.this, CWatermarkRemoveActivity.class);
                        // Each of the single-file screens below reads only the first path. Their
                        // pickers pass 1 to pickFiles.
                        intent.putExtra("KVFP", paths[0]);
                        startActivity(intent);
                    });
                    break;
                }
                case 4: {
                    runOnVersionSafeUiThread(() -> {
                        Intent intent = new Intent(CMainActivity.this, CClipDurationActivity.class);
                        intent.putExtra("KVFP", paths[0]);
                        startActivity(intent);
                    });
                    break;
                }
                case 5: {
                    runOnVersionSafeUiThread(() -> {
                        Intent intent = new Intent(CMainActivity.this, CCropViewActivity.class);
                        intent.putExtra("KVFP", paths[0]);
                        startActivity(intent);
                    });
                    break;
                }
                case 6: {
                    runOnVersionSafeUiThread(() -> {
                        Intent intent = new Intent(CMainActivity.this, CAspectRatioActivity.class);
                        intent.putExtra("KVFP", paths[0]);
                        startActivity(intent);
                    });
                    break;
                }
                case 7: {
                    runOnVersionSafeUiThread(() -> {
                        Intent intent = new Intent(CMainActivity.this, CFlipActivity.class);
                        intent.putExtra("KVFP", paths[0]);
                        startActivity(intent);
                    });
                    break;
                }
                case 8: {
                    runOnVersionSafeUiThread(() -> {
                        Intent intent = new Intent(CMainActivity.this, CRotationActivity.class);
                        intent.putExtra("KVFP", paths[0]);
                        startActivity(intent);
                    });
                    break;
                }
                case 9: {
                    runOnVersionSafeUiThread(() -> {
                        Intent intent = new Intent(CMainActivity.this, CTempoActivity.class);
                        intent.putExtra("KVFP", paths[0]);
                        startActivity(intent);
                    });
                    break;
                }
                case 10: {
                    runOnVersionSafeUiThread(() -> {
                        Intent intent = new Intent(CMainActivity.this, CReverseActivity.class);
                        intent.putExtra("KVFP", paths[0]);
                        startActivity(intent);
                    });
                    break;
                }
                case 11: {
                    runOnVersionSafeUiThread(() -> {
                        Intent intent = new Intent(CMainActivity.this, CSplitActivity.class);
                        intent.putExtra("KVFP", paths[0]);
                        startActivity(intent);
                    });
                    break;
                }
                case 12: {
                    runOnVersionSafeUiThread(() -> {
                        Intent intent = new Intent(CMainActivity.this, CConcatenationActivity.class);
                        // Concatenation receives every picked path under "KVFPS", the same key
                        // case 2 uses.
                        intent.putExtra("KVFPS", paths);
                        startActivity(intent);
                    });
                    break;
                }
                case 13: {
                    runOnVersionSafeUiThread(() -> {
                        Intent intent = new Intent(CMainActivity.this, CMakeM3U8Activity.class);
                        intent.putExtra("KVFP", paths[0]);
                        startActivity(intent);
                    });
                    break;
                }
                case 15: {
                    runOnVersionSafeUiThread(() -> {
                        Intent intent = new Intent(CMainActivity.this, CAudioTracksActivity.class);
                        intent.putExtra("KVFP", paths[0]);
                        startActivity(intent);
                    });
                    break;
                }
                case 16: {
                    runOnVersionSafeUiThread(() -> {
                        Intent intent = new Intent(CMainActivity.this, CVideoToImageActivity.class);
                        intent.putExtra("KVFP", paths[0]);
                        startActivity(intent);
                    });
                    break;
                }
                case 17: {
                    runOnVersionSafeUiThread(() -> {
                        Intent intent = new Intent(CMainActivity.this, CMosaicActivity.class);
                        intent.putExtra("KVFP", paths[0]);
                        startActivity(intent);
                    });
                    break;
                }
                case 18: {
                    runOnVersionSafeUiThread(() -> {
                        Intent intent = new Intent(CMainActivity.this, CAudioMixActivity.class);
                        intent.putExtra("KVFP", paths[0]);
                        startActivity(intent);
                    });
                    break;
                }
                case 19: {
                    runOnVersionSafeUiThread(() -> {
                        Intent intent = new Intent(CMainActivity.this, CVideoMergeActivity.class);
                        intent.putExtra("KVFP", paths[0]);
                        startActivity(intent);
                    });
                    break;
                }
                case 20: {
                    runOnVersionSafeUiThread(() -> {
                        Intent intent = new Intent(CMainActivity.this, CFadeActivity.class);
                        intent.putExtra("KVFP", paths[0]);
                        startActivity(intent);
                    });
                    break;
                }
                case 21: {
                    runOnVersionSafeUiThread(() -> {
                        Intent intent = new Intent(CMainActivity.this, CSyncActivity.class);
                        intent.putExtra("KVFP", paths[0]);
                        startActivity(intent);
                    });
                    break;
                }
                case 22: {
                    runOnVersionSafeUiThread(() -> {
                        Intent intent = new Intent(CMainActivity.this, CWatermarkAddActivity.class);
                        intent.putExtra("KVFP", paths[0]);
                        startActivity(intent);
                    });
                    break;
                }
                case 24: {
                    runOnVersionSafeUiThread(() -> {
                        Intent intent = new Intent(CMainActivity.this, CSubtitleActivity.class);
                        intent.putExtra("KVFP", paths[0]);
                        startActivity(intent);
                    });
                    break;
                }
                case 25: {
                    runOnVersionSafeUiThread(() -> {
                        Intent intent = new Intent(CMainActivity.this, CVideoCoverActivity.class);
                        intent.putExtra("KVFP", paths[0]);
                        startActivity(intent);
                    });
                    break;
                }
                case 26: {
                    runOnVersionSafeUiThread(() -> {
                        Intent intent = new Intent(CMainActivity.this, CCompressActivity.class);
                        // The compress tile (26) is the first tile after the optional tutorial,
                        // and it ends up here with the first picked file.
                        intent.putExtra("KVFP", paths[0]);
                        startActivity(intent);
                    });
                    break;
                }
                case 30: {
                    runOnVersionSafeUiThread(() -> {
                        Intent intent = new Intent(CMainActivity.this, CImageAdjustActivity.class);
                        intent.putExtra("KVFP", paths[0]);
                        startActivity(intent);
                    });
                    break;
                }
            }
        }
        pendingAction = 0;
    }

    /**
     * Maps a tile id to its action. Picker features use the same number for pendingAction, so the
     * id means the same feature at both ends. 9998 opens the tutorial: the config's ScoreAdItem if
     * "tutorial_ad_item" is present, otherwise a web page at the app's tutorial URL. 9999 opens
     * the app recommendation screen.
     */
    public final void handleFeature(int featureId) {
        switch (featureId) {
            case 1:
                pickForTranscode();
                break;
            case 2:
                openAudioRemove();
                break;
            case 3:
                pickForWatermarkRemove();
                break;
            case 4:
                pickForClipDuration();
                break;
            case 5:
                pickForCrop();
                break;
            case 6:
                pickForAspectRatio();
                break;
            case 7:
                pickForFlip();
                break;
            case 8:
                pickForRotation();
                break;
            case 9:
                pickForTempo();
                break;
            case 10:
                pickForReverse();
                break;
            case 11:
                pickForSplit();
                break;
            case 12:
                openConcatenation();
                break;
            case 13:
                pickForMakeM3U8();
                break;
            case 14:
                openOnlineDetect();
                break;
            case 15:
                pickForAudioTracks();
                break;
            case 16:
                pickForVideoToImage();
                break;
            case 17:
                pickForMosaic();
                break;
            case 18:
                pickForAudioMix();
                break;
            case 19:
                pickForVideoMerge();
                break;
            case 20:
                pickForFade();
                break;
            case 21:
                pickForSync();
                break;
            case 22:
                pickForWatermarkAdd();
                break;
            case 23:
                openVideoAlbum();
                break;
            case 24:
                pickForSubtitle();
                break;
            case 25:
                pickForVideoCover();
                break;
            case 26:
                pickForCompress();
                break;
            case 27:
                openMd5Change();
                break;
            case 28:
                openTextToSpeech();
                break;
            case 29:
                openSpeechToText();
                break;
            case 30:
                pickForImageAdjust();
                break;
            case 9998:
                boolean hasTutorialAd = this.app.getConfig().containsKey("tutorial_ad_item");
                if(hasTutorialAd){
                    JSONObject tutorialAdItemJson = app.getConfig().getJSONObject("tutorial_ad_item");
                    ScoreAdItem item = new ScoreAdItem(tutorialAdItemJson);
                    ScoreAdItem.open(this,item);
                    // Returns before pendingNotice is cleared, unlike every other id.
                    return;
                } else {
                    AdWebViewActivity.open(this, app.getTutorialUrl(), getString(StringRes.tutorialPageTitle));
                }
                break;
            case 9999:
                startActivity(new Intent(this, AppRecommendActivity.class));
                break;
        }
        // Reached for every other handled id, and for unknown ids, which otherwise do nothing.
        pendingNotice = null;
    }

    /**
     * Login-gated. Starts the online detect screen directly, with no version extra. pendingAction
     * is set to 14 and put back to 0 in the same runnable, around startActivity.
     */
    public final void openOnlineDetect() {
        if (app.isNotLoggedIn()) {
            AccountManager.getInstance().openLoginActivity(CMainActivity.this);
        } else {
            runOnVersionSafeUiThread(() -> {
                pendingAction = 14;
                startActivity(new Intent(CMainActivity.this, COnlineDetectActivity.class));
                pendingAction = 0;
            });
        }
    }

    /**
     * Starts concatenation without paths. The picker route that carries paths is case 12 in
     * onFilePickResult.
     */
    public final void openConcatenation() {
        if (app.isNotLoggedIn()) {
            AccountManager.getInstance().openLoginActivity(CMainActivity.this);
        } else {
            runOnVersionSafeUiThread(() -> {
                pendingAction = 12;
                startActivity(new Intent(CMainActivity.this, CConcatenationActivity.class));
                pendingAction = 0;
            });
        }
    }

    /**
     * Opens audio removal with no file. Case 2 in onFilePickResult, the route that passes files,
     * is not reached from any tile listed in setupFeatureList.
     */
    public final void openAudioRemove() {
        if (app.isNotLoggedIn()) {
            AccountManager.getInstance().openLoginActivity(CMainActivity.this);
        } else {
            runOnVersionSafeUiThread(() -> {
                pendingAction = 2;
                startActivity(new Intent(CMainActivity.this, CAudioRemoveActivity.class));
                pendingAction = 0;
            });
        }
    }

    /**
     * Unlike most open* methods, this starts the screen directly on the calling thread, without
     * runOnVersionSafeUiThread.
     */
    public final void openSpeechToText() {
        if (app.isNotLoggedIn()) {
            AccountManager.getInstance().openLoginActivity(CMainActivity.this);
        } else {
            startActivity(new Intent(CMainActivity.this, CSTTActivity.class));
        }
    }

    /**
     * Login-gated like the others, and started directly without the version-safe UI wrapper.
     */
    public final void openTextToSpeech() {
        if (app.isNotLoggedIn()) {
            AccountManager.getInstance().openLoginActivity(CMainActivity.this);
        } else {
            startActivity(new Intent(CMainActivity.this, CTTSActivity.class));
        }
    }

    /**
     * Starts the album screen (tile 23) with no file selection and no pendingAction code.
     */
    public final void openVideoAlbum() {
        if (app.isNotLoggedIn()) {
            AccountManager.getInstance().openLoginActivity(CMainActivity.this);
        } else {
            runOnVersionSafeUiThread(() -> {
                startActivity(new Intent(CMainActivity.this, CVideoAlbumActivity.class));
            });
        }
    }

    /**
     * Tile 27 opens its screen directly, so onFilePickResult has no case 27.
     */
    public final void openMd5Change() {
        if (app.isNotLoggedIn()) {
            AccountManager.getInstance().openLoginActivity(CMainActivity.this);
        } else {
            runOnVersionSafeUiThread(() -> {
                startActivity(new Intent(CMainActivity.this, CMd5ChangeActivity.class));
            });
        }
    }

    /**
     * Copying into a new LinkedHashSet keeps the shared VIDEO_EXTENSIONS collection unchanged and
     * keeps its order, with the three animated-image extensions added after it.
     */
    public final void pickForTranscode() {
        if (app.isNotLoggedIn()) {
            AccountManager.getInstance().openLoginActivity(CMainActivity.this);
        } else {
               runOnVersionSafeUiThread(() -> {
                pendingAction = 1;
                Set<String> allowedExtensions = new LinkedHashSet<>(FileTypes.VIDEO_EXTENSIONS);
                allowedExtensions.add(".gif");
                allowedExtensions.add(".apng");
                allowedExtensions.add(".webp");
                // Passes -1 where every other picker passes 1, and case 1 forwards every picked
                // path.
                pickFiles(allowedExtensions, -1);
            });
        }
    }

    /**
     * Pattern for every pickFor* method: open login when logged out; otherwise, inside
     * runOnVersionSafeUiThread, store the feature code and then open the picker, so the code is
     * already in place when onFilePickResult reads it.
     */
    public final void pickForAudioTracks() {
        if (app.isNotLoggedIn()) {
            AccountManager.getInstance().openLoginActivity(CMainActivity.this);
        } else {
            runOnVersionSafeUiThread(() -> {
                pendingAction = 15;
                pickFiles(FileTypes.VIDEO_EXTENSIONS, 1);
            });
        }
    }

    /**
     * Code 18 leads to the audio mix screen with the first picked video.
     */
    public final void pickForAudioMix() {
        if (app.isNotLoggedIn()) {
            AccountManager.getInstance().openLoginActivity(CMainActivity.this);
        } else {
            runOnVersionSafeUiThread(() -> {
                pendingAction = 18;
                pickFiles(FileTypes.VIDEO_EXTENSIONS, 1);
            });
        }
    }

    /**
     * Code 19 starts CVideoMergeActivity with one file, while the single-file handoff still uses
     * paths[0].
     */
    public final void pickForVideoMerge() {
        if (app.isNotLoggedIn()) {
            AccountManager.getInstance().openLoginActivity(CMainActivity.this);
        } else {
            runOnVersionSafeUiThread(() -> {
                pendingAction = 19;
                pickFiles(FileTypes.VIDEO_EXTENSIONS, 1);
            });
        }
    }

    /**
     * Code 20 routes the first picked video to the fade screen.
     */
    public final void pickForFade() {
        if (app.isNotLoggedIn()) {
            AccountManager.getInstance().openLoginActivity(CMainActivity.this);
        } else {
            runOnVersionSafeUiThread(() -> {
                pendingAction = 20;
                pickFiles(FileTypes.VIDEO_EXTENSIONS, 1);
            });
        }
    }

    /**
     * Code 21 routes to the sync screen.
     */
    public final void pickForSync() {
        if (app.isNotLoggedIn()) {
            AccountManager.getInstance().openLoginActivity(CMainActivity.this);
        } else {
            runOnVersionSafeUiThread(() -> {
                pendingAction = 21;
                pickFiles(FileTypes.VIDEO_EXTENSIONS, 1);
            });
        }
    }

    /**
     * Code 22 routes to the add-watermark screen.
     */
    public final void pickForWatermarkAdd() {
        if (app.isNotLoggedIn()) {
            AccountManager.getInstance().openLoginActivity(CMainActivity.this);
        } else {
            runOnVersionSafeUiThread(() -> {
                pendingAction = 22;
                pickFiles(FileTypes.VIDEO_EXTENSIONS, 1);
            });
        }
    }

    /**
     * Code 24 routes to the subtitle screen.
     */
    public final void pickForSubtitle() {
        if (app.isNotLoggedIn()) {
            AccountManager.getInstance().openLoginActivity(CMainActivity.this);
        } else {
            runOnVersionSafeUiThread(() -> {
                pendingAction = 24;
                pickFiles(FileTypes.VIDEO_EXTENSIONS, 1);
            });
        }
    }

    /**
     * Code 25 routes to the cover screen.
     */
    public final void pickForVideoCover() {
        if (app.isNotLoggedIn()) {
            AccountManager.getInstance().openLoginActivity(CMainActivity.this);
        } else {
            runOnVersionSafeUiThread(() -> {
                pendingAction = 25;
                pickFiles(FileTypes.VIDEO_EXTENSIONS, 1);
            });
        }
    }

    /**
     * Code 26 routes to CCompressActivity.
     */
    public final void pickForCompress() {
        if (app.isNotLoggedIn()) {
            AccountManager.getInstance().openLoginActivity(CMainActivity.this);
        } else {
            runOnVersionSafeUiThread(() -> {
                pendingAction = 26;
                pickFiles(FileTypes.VIDEO_EXTENSIONS, 1);
            });
        }
    }

    /**
     * Code 30 uses the same video extension set as the other pickers and routes to
     * CImageAdjustActivity.
     */
    public final void pickForImageAdjust() {
        if (app.isNotLoggedIn()) {
            AccountManager.getInstance().openLoginActivity(CMainActivity.this);
        } else {
            runOnVersionSafeUiThread(() -> {
                pendingAction = 30;
                pickFiles(FileTypes.VIDEO_EXTENSIONS, 1);
            });
        }
    }

    /**
     * Code 3 routes to the watermark removal screen.
     */
    public final void pickForWatermarkRemove() {
        if (app.isNotLoggedIn()) {
            AccountManager.getInstance().openLoginActivity(CMainActivity.this);
        } else {
            runOnVersionSafeUiThread(() -> {
                pendingAction = 3;
                pickFiles(FileTypes.VIDEO_EXTENSIONS, 1);
            });
        }
    }

    /**
     * Code 4 routes to the clip duration screen.
     */
    public final void pickForClipDuration() {
        if (app.isNotLoggedIn()) {
            AccountManager.getInstance().openLoginActivity(CMainActivity.this);
        } else {
            runOnVersionSafeUiThread(() -> {
                pendingAction = 4;
                pickFiles(FileTypes.VIDEO_EXTENSIONS, 1);
            });
        }
    }

    /**
     * Code 5 routes to the crop screen.
     */
    public final void pickForCrop() {
        if (app.isNotLoggedIn()) {
            AccountManager.getInstance().openLoginActivity(CMainActivity.this);
        } else {
            runOnVersionSafeUiThread(() -> {
                pendingAction = 5;
                pickFiles(FileTypes.VIDEO_EXTENSIONS, 1);
            });
        }
    }

    /**
     * Code 6 routes to the aspect ratio screen.
     */
    public final void pickForAspectRatio() {
        if (app.isNotLoggedIn()) {
            AccountManager.getInstance().openLoginActivity(CMainActivity.this);
        } else {
            runOnVersionSafeUiThread(() -> {
                pendingAction = 6;
                pickFiles(FileTypes.VIDEO_EXTENSIONS, 1);
            });
        }
    }

    /**
     * Code 7 routes to the flip screen.
     */
    public final void pickForFlip() {
        if (app.isNotLoggedIn()) {
            AccountManager.getInstance().openLoginActivity(CMainActivity.this);
        } else {
            runOnVersionSafeUiThread(() -> {
                pendingAction = 7;
                pickFiles(FileTypes.VIDEO_EXTENSIONS, 1);
            });
        }
    }

    /**
     * Code 8 routes to the rotation screen.
     */
    public final void pickForRotation() {
        if (app.isNotLoggedIn()) {
            AccountManager.getInstance().openLoginActivity(CMainActivity.this);
        } else {
            runOnVersionSafeUiThread(() -> {
                pendingAction = 8;
                pickFiles(FileTypes.VIDEO_EXTENSIONS, 1);
            });
        }
    }

    /**
     * Code 9 routes to the tempo screen.
     */
    public final void pickForTempo() {
        if (app.isNotLoggedIn()) {
            AccountManager.getInstance().openLoginActivity(CMainActivity.this);
        } else {
            runOnVersionSafeUiThread(() -> {
                pendingAction = 9;
                pickFiles(FileTypes.VIDEO_EXTENSIONS, 1);
            });
        }
    }

    /**
     * Code 10 is reachable only in full-featured builds, since only they add the reverse tile.
     */
    public final void pickForReverse() {
        if (app.isNotLoggedIn()) {
            AccountManager.getInstance().openLoginActivity(CMainActivity.this);
        } else {
            runOnVersionSafeUiThread(() -> {
                pendingAction = 10;
                pickFiles(FileTypes.VIDEO_EXTENSIONS, 1);
            });
        }
    }

    /**
     * Code 11 routes to the split screen.
     */
    public final void pickForSplit() {
        if (app.isNotLoggedIn()) {
            AccountManager.getInstance().openLoginActivity(CMainActivity.this);
        } else {
            runOnVersionSafeUiThread(() -> {
                pendingAction = 11;
                pickFiles(FileTypes.VIDEO_EXTENSIONS, 1);
            });
        }
    }

    /**
     * Code 13 routes to CMakeM3U8Activity.
     */
    public final void pickForMakeM3U8() {
        if (app.isNotLoggedIn()) {
            AccountManager.getInstance().openLoginActivity(CMainActivity.this);
        } else {
            runOnVersionSafeUiThread(() -> {
                pendingAction = 13;
                pickFiles(FileTypes.VIDEO_EXTENSIONS, 1);
            });
        }
    }

    /**
     * Code 16 routes to the video-to-image screen.
     */
    public final void pickForVideoToImage() {
        if (app.isNotLoggedIn()) {
            AccountManager.getInstance().openLoginActivity(CMainActivity.this);
        } else {
            runOnVersionSafeUiThread(() -> {
                pendingAction = 16;
                pickFiles(FileTypes.VIDEO_EXTENSIONS, 1);
            });
        }
    }

    /**
     * Code 17 routes to the mosaic screen.
     */
    public final void pickForMosaic() {
        if (app.isNotLoggedIn()) {
            AccountManager.getInstance().openLoginActivity(CMainActivity.this);
        } else {
            runOnVersionSafeUiThread(() -> {
                pendingAction = 17;
                pickFiles(FileTypes.VIDEO_EXTENSIONS, 1);
            });
        }
    }

    /**
     * 检查可用空间，低于2G时弹出提示
     */
    public final void checkFreeSpace() {
        // Runs on AsyncExecutor, so the storage query stays off the main thread. Any exception is
        // printed and otherwise ignored, so a failed query shows no warning.
        AsyncExecutor.execute(() -> {
            try {
                // The L suffixes keep the maths in long: 2 × 1024³ = 2,147,483,648. In int
                // arithmetic that value overflows to -2,147,483,648, and no free space would ever
                // be less than it.
                long fileSize = 2L * 1024L * 1024L * 1024L;
                long freeSpace = ErrorUtils.getFreeSpace();
                // Example: 1.5 GiB free (1,610,612,736 bytes) is below the threshold, so the
                // formatted size goes into the warning. 3 GiB free shows nothing.
                if (freeSpace < fileSize) {
                    String freeSpaceFormatted = FileTypes.formatSize(freeSpace);
                    String message = CMainActivity.this.getString(StringRes.lowStorageWarning, freeSpaceFormatted);
                    CMainActivity.this.toastWarning(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

}
