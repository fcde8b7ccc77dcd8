package unnamed;

import android.content.res.Configuration;

/**
 * Facts about the device the app runs on.
 */
public class DeviceUtils {

    /**
     * True on a television: it has no payment apps to hand an in-app payment to, so payments go
     * through a QR code scanned with a phone (or the web cashier) instead.
     */
    public static boolean isWebPayOnly() {
        BaseApp app = BaseApp.getInstance();
        if (app == null) {
            return false;
        }
        int type = app.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
        return type == Configuration.UI_MODE_TYPE_TELEVISION;
    }
}
