package com.garrolix.vcompress.entity;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

/**
 * An output container from the format config (_fmtcfg "formats"): the name shown, the muxer that
 * writes it and the file extension.
 */
public class Format {
    public String name = null;
    public String format = null;
    public String ext = null;

    public Format() {
    }

    public Format(JSONObject jo) {
        name = jo.getString("name");
        format = jo.getString("format");
        ext = jo.getString("ext");
    }

    /**
     * Names a channel layout mask as the media engine does: 4 is mono, 3 stereo, 63 and 1551 are
     * 5.1; any other mask is shown as its channel count.
     */
    public static String getChannelLayoutString(Context context, long channelLayout) {
        if (channelLayout == 4) return "mono";
        if (channelLayout == 3) return "stereo";
        if (channelLayout == 63 || channelLayout == 1551) return "5.1";
        return Long.bitCount(channelLayout) + " channels";
    }
}
