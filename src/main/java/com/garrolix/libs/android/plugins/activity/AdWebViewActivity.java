/*
 * Opens a web page in this screen with an optional title. Both start overloads end in open, which
 * puts the url and title into the intent as KEY_URL and KEY_TITLE.
 */
package com.garrolix.libs.android.plugins.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.garrolix.libs.android.common.activity.WebViewActivity;

/**
 * The web page screen of the plugins (terms, privacy, tutorial, feedback form): WebViewActivity
 * started under this class.
 */
public class AdWebViewActivity extends WebViewActivity {

    public static void start(Context context, String url) {
        start(context, url, null);
    }

    public static void start(Context context, String url, String title) {
        open(context, url, title);
    }

    public static void open(Context context, String url, String title) {
        Intent intent = new Intent(context, AdWebViewActivity.class);
        // Starting an activity from a context that is not an Activity, such as the application,
        // needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("KEY_URL", url);
        intent.putExtra("KEY_TITLE", title);
        context.startActivity(intent);
    }
}
