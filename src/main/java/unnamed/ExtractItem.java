package unnamed;

import com.alibaba.fastjson.JSONObject;

/**
 * A row of the extract list: a media item found at an address (type 0), a divider (type 1) or a
 * section title (type 2). A file is downloaded; a stream (record true, e.g. an HLS playlist) is
 * recorded. State: 0 idle, 1 waiting, 2 running, 3 done, 4 failed.
 */
public class ExtractItem implements BaseItemAdapter.ListItem {
    private int type;
    private String name;
    private String url;
    private String mime;
    private long size;
    private boolean record;
    private boolean selected;
    private volatile int state;
    private volatile String progress;

    public ExtractItem() {
    }

    public ExtractItem(JSONObject jo) {
        type = jo.getIntValue("type");
        name = jo.getString("name");
        url = jo.getString("url");
        mime = jo.getString("mime");
        size = jo.getLongValue("size");
        record = jo.getBooleanValue("record");
    }

    /** The JSON form the detect screen hands on under "KEIJ". */
    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        jo.put("type", type);
        jo.put("name", name);
        jo.put("url", url);
        jo.put("mime", mime);
        jo.put("size", size);
        jo.put("record", record);
        return jo;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isRecord() {
        return record;
    }

    public void setRecord(boolean record) {
        this.record = record;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }
}
