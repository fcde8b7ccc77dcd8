package unnamed;

/**
 * License response with every field held as a string; success and code come from BaseResponse.
 */
public class LicenseResponse extends BaseResponse {
    public String key, url, enabled, state;
    public String secret, token, name, signature, extra = "";

    public String getState() {
        // A missing state reads as "0", and isEnabled is true only for exactly "1".
        return state == null ? "0" : state;
    }

    public boolean isEnabled() {
        return "1".equals(enabled);
    }

    /**
     * Success with a non-blank key gives 1, success with a blank key 2, failure with code
     * APPKEY_ERROR 3, and any other failure 2.
     */
    public int resolveErrorType() {
        if (success) {
            if (StringUtils.isBlank(key)) return 2;
            else return 1;
        } else {
            if ("APPKEY_ERROR".equals(code)) return 3;
            else return 2;
        }
    }
}
