/*
 * Holds one score-change row for a list adapter: it is either filled from a JSON object or created
 * with only an item type, for a row that carries no data.
 */
package unnamed;

import com.alibaba.fastjson.JSONObject;

public class ScoreRecord implements BaseItemAdapter.ListItem {
    public Long id;
    public Long accountId;
    public Integer chage;
    public Integer score;
    public String type;
    public String info;
    public Long created;
    /**
     * Returned as the adapter item type; the JSON constructor leaves it at 0.
     */
    public int status = 0;

    public ScoreRecord(int status){
        this.status = status;
    }

    public ScoreRecord(JSONObject json) {
        // fastjson's getLongValue and getIntValue give 0 for a missing key, so these number fields
        // are never null here, while type and info can be.
        id=json.getLongValue("id");
        accountId=json.getLongValue("accountId");
        chage=json.getIntValue("chage");
        score=json.getIntValue("score");
        type=json.getString("type");
        info=json.getString("info");
        created=json.getLongValue("created");
    }

    @Override
    public int getItemType() {
        return status;
    }

    public Integer getChage() {
        return chage;
    }

    public Long getCreated() {
        return created;
    }

    public String getInfo() {
        return info;
    }
}
