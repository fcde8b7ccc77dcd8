/*
 * Wraps a PayCallback so that any payment outcome first schedules the QR code dialog's dismissal
 * on the activity's UI thread. It then passes the same arguments on to the wrapped callback, if
 * one was given.
 */
package unnamed;

import com.garrolix.libs.android.plugins.activity.BaseActivity;

import java.util.Map;

public class DismissingCallback implements PayCallback {
    public final BaseActivity activity;
    public final QrCodeDialog dialog;
    public final PayCallback callback;
    public final PayManager manager;

    public DismissingCallback(PayManager manager, BaseActivity activity, QrCodeDialog dialog, PayCallback callback) {
        this.activity = activity;
        this.dialog = dialog;
        this.callback = callback;
        this.manager = manager;
    }

    @Override
    public void onPayFailed(String payMethod, int result, String errmsg) {
        // Results come from pollPayResult's network callbacks, so the dismissal goes through
        // runOnSafeUiThread instead of touching the dialog directly.
        activity.runOnSafeUiThread(dialog::dismiss);
        if (callback != null) {
            callback.onPayFailed(payMethod, result, errmsg);
        }
    }

    @Override
    public void onPaySuccess(String payMethod, Map result) {
        activity.runOnSafeUiThread(dialog::dismiss);
        if (callback != null) {
            callback.onPaySuccess(payMethod, result);
        }
    }
}
