/*
 * Reads one output entry of a remote task from its fastjson object and holds it. Every field
 * except localPath is final and set once in the constructor, so only the device path can change
 * afterwards.
 */
package unnamed;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;

/**
 * An output file of a remote task: where it is (path on the server, download and share URLs, or a
 * copy kept on the device) and what it holds (size and the media details the server found).
 */
public class TaskOutput {

    private final String path;
    private final String downloadUrl;
    private final String remoteUrl;
    private final boolean local;
    /**
     * This is the only field that can change: setLocalPath overwrites the value read from the
     * JSON.
     */
    private String localPath;
    private final Long size;
    private final Double duration;
    private final String videoCodec;
    private final Integer width;
    private final Integer height;
    private final Double fps;
    private final Long videoBitrate;
    private final String audioCodec;
    private final Integer sampleRate;
    private final Long audioBitrate;
    private final Long channelLayout;
    private final Date createdAt;

    /**
     * Absent keys leave the boxed fields null rather than zero. Callers must check size, duration,
     * width, height and the other numbers before unboxing them.
     */
    public TaskOutput(JSONObject json) {
        path = json.getString("path");
        downloadUrl = json.getString("downloadUrl");
        remoteUrl = json.getString("remoteUrl");
        // getBooleanValue gives false when the key is missing, so an entry without the flag counts
        // as not local.
        local = json.getBooleanValue("local");
        localPath = json.getString("localPath");
        size = json.getLong("size");
        duration = json.getDouble("duration");
        videoCodec = json.getString("videoCodec");
        width = json.getInteger("width");
        height = json.getInteger("height");
        fps = json.getDouble("fps");
        videoBitrate = json.getLong("videoBitrate");
        audioCodec = json.getString("audioCodec");
        sampleRate = json.getInteger("sampleRate");
        audioBitrate = json.getLong("audioBitrate");
        // the channel layout is the engine's mask; a name instead of a number is left out
        Object layout = json.get("channelLayout");
        // Any Number the parser produced is widened to long, so an Integer 3 becomes 3L. A missing
        // key gives null, the same as a name.
        channelLayout = layout instanceof Number ? ((Number) layout).longValue() : null;
        createdAt = json.getDate("createdAt");
    }

    public String getPath() {
        return path;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public boolean isLocal() {
        return local;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public Long getSize() {
        return size;
    }

    public Double getDuration() {
        return duration;
    }

    public String getVideoCodec() {
        return videoCodec;
    }

    public Integer getWidth() {
        return width;
    }

    public Integer getHeight() {
        return height;
    }

    public Double getFps() {
        return fps;
    }

    public Long getVideoBitrate() {
        return videoBitrate;
    }

    public String getAudioCodec() {
        return audioCodec;
    }

    public Integer getSampleRate() {
        return sampleRate;
    }

    public Long getAudioBitrate() {
        return audioBitrate;
    }

    public Long getChannelLayout() {
        return channelLayout;
    }

    public Date getCreatedAt() {
        return createdAt;
    }
}
