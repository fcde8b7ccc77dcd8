/*
 * Plays a list of media Uris in order on one screen. The static starters pack a title and the Uri
 * strings into the intent. onCreate reads them, wires the VideoView's prepared, completion and
 * error listeners, and plays the first item. index records the item now loaded, and the completion
 * listener moves it forward through play. Playback is paused in onPause and stopped in onDestroy.
 */
package com.garrolix.libs.android.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.File;

import unnamed.BaseActivity;
import unnamed.LayoutIds;
import unnamed.StringRes;
import unnamed.StringUtils;
import unnamed.ViewIds;

/**
 * Plays the PLAY_URIS extra (audio or video Uris) one after another in a VideoView with the
 * platform media controls; TITLE is the screen title.
 */
public class MediaPlayerActivity extends BaseActivity {
    public ViewGroup bannerContainer = null;
    public VideoView videoView = null;

    public String[] uris = null;
    public int index = 0;

    /**
     * Wraps a single file path as a one-item list of file Uris.
     */
    public static void startWithFile(Activity context, String title, String file) {
        startWithUris(context, title, new String[]{Uri.fromFile(new File(file)).toString()});
    }

    public static void startWithUris(Activity context, String title, String[] uris) {
        Intent intent = new Intent(context, MediaPlayerActivity.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("PLAY_URIS", uris);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_media_player);
        initToolbar();

        bannerContainer = getView(ViewIds.banner_container);
        videoView = getView(ViewIds.video_view);

        String title = getIntent().getStringExtra("TITLE");
        if (StringUtils.isNotEmpty(title)) {
            setTitle(title);
        }
        // A missing or empty list closes the screen before any listener is set, so play is never
        // reached with no items.
        uris = getIntent().getStringArrayExtra("PLAY_URIS");
        if (uris == null || uris.length == 0) {
            toastError(StringRes.invalid_parameter);
            finish();
            return;
        }

        videoView.setMediaController(new MediaController(this));
        // Each Uri starts playing as soon as it is prepared, with no tap needed.
        videoView.setOnPreparedListener(mp -> videoView.start());
        // Each item plays once; the screen stays on the last one.
        videoView.setOnCompletionListener(mp -> {
            if (index + 1 < uris.length) {
                play(index + 1);
            }
        });
        videoView.setOnErrorListener((mp, what, extra) -> {
            toastError(StringRes.file_open_failed);
            // Returning true marks the error as handled. The VideoView then shows no dialog of its
            // own and does not call the completion listener, so the list stops at the failing
            // item.
            return true;
        });
        play(0);
    }

    public void play(int i) {
        // index is set before loading so that the completion listener knows which item comes next.
        index = i;
        videoView.setVideoURI(Uri.parse(uris[i]));
    }

    @Override
    public void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        videoView.stopPlayback();
    }
}
