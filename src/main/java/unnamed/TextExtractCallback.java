package unnamed;

/**
 * Outcome of ImageTextExtractor.extract: the text that stands for the image, or an error message.
 */
public interface TextExtractCallback {

    void onResult(boolean success, String errorMsg, String text);

    void onProgress(long currentByte, long totalByte);
}
