package unnamed;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

/**
 * Holds the channel config (asset _fycfg) once the app has read it.
 */
public class ConfigManager {
    public static ConfigManager instance = null;

    public JSONObject config = null;

    public static ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public void init(Context context, JSONObject config) {
        this.config = config;
    }
}
