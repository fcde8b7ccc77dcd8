package unnamed;

/**
 * Result of the captcha check: success and the captcha data (or the reason it failed).
 */
public interface CaptchaListener {
    void onResult(boolean success, String data);
}
