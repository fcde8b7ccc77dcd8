package unnamed;

import java.util.List;

/**
 * The text-to-speech config from the server: the character limit, the points a character costs
 * with a normal and with a premium voice, and the voices.
 */
public class TtsConfig {

    private Integer maxLength;
    private Double normalRate;
    private Double premiumRate;
    private List<VoiceInfo> voices;

    public Integer getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(Integer maxLength) {
        this.maxLength = maxLength;
    }

    public Double getNormalRate() {
        return normalRate;
    }

    public void setNormalRate(Double normalRate) {
        this.normalRate = normalRate;
    }

    public Double getPremiumRate() {
        return premiumRate;
    }

    public void setPremiumRate(Double premiumRate) {
        this.premiumRate = premiumRate;
    }

    public List<VoiceInfo> getVoices() {
        return voices;
    }

    public void setVoices(List<VoiceInfo> voices) {
        this.voices = voices;
    }
}
