/*
 * Stand-in for the media engine's player screen com.garrolix.media.activity.XgmPlayerActivity (the
 * maker's native library, not available). A player is a renderer, so this plain activity only shows
 * the title and path of the file it was asked to play.
 */
package com.garrolix.media.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class XgmPlayerActivity extends Activity {

    public static final String EXTRA_PATH = "path";
    public static final String EXTRA_TITLE = "title";

    public static void play(Context context, String path, String title) {
        Intent intent = new Intent(context, XgmPlayerActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        intent.putExtra(EXTRA_TITLE, title);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The form the file library looks up by reflection. */
    public static void startPlayFileNoUiThread(Context context, String path, String title) {
        play(context, path, title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        setTitle(title);
        TextView text = new TextView(this);
        text.setText(title + "\n" + getIntent().getStringExtra(EXTRA_PATH));
        setContentView(text);
    }
}
