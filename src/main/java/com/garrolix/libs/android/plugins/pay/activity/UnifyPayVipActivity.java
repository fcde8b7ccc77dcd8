/*
 * Runs the VIP purchase screen. It shows the current account and its VIP status, lists purchasable
 * goods and their prices, and carries a purchase from button press to a confirmed paid order.
 * onResume requests the goods list and the account info. The goods callback renders the list and
 * selects its first item; the account callback rebuilds every view through initViews. A purchase
 * goes through Google Play directly, or creates an order and then pays it. Either way it ends in
 * repeated order-detail queries, and the screen closes once the order reads as paid. selectedItem
 * and selectedView carry the current choice between the list, the pay-method listener and the buy
 * button.
 */
package com.garrolix.libs.android.plugins.pay.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.garrolix.libs.android.common.activity.WebViewActivity;
import com.garrolix.libs.android.common.widgets.IconTextView;
import com.garrolix.libs.android.common.widgets.RoundImageView;
import com.garrolix.libs.android.plugins.activity.AdComplaintActivity;
import com.garrolix.libs.android.plugins.activity.BaseActivity;
import com.garrolix.libs.android.plugins.login.activity.UnifyKefuActivity;
import com.garrolix.libs.android.plugins.login.activity.UnifyLoginActivity;
import com.garrolix.libs.android.plugins.pay.widgets.PaymentsLayout;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

import unnamed.AccountManager;
import unnamed.ViewUtils;
import unnamed.BaseApp;
import unnamed.ColorIds;
import unnamed.DeviceUtils;
import unnamed.DimenIds;
import unnamed.R2;
import unnamed.ImageLoader;
import unnamed.LayoutIds;
import unnamed.Logger;
import unnamed.MenuIds;
import unnamed.PayCallback;
import unnamed.PayManager;
import unnamed.Goods;
import unnamed.UserProfile;
import unnamed.StringUtils;
import unnamed.PayOrder;
import unnamed.ViewIds;

/**
 * 统一支付VIP界面
 */
public class UnifyPayVipActivity extends BaseActivity {
    public static final Logger LOG = Logger.getLogger(UnifyPayVipActivity.class);

    /**
     * Used only by initViews to pick which tip text is shown.
     */
    public Random random = new Random();
    //////////////////////////////////////////
    public RoundImageView avatarView = null;
    public TextView titleText = null;
    public TextView detailText = null;
    public ImageView iconView = null;
    public TextView vipStatusText = null;
    public TextView priceText = null;
    public TextView originalPriceText = null;
    public TextView restoreText = null;
    public TextView kefuText = null;
    public TextView complaintText = null;
    public TextView tipText = null;
    public ViewGroup listContainer = null;
    public PaymentsLayout paymentsLayout = null;
    public View agreementLayout = null;
    public AppCompatCheckBox agreementCheckBox = null;
    public TextView userAgreementText = null;
    public TextView privacyText = null;
    public Button serviceButton = null;
    public Button payButton = null;
    /**
     * Set together with selectedView by selectProduct; onBuyClick refuses to start a purchase
     * while this is null.
     */
    public Goods selectedItem = null;
    /**
     * The list row currently highlighted; onPayMethodChanged passes it back into selectProduct to
     * refresh prices.
     */
    public View selectedView = null;
    /**
     * Holds the order most recently handed to queryOrder; both payment success callbacks assign
     * it.
     */
    public PayOrder order = null;
    /**
     * Read from the app extras on each initViews run; when false, checkAgreement never blocks a
     * purchase.
     */
    public boolean agreementEnabled = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The layout must be set before initToolbar and initViews, because both look up views
        // inside it.
        setContentView(LayoutIds.yfpy_layout_pay_unify_activity_vip);
        initToolbar();
        setTitle(R2.yfpy_unify_pay_vip_title);
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(MenuIds.yfpy_menu_pay_unify_activity_vip, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == ViewIds.yfpy_action_restore) {
            // The menu entry takes the same restore path as the restore text link, passing no
            // view.
            restorePurchases(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both requests run on every resume, not just the first, so returning from login or
        // payment screens refreshes goods and account state. Goods are requested for the app's
        // channel id under the "VIP" category.
        PayManager.getInstance().loadGoods(getApp(), getApp().getChannelId(), "VIP", (success, list) -> {
            onVipListLoaded(success, (List<Goods>) list);
        });

        // When this completes, onUserInfoLoaded rebuilds the whole screen through initViews.
        AccountManager.getInstance().fetchAccountInfo(getApp(), (success, userProfile) -> {
            onUserInfoLoaded(success, (UserProfile) userProfile);
        });
    }

    private void initService() {
        // The returned PayManager instance is discarded; this call only makes sure the singleton
        // exists.
        PayManager.getInstance();
    }

    /**
     * Runs at creation and again after every account info load. Each run rebinds views,
     * re-registers listeners, picks the tip again and refills the profile and VIP status from the
     * app's current consent.
     */
    private void initViews() {
        avatarView = getView(ViewIds.yfpy_CIV_avatar);
        titleText = getView(ViewIds.yfpy_TV_title);
        detailText = getView(ViewIds.yfpy_TV_detail);
        iconView = getView(ViewIds.yfpy_IV_icon);
        vipStatusText = getView(ViewIds.yfpy_TV_vip_status);
        listContainer = getView(ViewIds.yfpy_LL_list_container);
        priceText = getView(ViewIds.yfpy_TV_price);
        originalPriceText = getView(ViewIds.yfpy_TV_original_price);
        paymentsLayout = getView(ViewIds.yfpy_PL_payments);
        serviceButton = getView(ViewIds.yfpy_BTN_service);
        payButton = getView(ViewIds.yfpy_BTN_pay);
        restoreText = getView(ViewIds.yfpy_TV_restore_purchases);
        kefuText = getView(ViewIds.yfpy_TV_kefu);
        complaintText = getView(ViewIds.yfpy_TV_complaint);
        tipText = getView(ViewIds.yfpy_TV_tip);
        agreementLayout = getView(ViewIds.yfpy_LL_agreement);
        agreementCheckBox = getView(ViewIds.yfpy_CB_agreement);
        userAgreementText = getView(ViewIds.yfpy_TV_user_agreement);
        privacyText = getView(ViewIds.yfpy_TV_privacy);

        // setFlags replaces the whole paint flag set, so only underline remains on these links.
        this.userAgreementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        this.privacyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        this.userAgreementText.setOnClickListener(v -> openUserAgreement(v));
        this.privacyText.setOnClickListener(v -> openPrivacyPolicy(v));

        // Hidden by default; onPayMethodChanged shows it only while Google Play is the selected
        // method.
        restoreText.setVisibility(View.GONE);
        restoreText.setOnClickListener(v -> restorePurchases(v));

        agreementEnabled = getApp().getExtras().getBooleanValue("vip_agreement_enable");
        agreementLayout.setVisibility(agreementEnabled ? View.VISIBLE : View.GONE);
        paymentsLayout.setOnPayMethodChangedListener((success, payMethod) -> onPayMethodChanged(success, payMethod));
        // nextInt(3) yields 0, 1 or 2, and only 0 picks the alternative tip, so it appears about
        // one time in three.
        int index = random.nextInt(3);
        if (index == 0) {
            tipText.setText(R2.yfpy_unify_pay_vip_tip_alternative);
        } else {
            tipText.setText(R2.yfpy_unify_pay_vip_tip_default);
        }

        kefuText.setOnClickListener(v -> onKefuClick(v));
        complaintText.setOnClickListener(v -> onComplaintClick(v));

        UserProfile consent = getApp().getConsent();
        Date vipExpireDate = null;
        boolean isVip = false;
        // With no consent the screen shows dash placeholders and the plain buy label;
        // vipExpireDate stays null and isVip stays false.
        if (consent == null) {
            titleText.setText("----");
            detailText.setText(getString(R2.yfpy_unify_pay_vip_text_user_id, "----"));
            payButton.setText(R2.yfpy_unify_pay_vip_text_buy);
        } else {
            // The avatar is loaded only when its URL is non-empty, as a square thumbnail sized
            // from the avatar dimension.
            if (StringUtils.allNotEmpty(consent.getAvatar())) {
                int avatarSize = getResources().getDimensionPixelSize(DimenIds.yfpy_avatar_size);
                ImageLoader.load(consent.getAvatar(), avatarView, new ImageLoader.ThumbSize(avatarSize, avatarSize), true, null);
            }
            titleText.setText(consent.getName());
            detailText.setText(getString(R2.yfpy_unify_pay_vip_text_user_id, consent.getId().toString()));
            // A profile being present switches the button to the renewal label, whether or not the
            // user is currently VIP.
            payButton.setText(R2.yfpy_unify_pay_vip_text_renewal);
            vipExpireDate = consent.getVipExpireDate();
            isVip = consent.isVip();
        }

        // Starts as the "not VIP" text in angle brackets. A known expiry date replaces it: a date
        // before the current time gives the date followed by the expired text, and any other date
        // gives the "expires at" text. The date is used even when isVip is false.
        String vipExpireDateStr = "<" + getString(R2.yfpy_unify_pay_vip_text_not_vip) + ">";
        if (vipExpireDate != null) {
            if (vipExpireDate.getTime() < System.currentTimeMillis()) {
                vipExpireDateStr = "<" + StringUtils.formatDate(vipExpireDate, "yyyy-MM-dd") + getString(R2.yfpy_unify_pay_vip_text_expired) + ">";
            } else {
                vipExpireDateStr = "<" + getString(R2.yfpy_unify_pay_vip_text_expire_at, StringUtils.formatDate(vipExpireDate, "yyyy-MM-dd")) + ">";
            }
        }

        if (isVip) {
            // Zero clears every paint flag, removing both strike-through and anti-aliasing for VIP
            // users.
            vipStatusText.getPaint().setFlags(0);
        } else {
            vipStatusText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            // This call replaces the flags set on the line above, leaving strike-through plus
            // anti-aliasing.
            vipStatusText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        }

        // One colour serves both the status text and the icon tint, so the two always match.
        int textColor = getResources().getColor(isVip ? ColorIds.yfpy_frame_C4 : ColorIds.yfpy_frame_C5);
        vipStatusText.setTextColor(textColor);
        vipStatusText.setText(getString(R2.yfpy_unify_pay_vip_text_vip_status, vipExpireDateStr));
        iconView.setColorFilter(textColor);

        kefuText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        complaintText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        restoreText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        // The service button appears only when a stored VIP URL exists; openServiceTerms checks
        // the URL again before opening it.
        serviceButton.setVisibility(StringUtils.isEmpty(app.getStoredVipUrl()) ? View.GONE : View.VISIBLE);
        serviceButton.setOnClickListener(v -> openServiceTerms(v));
        payButton.setOnClickListener(v -> onBuyClick(v));

        initService();
    }

    /**
     * 支付方式变换响应方法
     */
    private void onPayMethodChanged(boolean success, String payMethod) {
        // The pay-method string is compared without regard to case. Re-running selectProduct
        // refreshes the price display, because the Google Play branch there swaps in a
        // store-formatted price.
        restoreText.setVisibility("GOOGLE_PLAY".equalsIgnoreCase(payMethod) ? View.VISIBLE : View.GONE);
        if (this.selectedItem != null && selectedView != null) {
            selectProduct(selectedView, selectedItem);
        }
    }

    /**
     * 打开客服聊天页面
     *
     * @param v 点击的View
     */
    public final void onKefuClick(View v) {
        openKefu();
    }

    /**
     * 购买信息列表加载响应方法
     */
    private void onVipListLoaded(boolean success, List<Goods> list) {
        // A failed load, a null list or an empty list all toast an error and close the screen.
        // Because of this, renderVipList is only reached from here with at least one item.
        if (success && list != null && list.size() > 0) {
            runOnSafeUiThread(() -> renderVipList(list));
        } else {
            toastError(R2.yfpy_unify_pay_vip_unable_load_product);
            finish();
        }
    }

    /**
     * 选中超级会员产品项
     *
     * @param selectedView     选中的View
     * @param selectedProduct 选中的内购项
     */
    private void selectProduct(final View selectedView, final Goods selectedProduct) {
        int themeColor = getResources().getColor(ColorIds.yfpy_theme_primary);
        int textColor = getResources().getColor(ColorIds.yfpy_frame_C5);
        // Divider rows are plain Views, not ViewGroups, so they are skipped. Rows lacking the icon
        // or price view are also left untouched.
        for (int i = 0; i < listContainer.getChildCount(); i++) {
            View child = listContainer.getChildAt(i);
            if (!(child instanceof ViewGroup)) {
                continue;
            }
            IconTextView gradView = child.findViewById(ViewIds.yfpy_ITV_icon);
            TextView priceView = child.findViewById(ViewIds.yfpy_TV_item_price);
            ImageView selectView = child.findViewById(ViewIds.yfpy_IV_level_icon);
            if (gradView != null && priceView != null) {
                // Rows are compared by identity with the passed view. Only that row gets the theme
                // colour; every other row is reset to the unselected colours.
                if (child == selectedView) {
                    gradView.setTextColor(themeColor);
                    priceView.setTextColor(themeColor);
                } else {
                    gradView.setTextColor(Color.WHITE);
                    priceView.setTextColor(textColor);
                }
            }
        }
        // VIP项目单价（折扣后，单位为分）
        int discountPrice = selectedProduct.getPrice() * (selectedProduct.getDiscount() != null ? selectedProduct.getDiscount() : 100) / 100;
        String currencyMark = PayManager.getCurrencyMark(getApp());
        // Prices are in cents and the discount is a percent, with null treated as 100. For
        // example, a price of 1990 with a discount of 80 gives 1990*80/100 = 1592 by integer
        // division. That becomes 15.92, shown after the currency mark.
        float price = discountPrice * 1f / 100;
        priceText.setText(StringUtils.format(currencyMark + "%.2f", price));
        // VIP项目原价
        float originalPrice = selectedProduct.getPrice() * 1f / 100;
        originalPriceText.setText(StringUtils.format(currencyMark + "%.2f", originalPrice));
        // The struck-through original price shows only for a non-null discount other than 100.
        if (selectedProduct.getDiscount() == null || selectedProduct.getDiscount().equals(100)) {
            originalPriceText.setVisibility(View.GONE);
        } else {
            originalPriceText.setVisibility(View.VISIBLE);
        }
        String payMethod = paymentsLayout.getPayMethod();
        String productId = selectedProduct.getProductId();
        // With Google Play and a product id, the locally computed price is replaced by dashes. The
        // store's formatted price then fills it in asynchronously through onPriceReceived.
        if ("GOOGLE_PLAY".equalsIgnoreCase(payMethod) && StringUtils.isNotEmpty(productId)) {
            priceText.setText("----");
            PayManager.getInstance().loadFormattedPrices(Arrays.asList(productId), (success, map) -> {
                onPriceReceived(productId, success, (Map<String, String>) map);
            });
        }
        // Recorded last, so onBuyClick and later pay-method changes act on this product.
        this.selectedItem = selectedProduct;
        this.selectedView = selectedView;
    }

    /**
     * 更新内购价格
     */
    private void onPriceReceived(String productId, boolean success, Map<String, String> map) {
        // On failure, or when the product id is absent from the map, the dash placeholder stays in
        // place.
        if (!success || map == null || !map.containsKey(productId)) {
            return;
        }
        String vipPrice = map.get(productId);
        // The map arrives from a callback, so the text update is moved onto the UI thread.
        runOnNetworkSafeUiThread(() -> setPriceText(vipPrice));
    }

    private void setPriceText(String vipPrice) {
        priceText.setText(vipPrice);
    }

    /**
     * 渲染超级会员产品项
     *
     * @param list 超级会员产品项集合对象
     */
    public final void renderVipList(List<Goods> list) {
        // Clears the rows of any earlier render, since each resume can load and render the list
        // again.
        listContainer.removeAllViews();
        int textColorSelect = getResources().getColor(ColorIds.yfpy_frame_C4);
        int textColorUnSelect = getResources().getColor(ColorIds.yfpy_frame_C5);
        int iconLineHeight = getResources().getDimensionPixelOffset(DimenIds.yfpy_divider_height);
        int levelIconSize = getResources().getDimensionPixelSize(DimenIds.yfpy_level_icon_size);
        View lastVipItemView = null;
        Goods lastVipItem = null;
        for (int i = 0; i < list.size(); i++) {
            Goods vipItem = list.get(i);
            // Each goods item gets its own inflated row, followed by a divider view added right
            // after it.
            final ViewGroup itemView = (ViewGroup) getLayoutInflater().inflate(LayoutIds.yfpy_layout_pay_list_item_vip, listContainer, false);
            ImageView levelIconView = itemView.findViewById(ViewIds.yfpy_IV_level_icon);
            IconTextView gradView = itemView.findViewById(ViewIds.yfpy_ITV_icon);
            TextView priceView = itemView.findViewById(ViewIds.yfpy_TV_item_price);
            TextView discountText = itemView.findViewById(ViewIds.yfpy_TV_discount);
            gradView.setTextColor(Color.WHITE);
            priceView.setTextColor(textColorUnSelect);
            priceView.setText(vipItem.getName());

            if (StringUtils.allNotEmpty(vipItem.getIcon())) {
                ImageLoader.load(vipItem.getIcon(), levelIconView, new ImageLoader.ThumbSize(levelIconSize, levelIconSize), true, null);
            }
            // The discount badge shows only for a discount below 100; otherwise the badge view is
            // hidden.
            if (vipItem.getDiscount() != null && vipItem.getDiscount() < 100) {
                discountText.setText(getString(R2.yfpy_unify_pay_vip_text_discount, vipItem.getDiscount()));
            } else {
                discountText.setVisibility(View.GONE);
            }
            // The lambda captures this row and its goods item, so a click selects exactly that
            // pair.
            itemView.setOnClickListener(v -> onItemClick(itemView, vipItem, v));

            listContainer.addView(itemView);

            View iconLine = new View(this);
            iconLine.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, iconLineHeight));
            iconLine.setBackgroundResource(ColorIds.yfpy_frame_C2);
            listContainer.addView(iconLine);
            // The check is true only on the first pass, so these variables end up holding the
            // first row and the first goods item.
            if (lastVipItemView == null) {
                lastVipItem = vipItem;
                lastVipItemView = itemView;
            }
        }
        // The first item is selected automatically, which fills the price area before any tap.
        selectProduct(lastVipItemView, lastVipItem);
    }

    /**
     * VIP列表项点击响应方法
     *
     * @param v         当前VIP选项项的父视图
     * @param goods     当前VIP选项对应的产品项
     * @param clickView 点击的View
     */
    public final void onItemClick(final ViewGroup v, Goods goods, View clickView) {
        selectProduct(v, goods);
    }

    /**
     * 打开客服聊天页面
     */
    public final void openKefu() {
        this.startActivity(new Intent(this, UnifyKefuActivity.class));
    }

    /**
     * 恢复漏单点击响应方法
     */
    public final void restorePurchases(View v) {
        // 判断用户登录情况
        BaseApp baseApp = BaseApp.getInstance();
        // Without a logged-in user, restore is not attempted; the login screen opens instead.
        if (baseApp.isConsentMissing()) {
            this.startActivity(new Intent(this, UnifyLoginActivity.class));
            return;
        }

        String selectedPayMethod = paymentsLayout.getPayMethod();
        showProgressDialog(R2.yfpy_unify_pay_vip_tip_restoring);
        // Restore runs for the currently selected pay method. Both callbacks hide the progress
        // dialog, and a failure also shows its message as a warning.
        PayManager.getInstance().restorePurchases(this, selectedPayMethod, new PayCallback() {
            @Override
            public void onPayFailed(String payMethod, int cnt, String msg) {
                toastWarning(msg);
                hideProgressDialog();
            }

            @Override
            public void onPaySuccess(String payMethod, Map extra) {
                hideProgressDialog();
            }
        });
    }

    /**
     * 打开用户协议地址
     *
     * @param v 点击的View
     */
    public final void openUserAgreement(View v) {
        String url = getApp().getTermsUrl();
        // With no configured URL the tap does nothing.
        if (StringUtils.isNotEmpty(url)) {
            WebViewActivity.open(this, url, getString(R2.yfpy_user_agreement));
        }
    }

    /**
     * 打开隐私协议地址
     *
     * @param v
     */
    public final void openPrivacyPolicy(View v) {
        String url = getApp().getPrivacyUrl();
        if (StringUtils.isNotEmpty(url)) {
            WebViewActivity.open(this, url, getString(R2.yfpy_privacy_policy));
        }
    }

    /**
     * 打开服务条款地址
     *
     * @param v
     */
    public final void openServiceTerms(View v) {
        String url = getApp().getStoredVipUrl();
        if (StringUtils.isNotEmpty(url)) {
            WebViewActivity.open(this, url, getString(R2.yfpy_service_terms));
        }

    }

    /**
     * 购买成功弹窗关闭响应方法（单选窗口）
     *
     * @param dialog 弹窗对象
     * @param which  点击按钮标识值
     */
    public final void onAlertConfirmed(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * 付款按钮点击响应方法
     *
     * @param v 点击的View
     */
    private void onBuyClick(View v) {
        // Checks run in order: a selected product, a pay method, the agreement checkbox, then
        // login. The first failing check stops the purchase.
        String payMethod = paymentsLayout.getPayMethod();
        if (selectedItem == null) {
            toastError(R2.yfpy_unify_pay_vip_toast_select_product);
            return;
        }
        if (payMethod == null) {
            toastError(R2.yfpy_unify_pay_vip_toast_select_pay_method);
            return;
        }
        if (checkAgreement()) {
            return;
        }
        UserProfile consent = getApp().getConsent();
        if (consent == null) {
            startActivity(new Intent(this, UnifyLoginActivity.class));
            return;
        }
        // 不支持应用内支付时改用扫码/网页支付
        if (DeviceUtils.isWebPayOnly() && "WECHAT_APP".equalsIgnoreCase(payMethod)) {
            payMethod = "WECHAT_NATIVE";
        }
        String finalPayMethod = DeviceUtils.isWebPayOnly() && "ALIPAY_APP".equalsIgnoreCase(payMethod) ? "ALIPAY_WAP" : payMethod;
        Long userId = consent.getId();
        showProgressDialog(R2.yfpy_unify_pay_vip_tip_creating_order);
        // Google Play skips createVipOrder. It uses the product id and type directly, and its
        // success extra carries the order under the "GOOGLE_APP_ORDER" key.
        if ("GOOGLE_PLAY".equalsIgnoreCase(finalPayMethod)) {
            PayManager.getInstance().payGooglePlay(this, selectedItem.getProductId(), selectedItem.getProductType(), userId, new PayCallback() {
                @Override
                public void onPayFailed(String payMethod, int code, String msg) {
                    // Codes 1, 2 and 4 give a generic failure toast, and code 5 shows an alert
                    // with the callback's message. Any other code only hides the progress dialog.
                    if (code != 1 && code != 2 && code != 4) {
                        if (code == 5) {
                            alert(getString(R2.yfpy_unify_pay_vip_heard_tips), msg, getString(R2.yfpy_unify_pay_vip_btn_purchase));
                        }
                    } else {
                        toastError(R2.yfpy_unify_pay_vip_toast_pay_failed);
                    }
                    hideProgressDialog();
                }

                @Override
                public void onPaySuccess(String payMethod, Map extra) {
                    order = (PayOrder) extra.get("GOOGLE_APP_ORDER");
                    // Starts polling with 10 retries, the same count used for orders paid through
                    // onOrderCreated.
                    queryOrder(order.getId(), order.getAccountId(), 10);
                }
            });
            return;
        }
        // All methods other than Google Play first create a VIP order server-side; onOrderCreated
        // then starts the payment.
        PayManager.getInstance().createVipOrder(this, userId, selectedItem.getId(), finalPayMethod, (success, newOrder) -> {
            onOrderCreated(success, (PayOrder) newOrder);
        });
    }

    /**
     * 订单创建响应方法，创建成功后发起支付
     *
     * @param success  是否创建成功
     * @param newOrder 新创建的订单
     */
    private void onOrderCreated(boolean success, PayOrder newOrder) {
        // If creation fails, the progress dialog is closed and a failure toast shown, with no
        // payment attempted.
        if (success) {
            showProgressDialog(R2.yfpy_unify_pay_vip_tip_paying);
            PayManager.getInstance().pay(this, newOrder, new PayCallback() {
                @Override
                public void onPayFailed(String payMethod, int code, String msg) {
                    // The failure codes are handled exactly as in the Google Play callback of
                    // onBuyClick.
                    if (code != 1 && code != 2 && code != 4) {
                        if (code == 5) {
                            alert(getString(R2.yfpy_unify_pay_vip_heard_tips), msg, getString(R2.yfpy_unify_pay_vip_btn_purchase));
                        }
                    } else {
                        toastError(R2.yfpy_unify_pay_vip_toast_pay_failed);
                    }
                    hideProgressDialog();
                }

                @Override
                public void onPaySuccess(String payMethod, Map extra) {
                    order = newOrder;
                    queryOrder(newOrder.getId(), newOrder.getAccountId(), 10);
                }
            });
            return;
        }
        hideProgressDialog();
        toastError(R2.yfpy_unify_pay_vip_toast_pay_failed);
    }

    /**
     * 查询订单号，查看支付情况
     *
     * @param outTradeNo      外部订单号
     * @param transactionNo   交易流水号
     * @param retryQueryCount 失败重试次数
     */
    private void queryOrder(Long outTradeNo, Long transactionNo, int retryQueryCount) {
        // The progress dialog is shown again on every attempt, and the remaining retry count
        // travels with the callback.
        showProgressDialog(R2.yfpy_unify_pay_vip_tip_querying);
        PayManager.getInstance().loadOrderDetail(app, outTradeNo, transactionNo, (success, order) -> {
            handleOrderResult(retryQueryCount, outTradeNo, transactionNo, success, (PayOrder) order);
        });
    }

    /**
     * 订单查询重试
     *
     * @param outTradeNo      外部订单号
     * @param transactionNo   交易流水号
     * @param retryQueryCount 失败重试次数
     */
    private void retryQueryOrder(Long outTradeNo, Long transactionNo, int retryQueryCount) {
        // Each retry lowers the remaining count by one until handleOrderResult sees zero.
        queryOrder(outTradeNo, transactionNo, retryQueryCount - 1);
    }

    /**
     * 打开投诉页面
     *
     * @param v 点击的View
     */
    private void onComplaintClick(View v) {
        openComplaint();
    }

    /**
     * 处理订单查询的结果
     */
    private void handleOrderResult(int retryQueryCount, Long outTradeNo, Long transactionNo, boolean success, PayOrder order) {
        // An order counts as paid only when the query succeeded, an order came back, and its
        // status equals "PAYED" ignoring case.
        if (success && order != null && "PAYED".equalsIgnoreCase(order.getStatus())) {
            if ("PAYED".equalsIgnoreCase(order.getStatus())) {
                hideProgressDialog();
                // 重新登录或获取用户信息
                AccountManager.getInstance().fetchAccountInfo(app, (u1, u2) -> {
                    onUserInfoLoaded(u1, (UserProfile) u2);
                });

                String title = getString(R2.yfpy_unify_pay_vip_heard_purchase_success);
                String msg = getString(R2.yfpy_unify_pay_vip_text_purchase_success);
                Integer buyCount = order.getBuyCount();
                // Lines for count and days are appended only when those values are positive, each
                // on its own line.
                if (buyCount != null && buyCount > 0) {
                    msg += "\n" + getString(R2.yfpy_unify_pay_vip_text_buy_vip_count, buyCount);
                }
                Integer buyDay = order.getBuyDays();
                if (buyDay != null && buyDay > 0) {
                    msg += "\n" + getString(R2.yfpy_unify_pay_vip_text_buy_vip_day, buyDay);
                }
                // Confirming this alert calls onAlertConfirmed, which closes the screen.
                alert(title, msg, getString(R2.yfpy_unify_pay_vip_btn_purchase), (dialog, which) -> {
                    onAlertConfirmed(dialog, which);
                });
            }
        } else {
            // While retries remain, the query repeats after two seconds, posted through payButton.
            // Starting from 10, that makes up to 11 queries with 10 waits, about 20 seconds,
            // before the failure alert.
            if (retryQueryCount > 0) {
                payButton.postDelayed(() -> {
                    retryQueryOrder(outTradeNo, transactionNo, retryQueryCount);
                }, 2 * 1000);
                return;
            }

            hideProgressDialog();
            alert(R2.yfpy_unify_pay_vip_heard_purchase_fail, R2.yfpy_unify_pay_vip_message_fail, R2.yfpy_unify_pay_vip_btn_purchase);
        }
    }

    /**
     * 开启投诉功能页面
     */
    public final void openComplaint() {
        Intent intent = new Intent(this, AdComplaintActivity.class);
        // The complaint screen receives "PREFER_ITEM_INDEX" set to 1.
        intent.putExtra("PREFER_ITEM_INDEX", 1);
        startActivity(intent);
    }

    /**
     * 用户信息加载响应方法
     */
    public final void onUserInfoLoaded(boolean success, UserProfile userProfile) {
        // Both arguments are ignored; initViews reads the profile from the app's consent instead,
        // on the UI thread.
        runOnSafeUiThread(() -> {
            initViews();
        });
    }

    /**
     * 检查协议勾选情况
     */
    private boolean checkAgreement() {
        // Returns true when the purchase must stop. When the agreement feature is disabled it
        // always returns false.
        boolean agreementChecked = true;
        if (agreementEnabled) {
            agreementChecked = agreementCheckBox.isChecked();
        }
        if (!agreementChecked) {
            toastWarning(R2.yfpy_unify_pay_vip_text_pls_select_agreement);
            // The agreement row shakes alongside the warning so the user can spot the unchecked
            // box.
            ViewUtils.shake(agreementLayout);
            return true;
        }
        return false;
    }
}
