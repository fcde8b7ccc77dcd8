/*
 * Reads the two grants from a response object.
 */
package unnamed;

import com.alibaba.fastjson.JSONObject;

/**
 * What a redeemed code granted: VIP days and/or points.
 */
public class RedeemResult {
    public Integer vipDays;
    public Integer score;

    public RedeemResult(JSONObject jo) {
        // A null object or a missing key leaves the field null, which stays distinct from a real
        // 0.
        vipDays = jo == null ? null : jo.getInteger("vipDays");
        score = jo == null ? null : jo.getInteger("score");
    }

    public Integer getVipDays() {
        return vipDays;
    }

    public Integer getScore() {
        return score;
    }
}
