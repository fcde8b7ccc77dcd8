package com.garrolix.server;

import com.alibaba.fastjson.JSONObject;

/** Test-side payment notice: the backend replacement never pays an order itself. */
public final class Payments {

    private Payments() {
    }

    /** Marks a waiting order (by orderNo, tradeNo or id) paid and grants VIP per its goods; false otherwise. */
    public static boolean markPaid(BackendServer server, String no) {
        synchronized (server.shop) {
            for (JSONObject o : server.shop.orders.values()) {
                if (no.equals(o.getString("orderNo")) || no.equals(o.getString("tradeNo")) || no.equals(o.getString("id"))) {
                    if (!"WAITING_PAY".equals(o.getString("status"))) return false;
                    o.put("status", "PAYED");
                    o.put("platformTradeNo", "P" + o.getString("tradeNo"));
                    if ("VIP".equals(o.getString("goodsType"))) {
                        server.accounts.grantVip(o.getLongValue("accountId"), o.getIntValue("buyDays") * o.getIntValue("buyCount"));
                    }
                    return true;
                }
            }
            return false;
        }
    }
}
