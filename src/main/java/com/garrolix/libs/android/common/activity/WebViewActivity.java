/*
 * Shows one URL in a WebView, with an optional title given by the caller. open can be called from
 * any Context and puts the URL and title into the intent; onCreate reads them, configures the
 * WebView and loads the page, or finishes if the URL is empty. While pages load, the WebViewClient
 * keeps http and https links in this view and hands other schemes to other apps, and the
 * WebChromeClient drives the progress bar. Back first steps through the WebView's history before
 * leaving.
 */
package com.garrolix.libs.android.common.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import unnamed.Logger;
import unnamed.StringRes;
import unnamed.BaseActivity;
import unnamed.LayoutIds;
import unnamed.ViewIds;
import unnamed.StringUtils;

public class WebViewActivity extends BaseActivity {
    public static final Logger LOG = Logger.getLogger(WebViewActivity.class);
    public String title = null;
    public ProgressBar progressBar = null;
    public WebView webView = null;

    public ViewGroup container = null;

    public static void open(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        if (!(context instanceof Activity)) {
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-Activity context such as a service or the application.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("KEY_URL", url);
        intent.putExtra("KEY_TITLE", title);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressedCompaitble() {
        // Walks back through visited pages first, and closes the activity only when the history is
        // empty.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressedCompaitble();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());
        initToolbar();

        container = getView(ViewIds.content_layout);
        progressBar = getView(ViewIds.progress_bar);
        webView = getView(ViewIds.web_view);

        String url = getIntent().getStringExtra("KEY_URL");
        title = getIntent().getStringExtra("KEY_TITLE");
        // The title is kept in a field because an empty one makes onPageFinished use each loaded
        // page's title instead.
        if (StringUtils.isNotEmpty(title)) {
            setTitle(title);
        }

        // The clients must be attached before loadUrl so the first page's progress and link
        // handling go through them.
        initWebView();

        if (StringUtils.isNotEmpty(url)) {
            webView.loadUrl(url);
        } else {
            // An empty URL shows a toast and finishes; the progress bar below is still made
            // visible.
            toast(StringRes.invalid_parameter);
            finish();
        }
        // Shown here and hidden by onProgressChanged once loading reaches 100.
        progressBar.setVisibility(View.VISIBLE);
    }

    private void initWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportMultipleWindows(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every finished page, so without a caller title the toolbar follows
                // navigation.
                if (StringUtils.isEmpty(title)) {
                    setTitle(view.getTitle());
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Web URLs are left to this same WebView; other schemes are handed to another
                // app. A null URL falls back to default handling.
                if (url == null) {
                    return false;
                }
                Uri uri = Uri.parse(url);
                // A string with no scheme, such as "page", gives a null scheme; both checks then
                // fail, so it is passed to ACTION_VIEW like "tel:" would be.
                if ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())) {
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    // No app can open this URL; stay on the current page.
                }
                // Returning true stops the WebView from loading the URL itself, even when no app
                // accepted it.
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                // For example, 40 shows the bar at 40 and 100 hides it.
                progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * Subclasses may return another layout, but it must still hold the content_layout,
     * progress_bar and web_view ids that onCreate looks up.
     */
    public int getLayoutId() {
        return LayoutIds.activity_web_view;
    }
}
