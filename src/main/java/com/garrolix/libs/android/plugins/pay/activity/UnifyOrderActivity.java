/*
 * Orders screen. On creation it sets up a pull-to-refresh list with a footer container and an
 * adapter with two view types, then loads recent orders for the signed-in profile. loadOrders
 * wraps each order in an OrderItem, inserts an extra OrderItem(1) entry after every fourth order,
 * and hands the list to the adapter on the UI thread. renderOrderItem binds view type 0 rows with
 * title, amount, pay method, order number, remark, express details, time, pay icon and status.
 * onResume schedules the footer ad after 2 s and interstitial ads after 30 s, and onPause cancels
 * both.
 */
package com.garrolix.libs.android.plugins.pay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garrolix.libs.android.common.widgets.PinnedSectionListView;
import com.garrolix.libs.android.plugins.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.BaseItemAdapter;
import unnamed.ClipboardUtils;
import unnamed.ColorIds;
import unnamed.IconIds;
import unnamed.LayoutIds;
import unnamed.ListHolder;
import unnamed.OrderItem;
import unnamed.PayManager;
import unnamed.R2;
import unnamed.StringUtils;
import unnamed.UserProfile;
import unnamed.ViewIds;

public class UnifyOrderActivity extends BaseActivity {

    public PinnedSectionListView listView = null;
    public BaseItemAdapter adapter = null;
    public View emptyView = null;
    public LinearLayout footerLayout = null;
    public SwipeRefreshLayout refreshLayout = null;
    /**
     * Held as fields so onPause removes the same Runnable instances that onResume posted.
     */
    private final Runnable footerAdTask = this::showFooterAd;
    private final Runnable interstitialAdsTask = this::showInterstitialAds;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(LayoutIds.activity_unify_order);
        initToolbar();
        setTitle(R2.orders_title);

        refreshLayout = (SwipeRefreshLayout) getView(ViewIds.refresh_layout);
        listView = (PinnedSectionListView) getView(ViewIds.list_view);
        emptyView = getView(ViewIds.empty_view);

        footerLayout = new LinearLayout(this);
        footerLayout.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        footerLayout.setOrientation(LinearLayout.VERTICAL);
        // The footer is an empty vertical container added below the list; showFooterAd fills it.
        listView.addFooterView(footerLayout);

        adapter = new BaseItemAdapter(this) {
            @Override
            public void bindView(ListHolder hd, ListItem item, int position, int viewType) {
                bindOrderItem(hd, (OrderItem) item, position, viewType);
            }

            public void bindOrderItem(ListHolder hd, OrderItem item, int position, int viewType) {
                // Only view type 0 is bound here; rows of type 1 keep their inflated item_order_ad
                // layout as is.
                switch (viewType) {
                    case 0:
                        renderOrderItem(hd, item, position, viewType);
                        break;
                }
            }

        };
        adapter.addViewType(0, LayoutIds.item_order, false);
        adapter.addViewType(1, LayoutIds.item_order_ad, false);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);

        // Pull-to-refresh reruns loadOrders. setRefreshing(true) shows the spinner for the first
        // load, and the loadOrders callback clears it whatever the result.
        refreshLayout.setOnRefreshListener(() -> loadOrders());
        refreshLayout.setRefreshing(true);

        loadOrders();
    }

    public final void renderOrderItem(ListHolder hd, OrderItem item, int position, int viewType) {
        TextView payTypeView = (TextView) hd.getView(ViewIds.pay_type);
        TextView orderNoView = (TextView) hd.getView(ViewIds.order_no);
        TextView remarkView = (TextView) hd.getView(ViewIds.remark);
        View expressLayout = hd.getView(ViewIds.express_layout);
        View copyNoView = hd.getView(ViewIds.copy_no);
        View getTrackView = hd.getView(ViewIds.get_track);

        if (StringUtils.isNoneEmpty(item.getIcon())) {
            hd.setImageUrl(ViewIds.icon, item.getIcon());
        } else {
            hd.setImage(ViewIds.icon, null);
        }

        hd.setText(ViewIds.order_title, item.getTitle());
        // The amount is in hundredths, so 1250 displays as 12.50 after the label.
        hd.setText(ViewIds.order_amount, getString(R2.amount_label) + StringUtils.format("%.2f", 1.0f * item.getAmount() / 100));

        String payWayName = item.getPayWayName(app);
        if (StringUtils.isNotEmpty(payWayName)) {
            payTypeView.setVisibility(View.VISIBLE);
            payTypeView.setText(payWayName);
        } else {
            payTypeView.setVisibility(View.GONE);
        }

        if (StringUtils.isNotEmpty(item.getOrderNo())) {
            orderNoView.setText(getString(R2.order_no_label) + ": " + item.getOrderNo());
            orderNoView.setVisibility(View.VISIBLE);
        } else {
            orderNoView.setVisibility(View.GONE);
        }

        String remark = item.getRemark();
        if (StringUtils.isNotEmpty(remark)) {
            remarkView.setVisibility(View.VISIBLE);
            remarkView.setText(remark);
        } else {
            remarkView.setVisibility(View.GONE);
        }

        if (StringUtils.isNotEmpty(item.getExpressName())) {
            expressLayout.setVisibility(View.VISIBLE);
            hd.setText(ViewIds.express_name, item.getExpressName());
            // The copy button copies the express number, not the order number.
            copyNoView.setOnClickListener(v1 -> copyOrderNo(item, v1));
            // The tracking link is built from the express number and shown unless the config flag
            // disables it.
            if (!getApp().getConfig().getBooleanValue("wx_kd100_disabled")) {
                String trackUrl = "https://m.kuaidi100.com/result.jsp?nu=" + item.getExpressNo();
                getTrackView.setVisibility(View.VISIBLE);
                getTrackView.setOnClickListener(v1 -> openExpressTrack(trackUrl, v1));
            } else {
                getTrackView.setVisibility(View.GONE);
            }
        } else {
            expressLayout.setVisibility(View.GONE);
        }

        if (item.getCreateTime() != null) {
            hd.setText(ViewIds.order_time, StringUtils.formatDate(item.getCreateTime(), "yyyy-MM-dd HH:mm"));
        } else {
            hd.setText(ViewIds.order_time, "");
        }

        // 状态栏
        TextView statusView = (TextView) hd.getView(ViewIds.status);
        // The colour is reset first because only PAYED changes it, and a reused row could
        // otherwise keep the success colour.
        statusView.setTextColor(getResources().getColor(ColorIds.text_normal));
        // Pay API values not listed here set no icon.
        switch (item.getPayApi()) {
            case "ALIPAY_APP":
                hd.setImageRes(ViewIds.pay_icon, IconIds.ic_alipay);
                break;
            case "WX_OFFICIAL_ACCOUNT":
            case "WX_MINI_APP":
            case "WECHAT_APP":
                hd.setImageRes(ViewIds.pay_icon, IconIds.ic_wechat);
                break;
            case "GOOGLE_PLAY":
                hd.setImageRes(ViewIds.pay_icon, IconIds.ic_google_play);
                break;
        }

        switch (item.getStatus()) {
            case "PAYED":
                statusView.setTextColor(getResources().getColor(ColorIds.text_success));
                hd.setTextRes(ViewIds.status, R2.status_payed);
                break;
            case "REFUNDING":
                hd.setTextRes(ViewIds.status, R2.status_refunding);
                break;
            case "REFUNDED":
                hd.setTextRes(ViewIds.status, R2.status_refunded);
                break;
            case "WAITING_PAY":
                hd.setTextRes(ViewIds.status, R2.status_waiting_pay);
                break;
            case "REFUNDED_ALL":
                hd.setTextRes(ViewIds.status, R2.status_refunded_all);
                break;
            case "PAY_FAILED":
                hd.setTextRes(ViewIds.status, R2.status_pay_failed);
                break;
            case "REVOKED":
                hd.setTextRes(ViewIds.status, R2.status_revoked);
                break;
            case "CLOSED":
                hd.setTextRes(ViewIds.status, R2.status_closed);
                break;
            case "NOT_PAY":
                hd.setTextRes(ViewIds.status, R2.status_not_pay);
                break;
        }
    }

    public final void copyOrderNo(OrderItem item, View v1) {
        ClipboardUtils.copy(app, item.getExpressNo());
        toastSuccess(R2.copied);
    }

    public final void openExpressTrack(String trackUrl, View v1) {
        AppUtils.openUrl(app, trackUrl);
    }

    public final void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    public final void updateList(List<OrderItem> items) {
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Without a signed-in profile the screen closes instead of loading.
     */
    public final void loadOrders() {
        UserProfile profile = getApp().getConsent();
        if (profile == null) {
            toastError(R2.please_login);
            finish();
            return;
        }

        // Uses integer division, so an app id of 2345 gives a day offset of 2.
        Integer day_offset = getApp().getAppId() / 1000;

        PayManager.getInstance().loadRecentOrders(getApp(), day_offset, profile.getId(), (success, orders) -> {
            // The spinner stops on every result. A failed load shows an error and closes the
            // screen.
            runOnSafeUiThread(() -> stopRefreshing());
            hideProgressDialog();
            if (!success) {
                toastError(R2.load_failed);
                finish();
                return;
            }

            List<OrderItem> orderItems = new ArrayList<>();
            for (int i = 0; i < orders.size(); i++) {
                orderItems.add(new OrderItem(orders.get(i)));
                // True after the 4th, 8th, and so on. Ten orders yield 12 entries, with the extras
                // at zero-based positions 4 and 9.
                if ((i + 1) % 4 == 0) {
                    orderItems.add(new OrderItem(1));
                }
            }

            runOnSafeUiThread(() -> updateList(orderItems));
        });
    }

    private void showFooterAd() {
        showAreaAd(footerLayout);
    }

    private void showInterstitialAds() {
        showInterstitial();
        // After the interstitial, passes 180000 ms (3 minutes) to showTimerInterstitial.
        showTimerInterstitial(180000L);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both tasks are posted on footerLayout, so the removeCallbacks calls in onPause on the
        // same view cancel them.
        footerLayout.postDelayed(footerAdTask, 2000L);
        footerLayout.postDelayed(interstitialAdsTask, 30000L);
    }

    @Override
    public void onPause() {
        // Pending ad tasks are removed before super.onPause so neither runs after the screen is
        // paused.
        footerLayout.removeCallbacks(footerAdTask);
        footerLayout.removeCallbacks(interstitialAdsTask);
        super.onPause();
    }

}
