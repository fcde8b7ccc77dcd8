package unnamed;

import java.util.List;

/**
 * List result of PayManager: Goods for loadGoods, PayOrder for loadRecentOrders; null on failure.
 */
public interface GoodsListCallback {

    void onLoadData(boolean success, List data);
}
