/*
 * Hosts a web feedback page in the shared web-view screen. It opens the page with a POST of user
 * and device details and serves the page's file uploads through a FileChooser. start and
 * startWithExtras pack the URL, title and optional user fields into the intent; onCreate unpacks
 * them, configures the WebView and builds the form-encoded body. When the page asks for files, the
 * chrome client stores its callback, and the chooser's result returns through onActivityResult and
 * onFilesPicked to that callback. Navigation stays on URLs containing the support host, except one
 * custom scheme that is handed to the system.
 */
package com.garrolix.libs.android.plugins.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import unnamed.AppUtils;
import unnamed.FileChooser;
import unnamed.Logger;
import unnamed.RequestCodes;
import unnamed.StringUtils;

public class AdFeedbackTucaoActivity extends AdWebViewActivity implements RequestCodes.OnFilesPickedListener {

    public static final Logger LOG = Logger.getLogger(AdFeedbackTucaoActivity.class);

    public ValueCallback<Uri[]> filePathCallback = null;
    public FileChooser fileChooser = new FileChooser();

    /**
     * Opens the page without account details; the null extras test empty and are left out of the
     * POST body.
     */
    public static void start(Context context, String url, String title, String channelId) {
        startWithExtras(context, url, title, channelId, null, null, null, null);
    }

    public static void startWithExtras(Context context, String url, String title, String channelId, String accountId, String nickname, String avatar, String contact) {
        Intent intent = new Intent(context, AdFeedbackTucaoActivity.class);
        intent.putExtra("KEY_URL", url);
        intent.putExtra("KEY_TITLE", title);
        intent.putExtra("KEY_ACCOUNT_ID", accountId);
        intent.putExtra("KEY_NICK_NAME", nickname);
        intent.putExtra("KEY_AVATAR", avatar);
        intent.putExtra("KEY_CHANNEL_ID", channelId);
        intent.putExtra("KEY_CONTACT", contact);
        context.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The chooser takes its own results first; only results it does not recognise reach the
        // parent activity.
        if (!fileChooser.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressedCompaitble() {
        // The system back key walks the page's history before leaving, while the toolbar back
        // arrow below closes the screen at once.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressedCompaitble();
        }
    }

    @Override
    public void onNavigationBackClick() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String url = getIntent().getStringExtra("KEY_URL");
        String title = getIntent().getStringExtra("KEY_TITLE");
        String accountId = getIntent().getStringExtra("KEY_ACCOUNT_ID");
        String nickname = getIntent().getStringExtra("KEY_NICK_NAME");
        String avatar = getIntent().getStringExtra("KEY_AVATAR");
        String channelId = getIntent().getStringExtra("KEY_CHANNEL_ID");
        String contact = getIntent().getStringExtra("KEY_CONTACT");
        if (StringUtils.isNotEmpty(title)) {
            setTitle(title);
        }

        // The callback must be set before any pick so that onFilesPicked receives the result.
        fileChooser.setCallback(this);

        setupWebView();

        // The body is name=value pairs joined by '&', ending with a trailing '&'. Free-text values
        // are URL-encoded. Empty optional fields are omitted.
        StringBuilder postDataBuilder = new StringBuilder();
        if (StringUtils.isNotEmpty(nickname)) {
            postDataBuilder.append("nickname=").append(StringUtils.urlEncode(nickname)).append("&");
        }
        if (StringUtils.isNotEmpty(avatar)) {
            postDataBuilder.append("avatar=").append(StringUtils.urlEncode(avatar)).append("&");
        }
        if (StringUtils.isNotEmpty(accountId)) {
            // The account id is appended as is, without URL encoding.
            postDataBuilder.append("openid=").append(accountId).append("&");
        }

        JSONObject customInfo = new JSONObject();
        customInfo.put("pkgName", getPackageName());
        customInfo.put("channelId", channelId);
        customInfo.put("contact", contact);
        String customInfoStr = customInfo.toJSONString();

        // These fields are always sent, so the body always ends with customInfo= and a trailing
        // '&'. With only a nickname set, it reads
        // nickname=...&clientVersion=...&os=android&osVersion=Android-...&clientInfo=...&customInfo=...&.
        postDataBuilder.append("clientVersion=").append(AppUtils.getVersionName(this)).append("&")
                .append("os=android").append("&")
                .append("osVersion=").append("Android-").append(Build.VERSION.RELEASE).append("&")
                .append("clientInfo=").append(StringUtils.urlEncode(Build.BRAND + "-" + Build.MODEL)).append("&")
                .append("customInfo=").append(StringUtils.urlEncode(customInfoStr)).append("&");

        byte[] postData = StringUtils.getBytes(postDataBuilder.toString());
        webView.postUrl(url, postData);
    }

    @Override
    public void onFilesPicked(boolean renew, boolean unique, List<Uri> uriList) {
        // When renew is false, the stored callback gets null, which tells the WebView the
        // selection was cancelled.
        if (renew) {
            onFilesChosen(uriList);
        } else {
            filePathCallback.onReceiveValue(null);
        }
    }

    // 文件选择完成
    public void onFilesChosen(List<Uri> files) {
        try {
            // Converts the picked list into the array form the WebView callback expects.
            Uri[] results = files.toArray(new Uri[0]);
            filePathCallback.onReceiveValue(results);
            LOG.d("onFilesChosen callback!!!");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void setupWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportMultipleWindows(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url == null) return false;

                try {
                    if (url.startsWith("weixin://")) { //自定义scheme
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        view.getContext().startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }

                if (!url.contains("support.qq.com")) {
                    return true;
                }
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true commits the activity to answer this callback later, with files or
                // null, through onFilesPicked.
                AdFeedbackTucaoActivity.this.filePathCallback = filePathCallback;
                launchFilePicker();
                return true;
            }
        });
    }

    public final void launchFilePicker() {
        fileChooser.pick(this, 1);
    }

    /**
     * These empty overrides keep the inherited progress dialog from showing over the page.
     */
    @Override
    public void showProgressDialog(String msg) {

    }

    @Override
    public void hideProgressDialog() {

    }
}
