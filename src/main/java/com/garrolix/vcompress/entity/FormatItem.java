package com.garrolix.vcompress.entity;

import com.alibaba.fastjson.JSONObject;

/**
 * One choice of the format config: a video codec (type 1), an audio codec (type 2) or a sample
 * rate (type 3), with the name shown and the value handed to the engine.
 */
public class FormatItem {
    public String name = null;
    public String value = null;
    public int type = 0;

    public FormatItem() {
    }

    public FormatItem(JSONObject jo, int type) {
        this.name = jo.getString("name");
        this.value = jo.getString("value");
        this.type = type;
    }
}
