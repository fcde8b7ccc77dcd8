package unnamed;

import android.content.Context;

import java.util.Date;

/**
 * One row of the orders list: an order (item type 0) or an ad slot (item type 1).
 */
public class OrderItem implements BaseItemAdapter.ListItem {
    public PayOrder order = null;
    public int itemType = 0;

    public OrderItem(int itemType) {
        this.itemType = itemType;
    }

    /**
     * Takes an element of the PayOrder list that PayManager.loadRecentOrders hands back.
     */
    public OrderItem(Object order) {
        this.order = (PayOrder) order;
    }

    public int getItemType() {
        return itemType;
    }

    public String getIcon() {
        return order.icon;
    }

    public String getTitle() {
        return order.title;
    }

    public int getAmount() {
        return order.amount;
    }

    public String getOrderNo() {
        return order.orderNo;
    }

    public String getRemark() {
        return order.remark;
    }

    public String getExpressName() {
        return order.expressName;
    }

    public String getExpressNo() {
        return order.expressNo;
    }

    public Date getCreateTime() {
        return order.createTime;
    }

    public String getPayApi() {
        return order.payApi;
    }

    public String getStatus() {
        return order.status;
    }

    /**
     * Display name of the channel the order was paid with, or null when it has none.
     */
    public String getPayWayName(Context context) {
        String payApi = order.payApi;
        if (payApi == null) {
            return null;
        }
        if (payApi.startsWith("ALIPAY")) {
            return context.getString(R.string.ALIPAY);
        } else if (payApi.startsWith("WECHAT") || payApi.startsWith("WX_")) {
            return context.getString(R.string.WECHAT);
        } else if ("GOOGLE_PLAY".equals(payApi)) {
            return "Google Play";
        }
        return null;
    }
}
