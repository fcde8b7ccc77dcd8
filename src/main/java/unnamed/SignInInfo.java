package unnamed;

import com.alibaba.fastjson.JSONObject;

/**
 * A batch of points with an expiry, as the daily sign-in and the points batch list return it.
 */
public class SignInInfo {
    public int totalDays;
    public int usedDays;
    public long expireTime;

    public SignInInfo(JSONObject jo) {
        totalDays = jo.getIntValue("totalDays");
        usedDays = jo.getIntValue("usedDays");
        expireTime = jo.getLongValue("expireTime");
    }

    public int getTotalDays() {
        return totalDays;
    }

    public int getUsedDays() {
        return usedDays;
    }

    public long getExpireTime() {
        return expireTime;
    }
}
