/*
 * Runs the account center screen, which shows the user's profile, VIP and score state, a list of
 * menu entries, a delayed banner and a message badge in the toolbar. On every resume it asks
 * AccountManager for fresh account data, then redraws the header on the UI thread from
 * getApp().getConsent(); sign-in, reward ads and code redemption end with the same refresh. The
 * menu list is built in initViews from remote-enable, payment-provider, channel and extras flags,
 * and onMenuItemClick dispatches on each entry's numeric id. Most actions that need an account
 * first check isConsentMissing or a null consent, and open the login screen instead. Two item
 * decorations draw row dividers and clip the list to rounded corners.
 */
package com.garrolix.libs.android.plugins.login.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.garrolix.libs.android.common.widgets.IconTextView;
import com.garrolix.libs.android.common.widgets.RoundImageView;
import com.garrolix.libs.android.plugins.activity.AdComplaintActivity;
import com.garrolix.libs.android.plugins.activity.AdFeedbackTucaoActivity;
import com.garrolix.libs.android.plugins.activity.AdWebViewActivity;
import com.garrolix.libs.android.plugins.activity.BaseActivity;
import com.garrolix.libs.android.plugins.ad.activity.AppRecommendActivity;
import com.garrolix.libs.android.plugins.pay.activity.UnifyDonateActivity;
import com.garrolix.libs.android.plugins.pay.activity.UnifyOrderActivity;
import com.garrolix.libs.android.plugins.pay.activity.UnifyPayVipActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.ActivityHost;
import unnamed.AccountManager;
import unnamed.AdManager;
import unnamed.AppUtils;
import unnamed.BaseApp;
import unnamed.BaseRecyclerAdapter;
import unnamed.ColorIds;
import unnamed.DimenIds;
import unnamed.DimenUtils;
import unnamed.DrawableIds;
import unnamed.ImageLoader;
import unnamed.InputDialog;
import unnamed.ItemViewHolder;
import unnamed.LayoutIds;
import unnamed.ListItem;
import unnamed.MenuIds;
import unnamed.PayManager;
import unnamed.R2;
import unnamed.RedeemResult;
import unnamed.RewardAdListener;
import unnamed.ScoreAdItem;
import unnamed.ShareUtils;
import unnamed.SignInInfo;
import unnamed.SignInResult;
import unnamed.StringUtils;
import unnamed.UserMenuItem;
import unnamed.UserProfile;
import unnamed.ViewIds;

public class UnifyAccountCenterActivity extends BaseActivity implements ActivityHost {

    public RoundImageView avatarView = null;
    public View vipArea = null;
    public View scoreArea = null;
    public TextView nicknameText = null;
    public TextView userIdText = null;
    public TextView vipStatusText = null;
    public TextView vipExpireText = null;
    public TextView scoreMallText = null;
    public TextView scoreCountText = null;
    public TextView rewardScoreText = null;
    public Button loginButton = null;
    public Button actionButton = null;
    public TextView scoreAdText = null;
    public TextView versionText = null;
    public ViewGroup bannerContainer = null;
    public View messageBadgeView = null;
    public RecyclerView menuList = null;
    public BaseRecyclerAdapter menuAdapter = null;
    /**
     * The adapter receives this same list instance in initViews, so reloadMenuItems clears and
     * refills it rather than replacing it.
     */
    public List menuItems = new ArrayList();
    /**
     * Set only in initViews, when remote features are enabled and the score_ad_item extra exists;
     * the score ad text is clickable only in that case, so onScoreAdClick sees it non-null.
     */
    public ScoreAdItem scoreAdItem = null;
    /**
     * Kept as one Runnable instance because removeCallbacks in onPause matches by identity; a new
     * lambda built in onPause would not cancel the one posted in onResume.
     */
    private final Runnable bannerTask = this::showBannerIfEnabled;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The layout must be set before initViews, because every getView lookup there searches
        // this content view.
        setContentView(LayoutIds.activityAccountCenter);
        initToolbar();
        setTitle(R2.accountCenter);
        initViews();
    }

    /**
     * showBannerIfEnabled checks this each time the delayed task runs, so a subclass can override
     * it to suppress the banner.
     */
    public boolean isBannerEnabled() {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.accountCenter, menu);
        // The message entry uses a custom action view, so its badge view is captured here and
        // filled in at once. onResume may run before the menu exists, and then updateMessageBadge
        // returns early.
        MenuItem item = menu.findItem(ViewIds.messageMenuItem);
        if (item != null) {
            messageBadgeView = item.getActionView();
            updateMessageBadge();
        }
        // A menu item with an action view does not reach onOptionsItemSelected when tapped, so
        // each action view's click is routed there by hand.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuAction = menu.getItem(i);
            View actionButton = menuAction.getActionView();
            if (actionButton != null) {
                actionButton.setOnClickListener(v -> {
                    onMenuActionClicked(menuAction, (View) v);
                });
            }
        }
        return true;
    }

    /**
     * The tapped view is not used. Forwarding the MenuItem keeps onOptionsItemSelected as the
     * single place where menu ids are handled.
     */
    private void onMenuActionClicked(MenuItem menuItem, View actionButton) {
        onOptionsItemSelected(menuItem);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the message entry is handled here; every other id goes to the base class.
        if (id == ViewIds.messageMenuItem) {
            startActivity(new Intent(this, UnifyPushMessageActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Account data is refetched on each resume, so changes made on pages opened from here,
        // such as login, payment or profile edits, show when the user comes back.
        fetchUserInfo();
        // The banner is shown 2000 ms after resume, not at once; leaving within that window
        // cancels it in onPause.
        bannerContainer.postDelayed(bannerTask, 2000);
        updateMessageBadge();
    }

    @Override
    public void onPause() {
        // Removing the pending task keeps the banner from being added while the screen is not in
        // the foreground.
        bannerContainer.removeCallbacks(bannerTask);
        super.onPause();
    }

    private void showBannerIfEnabled() {
        if (isBannerEnabled()) showBanner(bannerContainer);
    }

    public void fetchUserInfo() {
        // Asynchronous; the callback may arrive on another thread, which is why onUserInfoUpdated
        // switches to the UI thread.
        AccountManager.getInstance().fetchAccountInfo(getApp(), (success, obj) -> {
            onUserInfoUpdated(success, (UserProfile) obj);
        });
    }

    public final void onUserInfoUpdated(boolean success, UserProfile userProfile) {
        // The callback's success flag and profile are not passed on. refreshUserInfo reads the
        // profile from getApp().getConsent() and runs whether or not the fetch succeeded.
        runOnSafeUiThread(this::refreshUserInfo);
    }

    public void reloadMenuItems() {
        menuItems.clear();
        buildMenuItems(menuItems);
    }

    /**
     * Appends entries in display order, each with a fixed id that onMenuItemClick dispatches on.
     * For example, with remote enabled, no payment providers, a non-null consent, a channel other
     * than YYB and no extras or URLs set, the list gets ids 2, 9, 4, 5, 14, 15.
     */
    public void buildMenuItems(List items) {
        UserProfile consent = getApp().getConsent();
        // VIP (1), score mall (10) and donate (3) all need remote features and at least one
        // payment provider; the score mall also needs the score_mall_enable extra.
        if (app.isRemoteEnabled() && PayManager.getInstance().getProviderNames().size() > 0) {
            items.add(new UserMenuItem(1, R2.iconVip, getString(R2.vipCenter), 1));
        }
        if (app.isRemoteEnabled() && PayManager.getInstance().getProviderNames().size() > 0 && app.getExtras().getBooleanValue("score_mall_enable")) {
            items.add(new UserMenuItem(10, R2.iconScoreMall, getString(R2.scoreMall), 1));
        }
        // Orders are listed only for a user with a consent profile; the click handler still checks
        // isConsentMissing.
        if (consent != null && app.isRemoteEnabled()) {
            items.add(new UserMenuItem(2, R2.iconOrder, getString(R2.myOrders), 1));
        }
        // Score records, profile (14) and complaint (15) are added under every configuration.
        items.add(new UserMenuItem(9, R2.iconScore, getString(R2.scoreRecords), 1));
        if (app.isRemoteEnabled() && PayManager.getInstance().getProviderNames().size() > 0) {
            items.add(new UserMenuItem(3, R2.iconDonate, getString(R2.donate), 1));
        }
        if (app.isRemoteEnabled() && !AppUtils.isYybChannel()) {
            items.add(new UserMenuItem(4, R2.iconRate, getString(R2.rateApp), 1));
            items.add(new UserMenuItem(5, R2.iconShare, getString(R2.shareApp), 1));
        }
        items.add(new UserMenuItem(14, R2.iconProfile, getString(R2.accountProfile), 1));
        // App recommendations need a non-empty item list from the app, on top of remote features.
        if (app.isRemoteEnabled() && getApp().getItemList() != null && getApp().getItemList().size() > 0) {
            items.add(new UserMenuItem(11, R2.iconAppRecommend, getString(R2.appRecommend), 1));
        }
        // This condition must match the one in onMenuItemClick case 12, which prefers
        // tutorial_ad_item over the tutorial URL.
        if (app.isRemoteEnabled() && (StringUtils.isNotEmpty(app.getTutorialUrl()) || app.getExtras().containsKey("tutorial_ad_item"))) {
            items.add(new UserMenuItem(12, R2.iconTutorial, getString(R2.tutorial), 1));
        }
        // The YYB channel uses its own customer service link instead of the default ones
        boolean xgm_kefu_ad = app.getExtras().containsKey("xgm_kefu_ad") || (app.getExtras().containsKey("wx_corp_id") && app.getExtras().containsKey("wx_corp_kefu_url"));
        // The value computed above is discarded on this channel. With xgm_kefu_ad present but no
        // yyb_wx_kefu_url, customer service (6) is hidden.
        if (AppUtils.isYybChannel()) {
            xgm_kefu_ad = app.getExtras().containsKey("yyb_wx_kefu_url");
        }
        if (app.isRemoteEnabled() && xgm_kefu_ad) {
            items.add(new UserMenuItem(6, R2.iconKefu, getString(R2.customerService), 1));
        }
        // Feedback is listed only when a feedback URL exists, because AdFeedbackTucaoActivity is
        // started with that URL.
        if (StringUtils.isNotEmpty(app.getFeedbackUrl())) {
            items.add(new UserMenuItem(7, R2.iconFeedback, getString(R2.feedback), 1));
        }
        items.add(new UserMenuItem(15, R2.iconComplaint, getString(R2.complaint), 1));
        // The same key is read again in onMenuItemClick case 8 and passed to joinQQGroup.
        String feedback_qq_group_key = app.getExtras().getString("feedback_qq_group_key");
        if (app.isRemoteEnabled() && StringUtils.isNotEmpty(feedback_qq_group_key)) {
            items.add(new UserMenuItem(8, R2.iconKefu, getString(R2.joinQqGroup), 1));
        }
        // The redeem entry depends only on this extra, not on remote features or login;
        // showRedeemDialog does the login check.
        if (app.getExtras().getBooleanValue("redeem_enable")) {
            items.add(new UserMenuItem(13, R2.iconRedeem, getString(R2.redeemCode), 1));
        }
    }

    public final void initViews() {
        vipArea = getView(ViewIds.vipLayout);
        scoreArea = (View) getView(ViewIds.scoreLayout);
        avatarView = (RoundImageView) getView(ViewIds.avatarImage);
        nicknameText = (TextView) getView(ViewIds.nicknameText);
        userIdText = (TextView) getView(ViewIds.userIdText);
        vipStatusText = (TextView) getView(ViewIds.vipStatusText);
        vipExpireText = (TextView) getView(ViewIds.vipExpireText);
        scoreMallText = (TextView) getView(ViewIds.scoreMallText);
        scoreCountText = (TextView) getView(ViewIds.scoreCountText);
        rewardScoreText = (TextView) getView(ViewIds.rewardScoreText);
        loginButton = (Button) getView(ViewIds.loginButton);
        actionButton = (Button) getView(ViewIds.actionButton);
        menuList = (RecyclerView) getView(ViewIds.menuList);
        scoreAdText = (TextView) getView(ViewIds.scoreAdText);
        versionText = (TextView) getView(ViewIds.versionText);
        bannerContainer = (ViewGroup) getView(ViewIds.bannerContainer);
        // The version name is lowercased, trimmed and prefixed, so "2.3.1 " is shown as "v2.3.1".
        String version = AppUtils.getVersionName(app).toLowerCase().trim();
        versionText.setText("v" + version);
        scoreAdText.setSelected(true);
        // Avatar, nickname and user id all lead to openProfile, which sends logged-out users to
        // login.
        avatarView.setOnClickListener(v -> onAvatarClick(v));
        nicknameText.setOnClickListener(v -> onNicknameClick(v));
        userIdText.setOnClickListener(v -> onUserIdClick(v));
        loginButton.setOnClickListener(v -> onLoginButtonClick(v));
        actionButton.setOnClickListener(v -> onRewardClick(v));
        scoreArea.setOnClickListener(v -> onScoreAreaClick(v));
        vipArea.setOnClickListener(v -> onVipAreaClick(v));
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(RecyclerView.VERTICAL);
        menuList.setLayoutManager(llm);
        // Dividers are drawn over the rows, and the rounded clip is added after them, so both
        // decorations work on the same list.
        menuList.addItemDecoration(new DividerDecoration(getResources().getDrawable(ColorIds.divider)));
        RoundClipDecoration decoration = new RoundClipDecoration();
        decoration.setRadius(getResources().getDimensionPixelSize(DimenIds.cornerRadius));
        menuList.addItemDecoration(decoration);
        // Rows of view type 1 are menu entries and rows of type 5 host a flow ad. Any other view
        // type is inflated only if registered, and binds nothing.
        menuAdapter = new BaseRecyclerAdapter() {

            @Override
            public void bindView(ItemViewHolder itemViewHolder, ListItem baseItem, int i, int i1) {
                bindItem(itemViewHolder, (UserMenuItem) baseItem, i, i1);
            }

            protected void bindItem(ItemViewHolder holder, UserMenuItem item, int position, int viewType) {
                // The view type picks the binding; only types registered through addItemType below
                // can reach here with a layout.
                switch (viewType) {
                    case 1: {
                        holder.setTextRes(ViewIds.iconText, item.getIcon());
                        holder.setText(ViewIds.titleText, item.getTitle());
                        holder.itemView.setOnClickListener(v -> onItemClick(item, (View) v));
                        break;
                    }
                    case 5: {
                        ViewGroup container = (ViewGroup) holder.itemView;
                        // Recycled ad rows may still hold a previous ad, so the container is
                        // emptied before showFlowAd fills it again.
                        container.removeAllViews();
                        showFlowAd(container);
                        break;
                    }
                }
            }

            void onItemClick(UserMenuItem uMenuItem, View view) {
                onMenuItemClick(uMenuItem);
            }
        };
        // These registrations must come before setItems and setAdapter, so the adapter can inflate
        // a layout for each view type.
        menuAdapter.addItemType(1, LayoutIds.itemAccountMenu);
        menuAdapter.addItemType(5, LayoutIds.itemFlowAd);
        // The list is filled before being handed to the adapter, so the first layout already shows
        // all entries.
        reloadMenuItems();
        menuAdapter.setItems(menuItems);
        menuList.setAdapter(menuAdapter);
        // The header is drawn at once from the cached consent profile; onResume then fetches fresh
        // data and draws it again.
        refreshUserInfo();
        // The score ad strip is shown only with remote features and a score_ad_item JSON object,
        // and hidden otherwise.
        JSONObject score_ad_item_obj = getApp().getExtras().getJSONObject("score_ad_item");
        if (getApp().isRemoteEnabled() && score_ad_item_obj != null) {
            scoreAdText.setVisibility(View.VISIBLE);
            scoreAdItem = new ScoreAdItem(score_ad_item_obj);
            scoreAdText.setText(scoreAdItem.getTitle());
            scoreAdText.setOnClickListener(v -> onScoreAdClick(v));
        } else {
            scoreAdText.setVisibility(View.GONE);
        }
    }

    public void showRedeemDialog() {
        // A logged-out user gets the login screen instead of the input dialog.
        if (app.isConsentMissing()) {
            goToLogin();
            return;
        }
        InputDialog.show(this, R2.redeemCode, new InputDialog.Callback() {

            @Override
            public void onInput(String inputStr) {
                // An empty entry shows an error toast and reopens the dialog, so the user can
                // retry without returning to the menu.
                if (StringUtils.isEmpty(inputStr)) {
                    toastError(R2.inputEmpty);
                    showRedeemDialog();
                } else {
                    redeemCode(inputStr);
                }
            }

            // Cancelling does nothing; no request is sent.
            @Override
            public void onCancel() {
            }
        });
    }

    public final void redeemCode(String inputStr) {
        // Checked again here, since redeemCode is public and can be called without going through
        // the dialog.
        if (app.isConsentMissing()) {
            goToLogin();
            return;
        }
        // The progress dialog stays up until onRedeemResult hides it, after the alert is shown.
        showProgressDialog();
        AccountManager.getInstance().redeemCode(getApp(), inputStr, (success, dto, errorCode) -> {
            onRedeemResult(success, (RedeemResult) dto, errorCode);
        });
    }

    /**
     * Builds the alert text line by line. For example, a success with 30 VIP days and score 0
     * gives the success line plus one VIP-days line, with no score line.
     */
    public final void onRedeemResult(boolean success, RedeemResult redeemResult, int errorCode) {
        StringBuilder messageSb = new StringBuilder();
        String title = "";
        if (success) {
            messageSb.append(getString(R2.redeemSuccess));
            // Each reward line needs a non-null result and a positive value, so null or zero
            // amounts are left out.
            if (redeemResult != null && redeemResult.getVipDays() != null && redeemResult.getVipDays() > 0) {
                messageSb.append("\n").append(getString(R2.redeemVipDaysFormat, redeemResult.getVipDays()));
            }
            if (redeemResult != null && redeemResult.getScore() != null && redeemResult.getScore() > 0) {
                messageSb.append("\n").append(getString(R2.redeemScoreFormat, redeemResult.getScore()));
            }
            // A successful redemption refreshes the account, so the new VIP days and score reach
            // the header.
            fetchUserInfo();
            title = "^_^";
        } else {
            title = getString(R2.redeemFailed);
            // Known error codes map to specific messages; any other code, including zero, uses the
            // generic failure text, which then matches the title.
            switch (errorCode) {
                case 100016: {
                    messageSb.append(getString(R2.redeemCodeNotExist));
                    break;
                }
                case 100017: {
                    messageSb.append(getString(R2.redeemCodeExpired));
                    break;
                }
                case 100018: {
                    messageSb.append(getString(R2.redeemCodeUsed));
                    break;
                }
                case 100019: {
                    messageSb.append(getString(R2.redeemCodeInvalid));
                    break;
                }
                case 100020: {
                    messageSb.append(getString(R2.redeemCodeUnavailable));
                    break;
                }
                default: {
                    messageSb.append(getString(R2.redeemFailed));
                    break;
                }
            }
        }
        // The alert is shown before the progress dialog is hidden.
        alert(title, messageSb.toString(), getString(R2.ok));
        hideProgressDialog();
    }

    public final void onAvatarClick(View view) {
        openProfile();
    }

    public final void onNicknameClick(View view) {
        openProfile();
    }

    public final void onUserIdClick(View view) {
        openProfile();
    }

    public final void onLoginButtonClick(View view) {
        goToLogin();
    }

    public final void onRewardClick(View view) {
        claimRewardScore();
    }

    /**
     * Uses the same condition that relabels scoreMallText in refreshUserInfo and adds menu entry
     * 10, so the header tap and the list agree on the destination.
     */
    public final void onScoreAreaClick(View view) {
        if (app.isRemoteEnabled() && app.getExtras().getBooleanValue("score_mall_enable")) {
            openScoreMall();
        } else {
            openScoreBatch();
        }
    }

    /**
     * With remote features off, tapping the VIP area does nothing.
     */
    public final void onVipAreaClick(View view) {
        if (app.isRemoteEnabled()) {
            openPayVip();
        }
    }

    /**
     * The listener is attached only after scoreAdItem is created in initViews.
     */
    public final void onScoreAdClick(View view) {
        ScoreAdItem.open(this, scoreAdItem);
    }

    public void openProfile() {
        if (app.isConsentMissing()) {
            goToLogin();
            return;
        }
        startActivity(new Intent(this, UnifyAccountProfileActivity.class));
    }

    /**
     * No-op until onCreateOptionsMenu has captured the action view.
     */
    public final void updateMessageBadge() {
        if (messageBadgeView == null) return;
        TextView badgeDotView = (TextView) messageBadgeView.findViewById(ViewIds.messageBadge);
        TextView messageIconView = (IconTextView) messageBadgeView.findViewById(ViewIds.iconText);
        // The dot and the unread icon both depend on BaseApp's last check time being above zero;
        // zero or less shows the plain icon and no dot.
        badgeDotView.setVisibility(BaseApp.getInstance().getLastCheckTime() > 0 ? View.VISIBLE : View.GONE);
        messageIconView.setText(BaseApp.getInstance().getLastCheckTime() > 0 ? R2.iconMessageUnread : R2.iconMessage);
    }

    /**
     * Runs in stages: no profile opens login; a user not yet signed in triggers the sign-in
     * request; a signed-in user gets a reward ad only when remote features and
     * reward_ad_score_enable are on, and otherwise nothing happens.
     */
    public final void claimRewardScore() {
        UserProfile consent = getApp().getConsent();
        if (consent == null) {
            goToLogin();
            return;
        }
        if (!consent.isSignIned()) {
            showProgressDialog();
            // onSignInResult hides the progress dialog shown just before this call.
            AccountManager.getInstance().signIn(getApp(), (success, dto) -> {
                onSignInResult(success, (SignInResult) dto);
            });
            return;
        }
        if (getApp().isRemoteEnabled() && app.getExtras().getBooleanValue("reward_ad_score_enable")) {
            showProgressDialog(R2.loadingAd);
            // The progress dialog shown just before this call is hidden on load failure or when
            // the ad closes. A reward alone does not hide it, since the ad may still be on screen.
            AdManager.getInstance().showReward(this, new RewardAdListener() {

                @Override
                public void onFailed(int errorCode) {
                    hideProgressDialog();
                    toastError(R2.adLoadFailed);
                }

                @Override
                public void onRewarded(int viewType) {
                    toastSuccess(R2.rewardReceived);
                    fetchUserInfo();
                }

                @Override
                public void onAdClosed(int loadStatus) {
                    hideProgressDialog();
                }
            });
        }
    }

    public final void onSignInResult(boolean success, SignInResult signInResult) {
        hideProgressDialog();
        if (success) {
            toastSuccess(R2.signInSuccess);
            SignInInfo signInInfo = signInResult.getSignInInfo();
            if (signInInfo != null) {
                // Days left are total minus used, so 30 total and 12 used show 18. The expiry is
                // read by Date as epoch milliseconds and formatted as yyyy-MM-dd.
                String message = getString(R2.signInDetailFormat, signInInfo.getTotalDays() - signInInfo.getUsedDays(), StringUtils.formatDate(new Date(signInInfo.getExpireTime()), "yyyy-MM-dd"));
                // The snackbar action only dismisses it; the listener does nothing.
                toastSnackAction(getView(ViewIds.rootLayout), message, getString(R2.gotIt), v -> {
                });
            }
            fetchUserInfo();
        } else {
            // Only error code 100004 gets an alert; other failures close the progress dialog with
            // no message.
            if (signInResult != null && signInResult.getErrorCode() != null) {
                if (signInResult.getErrorCode().equals(100004)) {
                    alert(R2.tips, R2.signInFailedMessage, R2.ok, (DialogInterface.OnClickListener) (dialog, which) -> {
                    });
                }
            }
        }
        // Account data is refetched whether sign-in succeeded or failed, so the button state
        // follows the server's state.
        fetchUserInfo();
    }

    /**
     * Draws the header from the cached consent profile. With a profile, the action button takes
     * one of three states: sign in, watch an ad for score, or disabled as already signed in.
     * Without one, placeholders and the login button are shown.
     */
    public final void refreshUserInfo() {
        UserProfile consent = getApp().getConsent();
        if (consent != null) {
            // With an empty avatar URL no load is started, so the view keeps whatever image it
            // already has.
            if (StringUtils.isNotEmpty(consent.getAvatar())) {
                // Loads the avatar as an 80 dp square thumbnail, the same pixel size for width and
                // height.
                int w64 = DimenUtils.dp2px(this, 80);
                ImageLoader.load(consent.getAvatar(), avatarView, new ImageLoader.ThumbSize(w64, w64), true, null);
            }
            nicknameText.setText(consent.getName());
            nicknameText.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.GONE);
            // The id is padded with two leading spaces inside the formatted string, matching the
            // logged-out placeholder.
            userIdText.setText(getString(R2.userIdFormat, "  " + consent.getId().toString()));
            boolean isVip = consent.isVip();
            vipStatusText.setText(isVip ? R2.vipMember : R2.notVip);
            vipExpireText.setText(isVip ? getString(R2.vipExpireFormat, consent.getVipDays()) : getString(R2.vipNotOpened));
            int color = getResources().getColor(consent.isVip() ? ColorIds.vipActive : ColorIds.vipInactive);
            vipStatusText.setTextColor(color);
            scoreCountText.setText("" + consent.getScore());
            // Without score mall support the label is left as it is in the layout.
            if (app.isRemoteEnabled() && app.getExtras().getBooleanValue("score_mall_enable")) {
                scoreMallText.setText(getString(R2.myScore) + "(" + getString(R2.scoreExchangeHint) + ")");
                scoreMallText.setTextColor(getResources().getColor(ColorIds.highlight));
            }
            // Before sign-in, the button offers sign-in and the reward text shows the sign-in
            // score.
            if (!consent.isSignIned()) {
                actionButton.setText(R2.signIn);
                actionButton.setEnabled(true);
                rewardScoreText.setText(getString(R2.scoreRewardFormat, "+" + consent.getSignScore()));
            } else {
                // After sign-in, the ad option needs the extra flag, an available reward ad and
                // remote features; for example, if canShowReward is false, the button is disabled
                // and shows the sign-in score.
                if (app.getExtras().getBooleanValue("reward_ad_score_enable") && AdManager.getInstance().canShowReward(app) && app.isRemoteEnabled()) {
                    actionButton.setText(R2.watchAdGetScore);
                    actionButton.setEnabled(true);
                    rewardScoreText.setText(getString(R2.scoreRewardFormat, "+" + consent.getRewardAdScore()));
                } else {
                    actionButton.setText(R2.alreadySignedIn);
                    actionButton.setEnabled(false);
                    rewardScoreText.setText(getString(R2.scoreRewardFormat, "+" + consent.getSignScore()));
                }
            }
        } else {
            // Logged out: the default avatar replaces any loaded image, and the action button
            // stays enabled so a tap reaches claimRewardScore, which opens login.
            avatarView.setImageResource(DrawableIds.defaultAvatar);
            nicknameText.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
            userIdText.setText(getString(R2.userIdFormat, "  - - - -"));
            vipStatusText.setText("- - - -");
            scoreCountText.setText("- - - -");
            actionButton.setText(R2.signIn);
            actionButton.setEnabled(true);
            rewardScoreText.setText(getString(R2.scoreRewardFormat, "+?"));
        }
    }

    /**
     * Ids match those given in buildMenuItems; an id with no case is ignored.
     */
    public void onMenuItemClick(UserMenuItem item) {
        switch (item.getId()) {
            case 1: {
                openPayVip();
                break;
            }
            case 2: {
                // The order list needs an account; without one, login opens instead.
                if (app.isConsentMissing()) {
                    goToLogin();
                    break;
                }
                startActivity(new Intent(this, UnifyOrderActivity.class));
                break;
            }
            case 3: {
                // Login is required only when the donate_after_login extra is set; otherwise
                // donation opens even for logged-out users.
                if (app.isConsentMissing() && app.getExtras().getBooleanValue("donate_after_login")) {
                    AccountManager.getInstance().openLoginActivity(this);
                } else {
                    startActivity(new Intent(this, UnifyDonateActivity.class));
                }
                break;
            }
            case 4: {
                AppUtils.openMarket(this);
                break;
            }
            case 5: {
                ShareUtils.shareText(this, app.getShareContent());
                // Sharing and app recommendations both leave this screen, and an interstitial is
                // scheduled for the next resume.
                showInterstitialNextResume();
                break;
            }
            case 6: {
                startActivity(new Intent(this, UnifyKefuActivity.class));
                break;
            }
            case 7: {
                // The channel id is converted to a string by concatenation with an empty string.
                AdFeedbackTucaoActivity.start(this, app.getFeedbackUrl(), getString(R2.feedback), "" + app.getChannelId());
                break;
            }
            case 8: {
                String feedback_qq_group_key = getApp().getExtras().getString("feedback_qq_group_key");
                joinQQGroup(feedback_qq_group_key);
                break;
            }
            case 9: {
                openScoreBatch();
                break;
            }
            case 10: {
                openScoreMall();
                break;
            }
            case 11: {
                startActivity(new Intent(this, AppRecommendActivity.class));
                showInterstitialNextResume();
                break;
            }
            case 12: {
                // The ad item is rebuilt from the extras JSON on every tap.
                if (app.getExtras().containsKey("tutorial_ad_item")) {
                    JSONObject app_tutorial_ad_item_obj = app.getExtras().getJSONObject("tutorial_ad_item");
                    ScoreAdItem app_tutorial_ad_item = new ScoreAdItem(app_tutorial_ad_item_obj);
                    ScoreAdItem.open(this, app_tutorial_ad_item);
                } else {
                    AdWebViewActivity.open(this, app.getTutorialUrl(), getString(R2.tutorialTitle));
                }
                break;
            }
            case 13: {
                showRedeemDialog();
                break;
            }
            case 14: {
                openProfile();
                break;
            }
            case 15: {
                if (app.isConsentMissing()) {
                    AccountManager.getInstance().openLoginActivity(this);
                } else {
                    Intent intent = new Intent(this, AdComplaintActivity.class);
                    // With CLEAR_TOP, an AdComplaintActivity already in the task is brought
                    // forward and the activities above it are finished, instead of a second copy
                    // being stacked.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                break;
            }
        }
    }

    public final void goToLogin() {
        AccountManager.getInstance().openLoginActivity(this);
    }

    /**
     * Unlike the score records and VIP pages, no login check is made before opening the score
     * mall.
     */
    public final void openScoreMall() {
        startActivity(new Intent(this, UnifyScoreMallActivity.class));
    }

    /**
     * Score records need an account, so logged-out users are sent to login.
     */
    public final void openScoreBatch() {
        if (app.isConsentMissing()) {
            goToLogin();
            return;
        }
        startActivity(new Intent(this, UnifyScoreBatchActivity.class));
    }

    /**
     * VIP purchase needs an account, so logged-out users are sent to login.
     */
    public final void openPayVip() {
        if (app.isConsentMissing()) {
            goToLogin();
            return;
        }
        startActivity(new Intent(this, UnifyPayVipActivity.class));
    }

    /** Draws the divider below every child except the last one. */
    public class DividerDecoration extends RecyclerView.ItemDecoration {

        public Drawable divider;

        public DividerDecoration(Drawable divider) {
            this.divider = divider;
        }

        /**
         * Drawn after the children, so each divider sits on top of the row content below it.
         */
        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            int top = 0;
            int bottom = 0;
            int childCount = parent.getChildCount();
            // Runs childCount - 1 times over the visible children. With 3 children, dividers go
            // under children 0 and 1; with 0 or 1 children, none are drawn.
            for (int i = 0; i <= childCount - 2; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Each divider starts at the child's bottom edge plus its bottom margin, spans the
                // padded width and is as tall as the drawable's intrinsic height.
                top = child.getBottom() + params.bottomMargin;
                bottom = top + divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    /** Clips the list to a rounded rectangle. */
    public class RoundClipDecoration extends RecyclerView.ItemDecoration {

        /**
         * Reused on every draw, so no new rect or path is allocated per frame.
         */
        public RectF bounds = new RectF();
        public Path clipPath = new Path();
        public int radiusTopLeft = 0;
        public int radiusTopRight = 0;
        public int radiusBottomRight = 0;
        public int radiusBottomLeft = 0;

        /**
         * Sets all four corners to one radius in pixels; initViews passes the cornerRadius
         * dimension.
         */
        public void setRadius(int radius) {
            radiusTopLeft = radius;
            radiusTopRight = radius;
            radiusBottomRight = radius;
            radiusBottomLeft = radius;
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // The clip covers the whole list, from its origin to its current width and height, and
            // is rebuilt each frame so size changes are picked up.
            bounds.set(0, 0, parent.getWidth(), parent.getHeight());
            clipPath.reset();
            // Path takes eight values as x and y radius pairs, in the order top-left, top-right,
            // bottom-right, bottom-left.
            clipPath.addRoundRect(bounds, new float[]{
                    radiusTopLeft, radiusTopLeft,
                    radiusTopRight, radiusTopRight,
                    radiusBottomRight, radiusBottomRight,
                    radiusBottomLeft, radiusBottomLeft
            }, Path.Direction.CCW);
            // onDraw runs before the children are drawn on the same canvas, and the clip is not
            // restored, so rows drawn afterwards are cut to the rounded shape.
            c.clipRect(bounds);
            // From API 26 only intersecting clip operations are allowed, so the plain clipPath
            // intersects; older versions use REPLACE, which swaps in the rounded path for the
            // current clip.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                c.clipPath(clipPath);
            } else {
                c.clipPath(clipPath, Region.Op.REPLACE);
            }
        }
    }
}
