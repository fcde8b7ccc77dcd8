/*
 * Donation screen. On each resume it binds the views, loads the DONATE goods, renders one row and
 * one divider per item, and preselects the first item. Selecting an item updates the highlight,
 * the amount field and the name hint. This happens on load, on tap, or when the pay method
 * changes, and for Google Play it also fetches a store-formatted price asynchronously. The donate
 * button checks the selection and pay method, then either pays through Google Play directly or
 * creates a donate order that payOrder pays. Both success paths show a dialog whose callback
 * finishes the activity. selectedItem, selectedView and selectedId are the state these steps
 * share.
 */
package com.garrolix.libs.android.plugins.pay.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrolix.libs.android.common.widgets.IconTextView;
import com.garrolix.libs.android.common.widgets.RoundImageView;
import com.garrolix.libs.android.plugins.activity.BaseActivity;
import com.garrolix.libs.android.plugins.pay.widgets.PaymentsLayout;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AccountManager;
import unnamed.DeviceUtils;
import unnamed.ColorIds;
import unnamed.DimenIds;
import unnamed.Goods;
import unnamed.ImageLoader;
import unnamed.LayoutIds;
import unnamed.PayCallback;
import unnamed.PayManager;
import unnamed.PayOrder;
import unnamed.R2;
import unnamed.StringUtils;
import unnamed.UserProfile;
import unnamed.ViewIds;

public class UnifyDonateActivity extends BaseActivity {

    public RoundImageView avatarView = null;
    public TextView infoView = null;
    public EditText amountEdit = null;
    public EditText inputEdit = null;
    public ViewGroup itemContainer = null;
    public PaymentsLayout paymentsLayout = null;
    public Button donateButton = null;
    /**
     * Set to the selected item's image value in selectItem and sent along with createDonateOrder.
     */
    public String selectedId = null;
    public Goods selectedItem = null;
    /**
     * Row of the selected item, kept so onPayMethodChanged can run selectItem again with the same
     * row.
     */
    public View selectedView = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(LayoutIds.activity_unify_donate);
        initToolbar();
        setTitle(R2.donate_title);
    }

    @Override
    public void onResume() {
        // initViews runs on every resume, so listeners are rebound and goods are reloaded each
        // time the screen comes back to the foreground.
        super.onResume();
        initViews();
        // 邀请登录
        if (app.isNotLoggedIn() && app.getConfig().getBooleanValue("donate_after_login")) {
            // When config requires login before donating, the screen opens login and closes.
            // initViews has already started loading goods by this point.
            AccountManager.getInstance().openLoginActivity(this);
            finish();
        }
    }

    private void initViews() {
        avatarView = (RoundImageView) getView(ViewIds.avatar);
        infoView = (TextView) getView(ViewIds.info);
        itemContainer = (ViewGroup) getView(ViewIds.goods_container);
        amountEdit = (EditText) getView(ViewIds.amount);
        inputEdit = (EditText) getView(ViewIds.name_input);
        paymentsLayout = (PaymentsLayout) getView(ViewIds.payments);
        donateButton = (Button) getView(ViewIds.donate_button);

        // A pay-method change re-selects the current item so the amount matches the method. For
        // example, switching to Google Play replaces the computed amount with a fetched store
        // price.
        paymentsLayout.setOnPayMethodChangedListener((includeJumpWallet, payMethod) ->
                onPayMethodChanged(includeJumpWallet, (String) payMethod)
        );
        donateButton.setOnClickListener(v -> onDonateClick(v));

        initSdk();
        showProgressDialog();
        // The progress dialog shown just above is hidden in onItemsLoaded, which receives the
        // result through the method reference.
        PayManager.getInstance().loadGoods(getApp(), getApp().getAppId(), "DONATE", UnifyDonateActivity.this::onItemsLoaded);

        // One second after setup, showNightTip decides whether to show its snackbar.
        donateButton.postDelayed(this::showNightTip, 1000);
    }

    private void onDonateClick(View view) {
        String payMethod = paymentsLayout.getPayMethod();
        if (selectedItem == null) {
            toastError(R2.please_select_goods);
            return;
        }
        if (payMethod == null) {
            toastError(R2.please_select_pay_method);
            return;
        }

        // Price is in hundredths and discount is a percentage, with null meaning no discount.
        // Price 1000 with discount 80 gives 1000*80/100 = 800. Multiplying first means integer
        // division truncates only once.
        int total_fee = selectedItem.getPrice() * (selectedItem.getDiscount() != null ? selectedItem.getDiscount() : 100) / 100;
        Long userId = 0L;
        UserProfile userProfile = getApp().getConsent();
        if (userProfile != null) {
            userId = userProfile.getId();
        }
        // An empty name falls back to the hint, which selectItem sets to the item's title.
        String name = inputEdit.getText().toString().trim();
        if (StringUtils.isAnyEmpty(name)) {
            name = inputEdit.getHint().toString();
        }

        // On devices limited to web payment, app pay methods are swapped for their web
        // counterparts before any order is created.
        if (DeviceUtils.isWebPayOnly() && "WECHAT_APP".equalsIgnoreCase(payMethod)) {
            payMethod = "WECHAT_NATIVE";
        }

        if (DeviceUtils.isWebPayOnly() && "ALIPAY_APP".equalsIgnoreCase(payMethod)) {
            payMethod = "ALIPAY_WAP";
        }
        showProgressDialog(R2.creating_order);

        // Google Play skips createDonateOrder and charges the store product directly, so
        // total_fee, name and selectedId are not used on this path.
        if ("GOOGLE_PLAY".equalsIgnoreCase(payMethod)) {
            PayManager.getInstance().payGooglePlay(this, selectedItem.getProductId(), selectedItem.getProductType(), userId, new PayCallback() {
                @Override
                public void onPayFailed(String order_no, int status, String out_trade_no) {
                    // Statuses 1, 2 and 4 show an error and leave the screen open. Status 5 shows
                    // the donate dialog whose callback finishes the activity. Any other status
                    // only hides the progress dialog.
                    if (status == 1 || status == 2 || status == 4) {
                        toastError(R2.pay_failed);
                    } else if (status == 5) {
                        alert(R2.donate_dialog_title, R2.donate_dialog_message, R2.ok, this::finishOnDismiss);
                    }
                    hideProgressDialog();
                }

                @Override
                public void onPaySuccess(String message, Map<String, Object> data) {
                    hideProgressDialog();
                    alert(R2.donate_dialog_title, R2.donate_dialog_message, R2.ok, this::finishOnConfirm);
                }

                public final void finishOnDismiss(DialogInterface dialog, int which) {
                    UnifyDonateActivity.this.finish();
                }

                public final void finishOnConfirm(DialogInterface dialog, int which) {
                    UnifyDonateActivity.this.finish();
                }

            });
        } else {
            // The order callback's boolean and order go to payOrder, which pays only when the
            // boolean is true.
            PayManager.getInstance().createDonateOrder(this, selectedItem.getId(), userId, total_fee, name, selectedId, payMethod, (i, payOrder) -> payOrder(i, (PayOrder) payOrder));
        }
    }

    public final void initSdk() {
        PayManager.getInstance();
    }

    public final void onPayMethodChanged(boolean includeJumpWallet, String payMethod) {
        if (selectedItem != null && selectedView != null) {
            selectItem(selectedView, selectedItem);
        }
    }

    /**
     * HHmm is zero-padded, so plain string comparison orders times correctly: 0430 sorts before
     * 0500 and shows the tip, while 1230 does not.
     */
    public final void showNightTip() {
        String time = StringUtils.formatDate(new Date(), "HHmm");
        if (time.compareTo("0500") < 0) {
            toastSnackAction(getView(ViewIds.snack_anchor), R2.night_tip, R2.ok, v -> {
            });
        }
    }

    public final void resetAmount() {
        amountEdit.setText("1");
    }

    /**
     * Clears the container and rebuilds it, so it holds rows and dividers alternately. The first
     * item ends up selected. items must be non-empty, which onItemsLoaded checks before calling.
     * The local selectedItem and selectedView shadow the fields; the fields are set by the closing
     * selectItem call.
     */
    public final void renderItems(List<Goods> items) {
        itemContainer.removeAllViews();

        int selectedColor = getResources().getColor(ColorIds.text_highlight);
        int textColor = getResources().getColor(ColorIds.text_normal);
        int itemPx = getResources().getDimensionPixelSize(DimenIds.goods_icon_size);
        int lineHeight = getResources().getDimensionPixelOffset(DimenIds.divider_height);

        Goods selectedItem = null;
        ViewGroup selectedView = null;
        for (int i = 0; i < items.size(); i++) {
            Goods item = items.get(i);
            LayoutInflater inflater = getLayoutInflater();
            ViewGroup view = (ViewGroup) inflater.inflate(LayoutIds.item_donate_goods, itemContainer, false);
            ImageView imageView = view.findViewById(ViewIds.icon);
            IconTextView iconStarView = view.findViewById(ViewIds.star);
            TextView titleTextView = view.findViewById(ViewIds.title);
            TextView priceTextView = view.findViewById(ViewIds.discount);

            iconStarView.setTextColor(Color.WHITE);
            titleTextView.setTextColor(textColor);

            titleTextView.setText(item.getTitle());
            if (StringUtils.isNoneEmpty(item.getImage())) {
                ImageLoader.displayImage(item.getImage(), imageView, new ImageLoader.ThumbSize(itemPx, itemPx), true, null);
            }
            // The discount label shows only for a discount below 100. A null discount or 100 hides
            // it.
            if (item.getDiscount() != null && item.getDiscount() < 100) {
                priceTextView.setText(getString(R2.discount_format, item.getDiscount()));
            } else {
                priceTextView.setVisibility(View.GONE);
            }
            view.setOnClickListener(v -> onItemClick(view, item, v));

            itemContainer.addView(view);
            View lineView = new View(this);
            lineView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    lineHeight
            ));
            lineView.setBackgroundResource(ColorIds.divider);
            // Dividers are plain Views rather than ViewGroups, so selectItem skips them when
            // recolouring.
            itemContainer.addView(lineView);

            if (selectedItem == null) {
                selectedItem = item;
                selectedView = view;
            }
        }
        selectItem(selectedView, selectedItem);
    }

    public final void onItemClick(ViewGroup view, Goods item, View v) {
        selectItem(view, item);
    }

    /**
     * The price is applied only if the same product is still selected when the UI callback runs. A
     * late reply for an earlier selection therefore cannot overwrite the amount.
     */
    public final void onPriceFetched(String productId, boolean success, Map<String, String> data) {
        if (success && data != null && data.containsKey(productId)) {
            String price = data.get(productId);
            runOnNetworkSafeUiThread(() -> {
                if (selectedItem != null && productId.equals(selectedItem.getProductId())) {
                    setAmountText(price);
                }
            });
        }
    }

    public final void setAmountText(String price) {
        amountEdit.setText(price);
    }

    /**
     * On failure, a null list or an empty list, no rows are rendered and the amount is reset to 1.
     */
    public final void onItemsLoaded(boolean success, List<Goods> items) {
        hideProgressDialog();
        if (success && items != null && items.size() > 0) {
            runOnSafeUiThread(() -> renderItems(items));
        } else {
            runOnUiThread(() -> resetAmount());
        }
    }

    /**
     * Recolours every row, highlighting the one identical to view and resetting the rest to
     * normal. It then fills amountEdit with the discounted price.
     */
    public final void selectItem(View view, Goods item) {
        this.selectedItem = item;

        int selectedColor = getResources().getColor(ColorIds.text_selected);
        int textColor = getResources().getColor(ColorIds.text_normal);
        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            View child = itemContainer.getChildAt(i);
            if (child instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) child;
                IconTextView iconStarView = group.findViewById(ViewIds.star);
                TextView titleTextView = group.findViewById(ViewIds.title);
                ImageView imageView = group.findViewById(ViewIds.icon);
                if (iconStarView != null && titleTextView != null) {
                    if (child == view) {
                        iconStarView.setTextColor(selectedColor);
                        titleTextView.setTextColor(selectedColor);
                    } else {
                        iconStarView.setTextColor(Color.WHITE);
                        titleTextView.setTextColor(textColor);
                    }
                }
            }
        }

        selectedId = item.getImage();

        // Uses the same discount rule as onDonateClick. Price 1999 with no discount gives 1999,
        // shown as the currency mark followed by 19.99.
        int amount = item.getPrice() * (item.getDiscount() != null ? item.getDiscount() : 100) / 100;

        amountEdit.setText(StringUtils.format(PayManager.getCurrencyMark(getApp()) + "%.2f", amount * 1.0f / 100));

        String payMethod = paymentsLayout.getPayMethod();
        String productId = item.getProductId();
        // For Google Play the amount shows a placeholder until onPriceFetched replaces it with the
        // store's formatted price.
        if ("GOOGLE_PLAY".equalsIgnoreCase(payMethod) && StringUtils.isNotEmpty(productId)) {
            amountEdit.setText("----");
            List<String> skuIds = Arrays.asList(productId);
            PayManager.getInstance().loadFormattedPrices(skuIds, (success, data) ->
                    onPriceFetched(productId, success, (Map<String, String>) data)
            );
        }

        this.selectedItem = item;
        // selectedView is updated together with selectedItem, so a later pay-method change
        // re-selects the matching row.
        this.selectedView = view;

        inputEdit.setHint(item.getTitle());
    }

    /**
     * When the flag is false the order is not paid: the progress dialog is hidden and a payment
     * error is shown.
     */
    public final void payOrder(boolean includeJumpWallet, PayOrder payOrder) {
        if (includeJumpWallet) {
            showProgressDialog(R2.paying);
            PayManager.getInstance().pay(this, payOrder, new PayCallback() {
                @Override
                public void onPayFailed(String order_no, int status, String out_trade_no) {
                    // Statuses 1, 2 and 4 show an error. Codes other than 1, 2, 4 and 5 only hide
                    // the progress dialog.
                    if (status == 1 || status == 2 || status == 4) {
                        toastError(R2.pay_failed);
                    } else if (status == 5) {
                        // Here status 5 takes the onPaySuccess path, which shows the dialog and
                        // closes the screen.
                        onPaySuccess(order_no, new HashMap<>());
                    }
                    hideProgressDialog();
                }

                @Override
                public void onPaySuccess(String message, Map<String, Object> data) {
                    hideProgressDialog();
                    alert(R2.donate_dialog_title, R2.donate_dialog_message, R2.ok, this::finishOnConfirm);
                }

                private void finishOnConfirm(DialogInterface dialog, int which) {
                    UnifyDonateActivity.this.finish();
                }
            });
        } else {
            hideProgressDialog();
            toastError(R2.pay_failed);
        }
    }

}
