package unnamed;

import com.alibaba.fastjson.JSONObject;

/**
 * One item of /api/app/goods (VIP package, donation or mall item). Prices are in cents and the
 * discount is a percentage (100 = no discount).
 */
public class Goods implements ListItem {
    public Long id;
    public String title;
    public String body;
    public String poster;
    public int price;
    public Integer discount;
    public int scorePrice;
    public Integer bonus;
    public int stock;
    public int payType;
    public String code;
    public String productId;
    public String productType;

    public Goods(JSONObject json) {
        id = json.getLong("id");
        title = json.getString("title");
        body = json.getString("body");
        poster = json.getString("poster");
        price = json.getIntValue("price");
        discount = json.getInteger("discount");
        scorePrice = json.getIntValue("scorePrice");
        bonus = json.getInteger("bonus");
        stock = json.getIntValue("stock");
        payType = json.getIntValue("payType");
        code = json.getString("code");
        productId = json.getString("productId");
        productType = json.getString("productType");
    }

    /** The mall grid shows every goods item as a row of type 1. */
    @Override
    public int getItemType() {
        return 1;
    }

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The screens name the title differently: VIP list and cart use getName.
     */
    public String getName() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getDesc() {
        return body;
    }

    public String getPoster() {
        return poster;
    }

    public String getImage() {
        return poster;
    }

    public String getIcon() {
        return poster;
    }

    public String getImageUrl() {
        return poster;
    }

    public int getPrice() {
        return price;
    }

    public Integer getDiscount() {
        return discount;
    }

    public int getScorePrice() {
        return scorePrice;
    }

    public Integer getBonus() {
        return bonus;
    }

    public int getStock() {
        return stock;
    }

    public int getPayType() {
        return payType;
    }

    public String getCode() {
        return code;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }
}
