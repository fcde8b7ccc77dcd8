package unnamed;

import com.alibaba.fastjson.JSONObject;

/**
 * One font the engine found (cu.fi): its name and file path.
 */
public class FontInfo {

    public String name;
    public String path;

    public FontInfo(JSONObject json) {
        name = json.getString("name");
        path = json.getString("path");
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
