package unnamed;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A remote task (text to speech, speech to text) as the server lists it: id, status, VIP flag,
 * creation time, inputs and outputs. The records list also uses it for its other rows: the item
 * type is 0 for a task, 1 for a date header (its date shows as the tip text), 2 for an ad slot and
 * 3 for the footer.
 */
public class TaskInfo implements BaseItemAdapter.ListItem {

    private Long id;
    private String status;
    private boolean vip;
    private Date createdTime;
    private String progressText;
    private final List<TaskInput> inputs = new ArrayList<>();
    private final List<TaskOutput> outputs = new ArrayList<>();
    private int type = 0;
    private boolean selected = false;

    public TaskInfo() {
    }

    public TaskInfo(JSONObject json) {
        id = json.getLong("id");
        status = json.getString("status");
        vip = json.getBooleanValue("vip");
        createdTime = json.getDate("createdTime");
        progressText = json.getString("progressText");
        JSONArray array = json.getJSONArray("inputs");
        for (int i = 0; array != null && i < array.size(); i++) {
            inputs.add(new TaskInput(array.getJSONObject(i)));
        }
        array = json.getJSONArray("outputs");
        for (int i = 0; array != null && i < array.size(); i++) {
            outputs.add(new TaskOutput(array.getJSONObject(i)));
        }
    }

    @Override
    public int getItemType() {
        return type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Long getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public boolean isVip() {
        return vip;
    }

    public Date getCreatedTime() {
        return createdTime;
    }

    public Date getDate() {
        return createdTime;
    }

    public String getProgressText() {
        return progressText;
    }

    public void setGroupDate(String groupDate) {
        this.progressText = groupDate;
    }

    public List<TaskInput> getInputs() {
        return inputs;
    }

    public List<TaskOutput> getOutputs() {
        return outputs;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
