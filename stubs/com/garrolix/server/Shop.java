// Stands in for the goods and order part of the maker's server: goods by type (VIP, DONATE, MALL), order
// creation, detail, recent orders, cancel, and the web cashier page. Billing answers unpaid: nothing here
// turns an order paid; only the tests' com.garrolix.server.Payments does, as a payment notice would.
// A mall order paid with points takes them at creation and waits for its payment like any other;
// cancelling it gives them back.
package com.garrolix.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.garrolix.server.BackendServer.err;
import static com.garrolix.server.BackendServer.now;
import static com.garrolix.server.BackendServer.ok;

class Shop {

    static final List<String> PAY_METHODS = Arrays.asList("WECHAT_APP", "WECHAT_NATIVE", "ALIPAY_APP", "ALIPAY_WAP", "ALIPAY_PC", "GOOGLE_PLAY");

    private final BackendServer server;
    final Map<Long, JSONObject> orders = new LinkedHashMap<>();
    private final Map<Long, Integer> stockTaken = new HashMap<>();

    Shop(BackendServer server) {
        this.server = server;
    }

    void register(Map<String, BackendServer.Handler> routes) {
        routes.put("/api/app/goods", this::goods);
        routes.put("/api/app/goods/detail", this::goodsDetail);
        routes.put("/api/app/vip/order/create", c -> create(c, "VIP"));
        routes.put("/api/app/donate/order/create", c -> create(c, "DONATE"));
        routes.put("/api/app/mall/order/create", c -> create(c, "MALL"));
        routes.put("/api/app/order/detail", this::detail);
        routes.put("/api/app/order/recent", this::recent);
        routes.put("/api/app/order/cancel", this::cancel);
    }

    private JSONObject findGoods(long id) {
        for (Object o : server.serverData().getJSONArray("goods")) {
            JSONObject g = (JSONObject) o;
            if (g.getLongValue("id") == id) return g;
        }
        return null;
    }

    private synchronized JSONObject goodsJson(JSONObject g) {
        JSONObject jo = (JSONObject) g.clone();
        jo.put("stock", g.getIntValue("stock") - stockTaken.getOrDefault(g.getLongValue("id"), 0));
        return jo;
    }

    /** {channelId, type VIP|DONATE|MALL} -> Goods[] */
    private Object goods(BackendServer.Call c) {
        String type = c.str("type");
        JSONArray out = new JSONArray();
        for (Object o : server.serverData().getJSONArray("goods")) {
            JSONObject g = (JSONObject) o;
            if (g.getString("type").equalsIgnoreCase(String.valueOf(type))) out.add(goodsJson(g));
        }
        return ok(out);
    }

    private Object goodsDetail(BackendServer.Call c) {
        JSONObject g = findGoods(c.num("id", -1));
        return g == null ? err(BackendServer.NOT_FOUND, "no such goods") : ok(goodsJson(g));
    }

    private synchronized Object create(BackendServer.Call c, String kind) {
        Accounts.Account a = c.account;
        if (a == null && !"DONATE".equals(kind)) return Accounts.needLogin();
        String payMethod = c.str("payMethod");
        if (payMethod == null || !PAY_METHODS.contains(payMethod.toUpperCase())) return err(BackendServer.INVALID, "unsupported pay method");
        JSONObject g = findGoods(c.num("goodsId", -1));
        if ((g == null || !kind.equalsIgnoreCase(g.getString("type"))) && !"DONATE".equals(kind)) return err(BackendServer.NOT_FOUND, "no such goods");
        JSONObject o = new JSONObject(true);
        long id = Accounts.nextId();
        o.put("id", id);
        o.put("accountId", a == null ? 0L : a.id);
        o.put("orderNo", new SimpleDateFormat("yyyyMMdd").format(new Date(now())) + id);
        o.put("tradeNo", "T" + id);
        o.put("platformTradeNo", null);
        o.put("goodsId", g == null ? null : g.getLong("id"));
        o.put("goodsType", kind);
        o.put("title", g != null ? g.getString("title") : c.str("title"));
        o.put("icon", g != null ? g.getString("poster") : c.str("icon"));
        o.put("payMethod", payMethod.toUpperCase());
        o.put("payApi", payMethod.toUpperCase());
        o.put("status", "WAITING_PAY");
        o.put("remark", null);
        o.put("createTime", now());
        o.put("buyCount", 1);
        o.put("buyDays", g == null ? 0 : g.getIntValue("days"));
        if ("VIP".equals(kind)) {
            Integer discount = g.getInteger("discount");
            o.put("amount", g.getIntValue("price") * (discount == null ? 100 : discount) / 100);
        } else if ("DONATE".equals(kind)) {
            long fee = c.num("fee", g == null ? 0 : g.getIntValue("price"));
            if (fee <= 0) return err(BackendServer.INVALID, "fee must be positive");
            o.put("amount", fee);
        } else {
            int left = g.getIntValue("stock") - stockTaken.getOrDefault(g.getLongValue("id"), 0);
            int bought = 0;
            for (JSONObject x : orders.values()) {
                if (x.getLongValue("accountId") == a.id && g.getLong("id").equals(x.getLong("goodsId"))
                        && !"CLOSED".equals(x.getString("status"))) bought++;
            }
            if (left <= 0 || (g.containsKey("limit") && bought >= g.getIntValue("limit"))) return err(BackendServer.NOT_ENOUGH_SCORE, "order limited");
            o.put("remark", c.str("name") + " " + c.str("cell") + " " + c.str("address") + (c.str("comments") == null ? "" : " " + c.str("comments")));
            if (c.bool("useScore")) {
                int price = g.getIntValue("scorePrice");
                if (price <= 0) return err(BackendServer.INVALID, "goods can not be bought with points");
                if (!server.accounts.deduct(a, price, "mall: " + g.getString("title"))) return err(BackendServer.MALL_NOT_ENOUGH, "not enough points");
                o.put("amount", 0);
                o.put("score", price);
            } else {
                o.put("amount", g.getIntValue("price"));
            }
            stockTaken.merge(g.getLongValue("id"), 1, Integer::sum);
        }
        String base = server.getUrl();
        if (o.getString("payMethod").startsWith("WECHAT")) {
            o.put("packageValue", base + "/infra/trade/wechat/launch/" + o.getString("tradeNo"));
            // WeChat Pay's app launch checks weixinSign, a signature over these fields made with
            // the merchant key, and it needs a real merchant id, app id and a prepay id issued by
            // WeChat. Here those are fixed texts, and the prepay id is built from the order id, so
            // a WeChat client could not start a payment with them.
            o.put("weixinMchId", "stand-in");
            o.put("weixinPrepayId", "wx" + id);
            o.put("weixinAppId", "stand-in");
            o.put("weixinNonceStr", Long.toHexString(id));
            o.put("weixinTimestamp", "" + now() / 1000);
            o.put("weixinSign", "unsigned");
        } else if (o.getString("payMethod").startsWith("ALIPAY")) {
            // Alipay's app payment takes a signed order string that includes the app id and a
            // signature among its fields. This one holds only the trade number and the amount in
            // yuan, the amount in cents divided by 100 (1990 gives 19.9), so the Alipay SDK would
            // not accept it.
            o.put("alipayPaymentParams", "out_trade_no=" + o.getString("tradeNo") + "&total_amount=" + o.getIntValue("amount") / 100.0);
        }
        orders.put(id, o);
        return ok(o);
    }

    private synchronized JSONObject owned(BackendServer.Call c) {
        JSONObject o = orders.get(c.num("orderId", -1));
        if (o == null) return null;
        long owner = o.getLongValue("accountId");
        if (owner != 0 && (c.account == null || c.account.id != owner)) return null;
        return o;
    }

    private Object detail(BackendServer.Call c) {
        JSONObject o = owned(c);
        return o == null ? err(BackendServer.NOT_FOUND, "no such order") : ok(o);
    }

    private synchronized Object recent(BackendServer.Call c) {
        if (c.account == null) return Accounts.needLogin();
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : orders.values()) {
            if (o.getLongValue("accountId") == c.account.id) list.add(0, o);
        }
        return ok(list.size() > 50 ? list.subList(0, 50) : list);
    }

    private synchronized Object cancel(BackendServer.Call c) {
        JSONObject o = owned(c);
        if (o == null) return err(BackendServer.NOT_FOUND, "no such order");
        if (!"WAITING_PAY".equals(o.getString("status"))) return err(BackendServer.INVALID, "order can not be cancelled");
        o.put("status", "CLOSED");
        if (o.getLong("goodsId") != null && "MALL".equals(o.getString("goodsType"))) {
            stockTaken.merge(o.getLong("goodsId"), -1, Integer::sum);
            server.accounts.refund(o.getLongValue("accountId"), o.getIntValue("score"), "cancelled: " + o.getString("title"));
        }
        return ok(null);
    }

    /** GET /infra/trade/{alipay|wechat}/launch/{tradeNo}: the web cashier, which can not take money here. */
    synchronized Object tradePage(BackendServer.Call c) {
        String tradeNo = c.path.substring(c.path.lastIndexOf('/') + 1);
        JSONObject found = null;
        for (JSONObject o : orders.values()) {
            if (tradeNo.equals(o.getString("tradeNo"))) found = o;
        }
        if (found == null) return BackendServer.Raw.html("Order not found", "<p>No order " + BackendServer.esc(tradeNo) + ".</p>");
        return BackendServer.Raw.html("Order " + found.getString("orderNo"),
                "<p>" + BackendServer.esc(found.getString("title")) + ": " + String.format("%.2f", found.getIntValue("amount") / 100.0) + "</p>"
                        + "<p>Status: " + found.getString("status") + "</p>"
                        + ("WAITING_PAY".equals(found.getString("status")) ? "<p>No payment service is connected; the order stays unpaid.</p>" : ""));
    }
}
