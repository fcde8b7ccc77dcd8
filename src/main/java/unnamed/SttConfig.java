package unnamed;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The speech-to-text config from the server: the longest input in minutes, the points a started
 * minute costs, the largest file in bytes and the recognition options.
 */
public class SttConfig {

    private final int maxMinutes;
    private final double ratio;
    private final long fileSize;
    private final List<SttOption> options = new ArrayList<>();

    public SttConfig(JSONObject json) {
        maxMinutes = json.getIntValue("maxMinutes");
        ratio = json.getDoubleValue("ratio");
        fileSize = json.getLongValue("fileSize");
        JSONArray array = json.getJSONArray("options");
        for (int i = 0; array != null && i < array.size(); i++) {
            options.add(new SttOption(array.getJSONObject(i)));
        }
    }

    public int getMaxMinutes() {
        return maxMinutes;
    }

    public double getRatio() {
        return ratio;
    }

    public long getFileSize() {
        return fileSize;
    }

    public List<SttOption> getOptions() {
        return options;
    }
}
