package unnamed;

import com.alibaba.fastjson.JSONObject;

/**
 * A points batch of /api/app/account/score/batch (the sign-in answer's SignInInfo, read with the
 * batch list's field names), or a row of the batch list that carries only its type: 1 ad, 2 load
 * more, 3 score header.
 */
public class ExpiringScoreBatch extends SignInInfo implements BaseItemAdapter.ListItem {
    public String info;
    public Boolean valid;
    public long created;
    public int itemType = 0;

    public ExpiringScoreBatch(int itemType) {
        super(new JSONObject());
        this.itemType = itemType;
    }

    public ExpiringScoreBatch(JSONObject jo) {
        super(jo);
        totalDays = jo.getIntValue("total");
        usedDays = jo.getIntValue("used");
        expireTime = jo.getLongValue("expire");
        info = jo.getString("info");
        valid = jo.getBoolean("valid");
        created = jo.getLongValue("created");
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public String getInfo() {
        return info;
    }

    public Boolean getValid() {
        return valid;
    }

    public int getTotal() {
        return totalDays;
    }

    public int getUsed() {
        return usedDays;
    }

    public long getExpire() {
        return expireTime;
    }

    public long getCreated() {
        return created;
    }
}
