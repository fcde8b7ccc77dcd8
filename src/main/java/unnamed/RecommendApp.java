package unnamed;

import com.alibaba.fastjson.JSONObject;

/**
 * An app the server config recommends (recommend_apps): its name, icon and download link.
 */
public class RecommendApp {
    public String name = null;
    public String icon = null;
    public String url = null;

    public RecommendApp(JSONObject jo) {
        name = jo.getString("name");
        icon = jo.getString("icon");
        url = jo.getString("url");
    }
}
