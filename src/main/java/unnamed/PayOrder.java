/*
 * Holds one order read field by field from a fastjson JSONObject in the constructor. The public
 * fields and getters only expose those parsed values to callers, and nothing here changes them
 * after construction. Each field takes the key of the same name.
 */
package unnamed;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;

/**
 * An order as the server returns it from order create/detail/recent. Status is one of PAYED,
 * WAITING_PAY, NOT_PAY, PAY_FAILED, CLOSED, REVOKED, REFUNDING, REFUNDED, REFUNDED_ALL. The
 * weixin and alipay fields are the server-signed parameters of the in-app payment.
 */
public class PayOrder {
    /**
     * id and accountId are boxed Longs, so getLong leaves them null when the key is absent.
     */
    public Long id;
    public Long accountId;
    public String orderNo;
    public String tradeNo;
    public String platformTradeNo;
    public String title;
    public String icon;
    /**
     * amount is a plain int: getIntValue turns a missing or null amount into 0, unlike the boxed
     * fields.
     */
    public int amount;
    public String payMethod;
    public String payApi;
    public String status;
    public String remark;
    public String expressName;
    public String expressNo;
    /**
     * Parsed by fastjson's getDate from whatever the server sends under createTime; null when the
     * key is absent.
     */
    public Date createTime;
    /**
     * buyCount and buyDays stay null for a missing key, since getInteger returns a boxed value.
     */
    public Integer buyCount;
    public Integer buyDays;
    public String packageValue;
    /**
     * The alipay and weixin fields hold the payment parameters exactly as received; nothing here
     * checks or combines them.
     */
    public String alipayPaymentParams;
    public String weixinMchId;
    public String weixinPrepayId;
    public String weixinAppId;
    public String weixinNonceStr;
    public String weixinTimestamp;
    public String weixinSign;

    /**
     * Reads every key by name and checks nothing: a missing string key leaves its field null, and
     * the status and amount values are stored unchecked.
     */
    public PayOrder(JSONObject json) {
        id = json.getLong("id");
        accountId = json.getLong("accountId");
        orderNo = json.getString("orderNo");
        tradeNo = json.getString("tradeNo");
        platformTradeNo = json.getString("platformTradeNo");
        title = json.getString("title");
        icon = json.getString("icon");
        amount = json.getIntValue("amount");
        payMethod = json.getString("payMethod");
        payApi = json.getString("payApi");
        status = json.getString("status");
        remark = json.getString("remark");
        expressName = json.getString("expressName");
        expressNo = json.getString("expressNo");
        createTime = json.getDate("createTime");
        buyCount = json.getInteger("buyCount");
        buyDays = json.getInteger("buyDays");
        packageValue = json.getString("packageValue");
        alipayPaymentParams = json.getString("alipayPaymentParams");
        weixinMchId = json.getString("weixinMchId");
        weixinPrepayId = json.getString("weixinPrepayId");
        weixinAppId = json.getString("weixinAppId");
        weixinNonceStr = json.getString("weixinNonceStr");
        weixinTimestamp = json.getString("weixinTimestamp");
        weixinSign = json.getString("weixinSign");
    }

    /**
     * getId and getOrderId return the same id field.
     */
    public Long getId() {
        return id;
    }

    /**
     * The cart screen names the id this way.
     */
    public Long getOrderId() {
        return id;
    }

    public Long getAccountId() {
        return accountId;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public String getPlatformTradeNo() {
        return platformTradeNo;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public String getStatus() {
        return status;
    }

    public Integer getBuyCount() {
        return buyCount;
    }

    public Integer getBuyDays() {
        return buyDays;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getAlipayPaymentParams() {
        return alipayPaymentParams;
    }

    public String getWeixinMchId() {
        return weixinMchId;
    }

    public String getWeixinPrepayId() {
        return weixinPrepayId;
    }

    public String getWeixinAppId() {
        return weixinAppId;
    }

    public String getWeixinNonceStr() {
        return weixinNonceStr;
    }

    public String getWeixinTimestamp() {
        return weixinTimestamp;
    }

    public String getWeixinSign() {
        return weixinSign;
    }
}
