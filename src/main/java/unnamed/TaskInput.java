package unnamed;

import com.alibaba.fastjson.JSONObject;

/**
 * An input file of a remote task, named by its path on the server.
 */
public class TaskInput {

    private final String path;

    public TaskInput(JSONObject json) {
        path = json.getString("path");
    }

    public String getPath() {
        return path;
    }
}
