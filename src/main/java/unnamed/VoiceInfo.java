package unnamed;

import com.alibaba.fastjson.JSONObject;

/**
 * A text-to-speech voice of the server's config, a row of the voice list. The flags drive the
 * list's filters; the sample URL is the preview used when no bundled sample exists.
 */
public class VoiceInfo implements ListItem {

    private final Long voiceId;
    private final String name;
    private final String sampleUrl;
    private final Boolean female;
    private final Boolean child;
    private final Boolean dialect;
    private final Boolean foreign;
    private final Boolean premium;

    public VoiceInfo(JSONObject json) {
        voiceId = json.getLong("voiceId");
        name = json.getString("name");
        sampleUrl = json.getString("sampleUrl");
        female = json.getBoolean("female");
        child = json.getBoolean("child");
        dialect = json.getBoolean("dialect");
        foreign = json.getBoolean("foreign");
        premium = json.getBoolean("premium");
    }

    public Long getVoiceId() {
        return voiceId;
    }

    public String getName() {
        return name;
    }

    public String getSampleUrl() {
        return sampleUrl;
    }

    public Boolean isFemale() {
        return female;
    }

    public Boolean isChild() {
        return child;
    }

    public Boolean isDialect() {
        return dialect;
    }

    public Boolean isForeign() {
        return foreign;
    }

    public Boolean isPremium() {
        return premium;
    }
}
