package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * Shows the captcha page of the server config's captcha bridge. The page reports back through the
 * script object "captcha": onResult(success, data) closes the dialog and hands the result on.
 */
public class CaptchaDialog extends Dialog {
    public CaptchaListener listener = null;
    public final WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    public CaptchaDialog(Activity activity) {
        super(activity);
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "captcha");
        setContentView(webView);
    }

    public void setListener(CaptchaListener listener) {
        this.listener = listener;
    }

    public void load(String url) {
        webView.loadUrl(url);
        show();
    }

    @JavascriptInterface
    public void onResult(boolean success, String data) {
        webView.post(() -> {
            dismiss();
            if (listener != null) {
                listener.onResult(success, data);
            }
        });
    }
}
