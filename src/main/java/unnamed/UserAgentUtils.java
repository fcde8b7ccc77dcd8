package unnamed;

import android.os.Build;

public final class UserAgentUtils {

    private UserAgentUtils() {
    }

    /**
     * The platform's HTTP user agent, or one built from the device when it is not set.
     */
    public static String getUserAgent() {
        String ua = System.getProperty("http.agent");
        if (StringUtils.isNotEmpty(ua)) {
            return ua;
        }
        return "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + " Build/" + Build.ID + ")";
    }
}
