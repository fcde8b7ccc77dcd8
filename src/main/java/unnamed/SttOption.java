package unnamed;

import com.alibaba.fastjson.JSONObject;

/**
 * A recognition option of the speech-to-text config (e.g. the language): a label to show and the
 * value sent with the result.
 */
public class SttOption {

    private final String label;
    private final Long value;

    public SttOption(JSONObject json) {
        label = json.getString("label");
        value = json.getLong("value");
    }

    public String getLabel() {
        return label;
    }

    public Long getValue() {
        return value;
    }
}
