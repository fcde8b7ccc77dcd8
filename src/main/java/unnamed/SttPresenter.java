package unnamed;

import java.io.File;

/**
 * Speech to text on the server: load the config, read a picked file, convert it and keep the text
 * as a remote task.
 */
public interface SttPresenter {

    void init();

    void loadFile(String path);

    void convert(File file, ConversionCallback callback);

    void saveResult(String text, Long optionValue, boolean saveInputAudio, String title);
}
