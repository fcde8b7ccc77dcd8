package unnamed;

/**
 * Progress and result of one speech-to-text conversion. Both may be called on a background thread.
 */
public interface ConversionCallback {

    void onProgress(long processed, long total);

    void onResult(boolean success, String text, String error);
}
