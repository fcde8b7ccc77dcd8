/*
 * Adds two text-to-speech operations, speak and loadConfig, to RecordManager.
 */
package unnamed;

public interface TtsView extends RecordManager {
    void speak(String text, double speed, double volume, Long voice_id, String targetName);

    void loadConfig();
}
