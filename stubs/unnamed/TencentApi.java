// Stands in for the QQ open SDK's entry class (not served by any registry). It reports QQ as
// absent: QQ is never installed, login and share end in onError, launching a QQ mini program
// fails.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class TencentApi {
    public static final int ERROR_NOT_AVAILABLE = -1;
    public static final String NOT_AVAILABLE = "QQ is not available on this device";

    public final String appId;

    public TencentApi(String appId) {
        this.appId = appId;
    }

    public static void setLogEnabled(boolean enabled, String deviceModel) {
    }

    public static TencentApi create(String appId, Context context, String authority) {
        return new TencentApi(appId);
    }

    /**
     * No request was ever started, so there is no result to hand on.
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data, ShareListener listener) {
        return false;
    }

    public boolean isQqInstalled(Context context) {
        return false;
    }

    public int login(Activity activity, String scope, ShareListener listener, boolean qrCode) {
        listener.onError(new ErrorInfo(ERROR_NOT_AVAILABLE, NOT_AVAILABLE));
        return ERROR_NOT_AVAILABLE;
    }

    public void shareToQq(Activity activity, Bundle params, ShareListener listener) {
        listener.onError(new ErrorInfo(ERROR_NOT_AVAILABLE, NOT_AVAILABLE));
    }

    /**
     * Returns 0 when the mini program was launched; here always an error code.
     */
    public int openQqApp(Activity activity, String miniAppId, String miniAppPath, String miniAppType) {
        return ERROR_NOT_AVAILABLE;
    }
}
