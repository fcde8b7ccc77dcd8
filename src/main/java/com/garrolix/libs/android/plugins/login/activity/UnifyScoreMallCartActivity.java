/*
 * Checkout screen for one mall item that can be paid with either score or money. onActivityCreated
 * checks the intent's goods id and the login consent, restores delivery details cached in
 * PrefsCache and loads the goods through PayManager. handleCartLoaded then stores the goods in
 * cart, and refreshCartView renders them for the mode chosen in the radio group. submitOrder
 * validates the form, caches the contact details, creates the order and passes it to
 * PayManager.pay with an OrderCallback. On success that callback drives pollOrderStatus and
 * handleOrderStatus until the server reports PAYED or the retries run out.
 */
package com.garrolix.libs.android.plugins.login.activity;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.gzuliyujiang.wheelpicker.AddressPicker;
import com.github.gzuliyujiang.wheelpicker.entity.CityEntity;
import com.github.gzuliyujiang.wheelpicker.entity.CountyEntity;
import com.github.gzuliyujiang.wheelpicker.entity.ProvinceEntity;
import com.garrolix.libs.android.plugins.activity.BaseActivity;
import com.garrolix.libs.android.plugins.pay.widgets.PaymentsLayout;

import unnamed.Analytics;
import unnamed.AppUtils;
import unnamed.BaseApp;
import unnamed.ColorIds;
import unnamed.DrawableIds;
import unnamed.Goods;
import unnamed.ImageLoader;
import unnamed.LayoutIds;
import unnamed.PayManager;
import unnamed.PayOrder;
import unnamed.PrefsCache;
import unnamed.R2;
import unnamed.AccountManager;
import unnamed.StringUtils;
import unnamed.ViewIds;

public class UnifyScoreMallCartActivity extends BaseActivity {

    public ImageView goodsImage = null;
    public TextView nameText = null;
    public TextView codeText = null;
    public TextView typeText = null;
    public TextView priceText = null;
    public TextView scoreText = null;
    public RadioGroup payTypeGroup = null;
    public RadioButton scoreRadio = null;
    public RadioButton priceRadio = null;
    public Button submitButton = null;
    public PaymentsLayout paymentsLayout = null;

    public EditText nameEdit = null;
    public EditText cellEdit = null;
    public TextView regionText = null;
    public EditText addressEdit = null;
    public EditText remarkEdit = null;
    public TextView totalText = null;

    /**
     * Chosen payment mode: true means score, false means money. Set by onPaymentTypeChanged and
     * read by refreshCartView and by the order request.
     */
    public boolean isScoreMode = true;

    /**
     * Goods loaded for the intent's id; null until handleCartLoaded succeeds, and submitOrder and
     * refreshCartView both stop early while it is null.
     */
    public Goods cart = null;
    /**
     * Within this class it is assigned only through setOrder, after a payment reports success.
     */
    public PayOrder order = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        setContentView(LayoutIds.activity_score_mall_cart);
        initToolbar();

        setTitle(R2.score_mall_cart);

        goodsImage = (ImageView) getView(ViewIds.iv_goods_image);
        nameText = (TextView) getView(ViewIds.tv_goods_name);
        codeText = (TextView) getView(ViewIds.tv_goods_code);
        typeText = (TextView) getView(ViewIds.tv_goods_type);
        priceText = (TextView) getView(ViewIds.tv_price);
        scoreText = (TextView) getView(ViewIds.tv_score);
        payTypeGroup = (RadioGroup) getView(ViewIds.rg_pay_type);
        scoreRadio = (RadioButton) getView(ViewIds.rb_score);
        priceRadio = (RadioButton) getView(ViewIds.rb_price);
        submitButton = (Button) getView(ViewIds.btn_submit);
        totalText = (TextView) getView(ViewIds.tv_total);

        nameEdit = (EditText) getView(ViewIds.et_name);
        cellEdit = (EditText) getView(ViewIds.et_cell);
        regionText = (TextView) getView(ViewIds.tv_region);
        addressEdit = (EditText) getView(ViewIds.et_address);
        remarkEdit = (EditText) getView(ViewIds.et_remark);

        paymentsLayout = (PaymentsLayout) getView(ViewIds.payments_layout);


        // Listeners are attached before the radio group is reset below, so the reset itself fires
        // onPaymentTypeChanged.
        payTypeGroup.setOnCheckedChangeListener((group, checkedId) -> onPaymentTypeChanged((RadioGroup) group, checkedId));
        submitButton.setOnClickListener(this::submitOrder);
        regionText.setOnClickListener(this::showAddressPicker);

        // clearCheck fires the listener with -1, which means money mode, and checking the score
        // button then fires it again, leaving isScoreMode true; refreshCartView returns early both
        // times because cart is still null.
        payTypeGroup.clearCheck();
        scoreRadio.setChecked(true);

        // A missing "KGI" extra falls back to -1, so a missing id and a non-positive id both close
        // the screen.
        long goodsId = getIntent().getLongExtra("KGI", -1);
        if (goodsId <= 0)
        {
            toastError(R2.invalid_goods);
            finish();
            return;
        }

        // Later steps, including submitOrder, read the consent id, so without a consent the screen
        // closes here.
        if (getApp().getConsent() == null)
        {
            toastError(R2.login_required);
            finish();
            return;
        }

        // Name, cell and address are written by submitOrder; a missing or empty cached value
        // leaves its field as laid out.
        String name = PrefsCache.get(app).getString("CACHE_DELIVER_NAME", null);
        if (StringUtils.isNotEmpty(name))
        {
            nameEdit.setText(name);
        }

        String cell = PrefsCache.get(app).getString("CACHE_DELIVER_CELL", null);
        if (StringUtils.isNotEmpty(cell))
        {
            cellEdit.setText(cell);
        }

        String address = PrefsCache.get(app).getString("CACHE_DELIVER_ADDRESS", null);
        if (StringUtils.isNotEmpty(address))
        {
            addressEdit.setText(address);
        }

        String province = PrefsCache.get(app).getString("CACHE_DELIVER_PROVINCE", null);
        String city = PrefsCache.get(app).getString("CACHE_DELIVER_CITY", null);
        String county = PrefsCache.get(app).getString("CACHE_DELIVER_COUNTY", null);
        // The region is shown only when all three parts were cached by saveDeliverAddress, joined
        // with slashes.
        if (StringUtils.isAllNotEmpty(province, city, county))
        {
            regionText.setText(String.format("%s/%s/%s", province, city, county));
        }

        loadCart(goodsId);

        Analytics.getInstance().logEvent(app, "score_mall_cart");
    }

    private void onPaymentTypeChanged(RadioGroup group, int checkedId) {
        // Any id other than the score button, including -1 from clearCheck, selects money mode.
        isScoreMode = (checkedId == ViewIds.rb_score);
        refreshCartView();
    }

    public final void submitOrder(View v) {
        // The button can be tapped before loading finishes; with no cart the screen closes instead
        // of sending an order.
        if (cart == null)
        {
            toastError(R2.invalid_goods);
            finish();
            return;
        }

        String orderName = nameEdit.getText().toString();
        String orderCell = cellEdit.getText().toString();
        String orderAddress1 = regionText.getText().toString();
        String orderAddress2 = addressEdit.getText().toString();
        String orderRemark = remarkEdit.getText().toString();

        if (StringUtils.isEmpty(orderName))
        {
            toastError(R2.name_required);
            return;
        }

        if (StringUtils.isEmpty(orderCell))
        {
            toastError(R2.cell_required);
            return;
        }
        // Only the length is checked: a 10-character number is rejected, and 11 or more characters
        // pass.
        if (orderCell.length() < 11)
        {
            toastError(R2.cell_invalid);
            return;
        }

        // A region from the picker is not required; only the street address is.
        if (StringUtils.isEmpty(orderAddress2))
        {
            toastError(R2.address_required);
            return;
        }

        // Contact details are cached once validation passes and before the order request, so they
        // persist even if creation or payment fails.
        PrefsCache.get(app).putString("CACHE_DELIVER_NAME", orderName);
        PrefsCache.get(app).putString("CACHE_DELIVER_CELL", orderCell);
        PrefsCache.get(app).putString("CACHE_DELIVER_ADDRESS", orderAddress2);

        // The region text and the street are joined with a slash, e.g. region "P/C/D" and street
        // "12 Main St" give "P/C/D/12 Main St"; if no region was picked, whatever regionText
        // currently shows is used.
        String address = orderAddress1 + "/" + orderAddress2;

        String payMethod = paymentsLayout.getPayMethod();
        // Only the two app channels are accepted; any other method reported by PaymentsLayout
        // stops here.
        if (!"ALIPAY_APP".equalsIgnoreCase(payMethod) &&
                !"WECHAT_APP".equalsIgnoreCase(payMethod)) {
            toastError(R2.pay_method_unsupported);
            return;
        }

        // In web mode the app payment channels are replaced by their web counterparts
        if (AppUtils.isWebMode() && "WECHAT_APP".equalsIgnoreCase(payMethod))
        {
            payMethod = "WECHAT_NATIVE";
        }

        if (AppUtils.isWebMode() && "ALIPAY_APP".equalsIgnoreCase(payMethod))
        {
            payMethod = "ALIPAY_WAP";
        }

        showProgressDialog(R2.creating_order);
        // The error codes are tested before success, so codes 100003 and 100005 show their own
        // messages whatever the success flag says.
        PayManager.getInstance().createMallOrder(this, app.getConsent().getId(), cart.getId(), isScoreMode, orderCell, orderName, address, orderRemark, payMethod, (success, order, code) -> {
            hideProgressDialog();
            if (code == 100003) {
                toastError(R2.order_limited);
            } else if (code == 100005) {
                toastError(R2.not_sufficient);
            } else if (success) {
                // Payment starts on the UI thread via runOnSafeUiThread, using the order returned
                // by the request.
                runOnSafeUiThread(() -> startPayment(order));
            } else {
                toastError(R2.create_order_failed);
            }
        });
    }

    public final void startPayment(PayOrder order)
    {
        // The callback keeps this activity and the order, so it can start polling on success or
        // cancel the order on failure.
        PayManager.getInstance().pay(this, order, new OrderCallback(this, order));
    }

    public final void showAddressPicker(View v) {
        String province0 = PrefsCache.get(app).getString("CACHE_DELIVER_PROVINCE", null);
        String city0 = PrefsCache.get(app).getString("CACHE_DELIVER_CITY", null);
        String county0 = PrefsCache.get(app).getString("CACHE_DELIVER_COUNTY", null);

        AddressPicker picker = new AddressPicker(this);
        picker.setAddressMode(0);

        // Preselects the last saved region only when all three names are cached.
        if (StringUtils.isAllNotEmpty(province0, city0, county0)) {
            picker.setDefaultValue(province0, city0, county0);
        }

        // Picking saves the region and updates regionText; the linkage listener below only
        // rewrites the picker title with the three current items run together without separators.
        picker.setOnAddressPickedListener((province1, city1, county1) -> {
            saveDeliverAddress(province1, city1, county1);
        });
        picker.getWheelLayout().setOnLinkageSelectedListener((firstIndex, secondIndex, thirdIndex) ->
                picker.getTitleView().setText(String.format("%s%s%s", picker.getFirstWheelView().formatItem(firstIndex), picker.getSecondWheelView().formatItem(secondIndex), picker.getThirdWheelView().formatItem(thirdIndex))));
        picker.show();
    }

    public final void saveDeliverAddress(ProvinceEntity province1, CityEntity city1, CountyEntity county1) {
        // This is the only place in the class that writes the region keys read by
        // onActivityCreated and showAddressPicker.
        PrefsCache.get(app).putString("CACHE_DELIVER_PROVINCE", province1.getName());
        PrefsCache.get(app).putString("CACHE_DELIVER_CITY", city1.getName());
        PrefsCache.get(app).putString("CACHE_DELIVER_COUNTY", county1.getName());
        regionText.setText(province1.getName() + "/" + city1.getName() + "/" + county1.getName());
    }

    public final void loadCart(Long goodsId)
    {
        showProgressDialog();
        // The progress dialog shown above is hidden in handleCartLoaded for both outcomes.
        PayManager.getInstance().loadGoodsDetail(getApp(), goodsId, (success, cart) -> {
            handleCartLoaded(success, (Goods) cart);
        });
    }

    public final void refreshCartView() {
        if (cart == null){
            return;
        }

        // Items without an image URL get the placeholder drawable.
        if (StringUtils.isNotEmpty(cart.getImageUrl())){
            ImageLoader.load(cart.getImageUrl(), goodsImage);
        } else {
            goodsImage.setImageResource(DrawableIds.goods_placeholder);
        }

        // Pay types above 10 count as VIP, e.g. 11 is VIP and 10 is normal.
        boolean isVip = cart.getPayType() > 10;

        if (isVip)
        {
            typeText.setText(getString(R2.goods_type_vip));
            typeText.setTextColor(getResources().getColor(ColorIds.secondary));
        }
        else
        {
            typeText.setText(getString(R2.goods_type_normal));
            typeText.setTextColor(getResources().getColor(ColorIds.primary));
        }

        String bonusT = "";
        // Bonus is in hundredths and printed by plain double-to-string conversion, e.g. 250
        // becomes "2.5" and 300 becomes "3.0"; a null or zero bonus leaves bonusT empty.
        if (cart.getBonus() != null && cart.getBonus() > 0)
        {
            bonusT = getString(R2.bonus_format, "" + (cart.getBonus() / 100.0));
        }

        nameText.setText(cart.getName());
        codeText.setText(cart.getCode());

        // Price is in hundredths and shown with two decimals after the price prefix, e.g. 1999
        // becomes "19.99".
        String originalPriceString = getString(R2.price_prefix) + StringUtils.format("%.2f", cart.getPrice() / 100.0);
        priceText.setText(getString(R2.price_format, originalPriceString));

        scoreText.setText(getString(R2.score_format, cart.getScorePrice()) + " + " + bonusT + " ");

        // The mode decides which price is highlighted and which is struck through; setFlags(0)
        // removes the strike from the active one.
        if (isScoreMode)
        {
            scoreText.setTextColor(getResources().getColor(ColorIds.accent));
            priceText.setTextColor(getResources().getColor(ColorIds.secondary));

            scoreText.getPaint().setFlags(0);
            priceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);

            // Only score mode adds the bonus text, followed by a comma, to the total line.
            totalText.setText(getString(R2.total_format, bonusT + ","));
        }
        else
        {
            priceText.setTextColor(getResources().getColor(ColorIds.accent));
            scoreText.setTextColor(getResources().getColor(ColorIds.secondary));

            priceText.getPaint().setFlags(0);
            scoreText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);

            totalText.setText(getString(R2.total_format, ""));
        }
    }

    public final void handleCartLoaded(boolean success, Goods cart)
    {
        hideProgressDialog();

        // A failed load closes the screen, so refreshCartView never runs from here without goods.
        if (!success)
        {
            toastError(R2.load_goods_failed);
            finish();
            return;
        }

        this.cart = cart;
        // Views are refreshed through runOnSafeUiThread after cart is set.
        runOnSafeUiThread(this::refreshCartView);
    }

    public final void finishOnConfirm(DialogInterface dialog, int which)
    {
        finish();
    }

    public final void pollOrderStatus(Long id, Long no, int retries) {
        // Each attempt shows the checking dialog again; handleOrderStatus hides it only on the
        // final outcome.
        showProgressDialog(R2.checking_order);
        PayManager.getInstance().loadOrderDetail(app, id, no, (success, result) -> {
            handleOrderStatus(retries, id, no, success, (PayOrder) result);
        });
    }

    public final void handleOrderStatus(int retries, Long id, Long no, boolean success, PayOrder result) {
        // A failed request, a missing result or any status other than PAYED (case-insensitive)
        // counts as not paid yet.
        if (!success || result == null || !"PAYED".equalsIgnoreCase(result.getStatus())) {
            // With retries left, the next query runs two seconds later on the UI thread through
            // the button's handler, with one retry fewer; at zero an alert ends the check, e.g. a
            // start of 10 allows 11 queries.
            if (retries > 0) {
                // Check again after two seconds
                submitButton.postDelayed(() -> retryPollOrder(id, no, retries), 2000L);
            } else {
                hideProgressDialog();
                alert(R2.check_order_failed_title, R2.check_order_failed_message, R2.ok);
            }
            return;
        }
        if ("PAYED".equalsIgnoreCase(result.getStatus())) {
            hideProgressDialog();
            // Account info is fetched again with its result ignored, then the success alert closes
            // the screen through finishOnConfirm once confirmed.
            AccountManager.getInstance().fetchAccountInfo(app, (accountSuccess, account) -> {
            });
            alert(getString(R2.pay_success_title), getString(R2.pay_success_message), getString(R2.ok), this::finishOnConfirm);
        }
    }

    public final void retryPollOrder(Long id, Long no, int retries) {
        // Decrements the count, so the chain stops when handleOrderStatus sees zero.
        pollOrderStatus(id, no, retries - 1);
    }

    /**
     * These static accessors let OrderCallback reach the activity's app, order and polling.
     */
    public static BaseApp getAppFor(UnifyScoreMallCartActivity activity)
    {
        return activity.app;
    }

    public static void setOrder(UnifyScoreMallCartActivity activity, PayOrder order)
    {
        activity.order = order;
    }

    /**
     * The count is passed on as pollOrderStatus's retries, and the second id as its no argument.
     */
    public static void pollOrderStatusFor(UnifyScoreMallCartActivity activity, Long orderId, Long orderNo, int timeout)
    {
        activity.pollOrderStatus(orderId, orderNo, timeout);
    }

    public static BaseApp getAppForOrder(UnifyScoreMallCartActivity activity)
    {
        return activity.app;
    }
}
