/*
 * Robolectric tests for three viewer screens: images, media playback and text. Each screen is
 * started with the intent its own launcher would build. Media files are made by an ffmpeg helper.
 * Playback is driven by firing the ShadowVideoView listeners by hand. The text test waits for the
 * content view to fill, because the file is read asynchronously.
 */
package com.garrolix.libs.android.plugins.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.garrolix.libs.android.common.activity.ImageViewerActivity;
import com.garrolix.vcompress.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import unnamed.StringIds;
import unnamed.TextReaderLauncher;
import unnamed.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class ViewersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Writes the output under the files dir, creating parent folders first.
     */
    private File ffmpeg(String name, String... args) throws Exception {
        File file = new File(app.getFilesDir(), name);
        file.getParentFile().mkdirs();
        // Four fixed words, then the args, then the output path: six args give 11 slots, with the
        // args copied into 4 to 9 and the path at 10.
        String[] cmd = new String[args.length + 5];
        cmd[0] = "ffmpeg"; cmd[1] = "-y"; cmd[2] = "-v"; cmd[3] = "error";
        System.arraycopy(args, 0, cmd, 4, args.length);
        cmd[cmd.length - 1] = file.getAbsolutePath();
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // A non-zero exit code fails the test and names the file that could not be made.
        if (p.waitFor() != 0) throw new AssertionError("ffmpeg could not make " + name);
        return file;
    }

    @Test
    public void imageOpensFromTheLibraryUri() throws Exception {
        File png = ffmpeg("pic.png", "-f", "lavfi", "-i", "testsrc=size=64x48", "-frames:v", "1");
        // as FileLibraryActivity.openImageViewer opens it
        Uri uri = FileProvider.getUriForFile(app, app.getString(StringIds.FILE_PROVIDER_AUTHORITIES), png);
        // The content URI comes from the app's FileProvider authority string, the same kind of URI
        // the library hands to the viewer.
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class,
                new Intent(app, ImageViewerActivity.class).setData(uri)).setup().get();
        BitmapDrawable shown = (BitmapDrawable) viewer.imageView.getDrawable();
        // The drawable keeps the source's 64x48 size, so the image reached the viewer unscaled.
        assertEquals(64, shown.getBitmap().getWidth());
        assertEquals(48, shown.getBitmap().getHeight());
    }

    @Test
    public void playerPlaysTheUrisInTurn() throws Exception {
        // A one-second 160x120 video at 10 fps; yuv420p keeps the pixel format widely playable.
        File first = ffmpeg("a.mp4", "-f", "lavfi", "-i", "testsrc=duration=1:size=160x120:rate=10", "-pix_fmt", "yuv420p");
        // An audio-only file, so the list mixes a video and a sound.
        File second = ffmpeg("b.m4a", "-f", "lavfi", "-i", "sine=duration=1");
        // as AdMediaPlayerActivity.startWithUris starts it
        Intent intent = new Intent(app, AdMediaPlayerActivity.class).putExtra("TITLE", "clips")
                .putExtra("PLAY_URIS", new String[]{Uri.fromFile(first).toString(), Uri.fromFile(second).toString()});
        AdMediaPlayerActivity player = Robolectric.buildActivity(AdMediaPlayerActivity.class, intent).setup().get();
        ShadowVideoView video = shadowOf(player.videoView);
        // The first URI in PLAY_URIS is loaded first.
        assertEquals(Uri.fromFile(first).toString(), video.getVideoURIString());
        // Firing the prepared listener by hand stands in for the media being ready, and the player
        // answers by starting playback.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // Completion of the first clip moves the player to the next URI in the array.
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(Uri.fromFile(second).toString(), video.getVideoURIString());
    }

    @Test
    public void textReaderShowsTheFile() throws Exception {
        File txt = new File(app.getFilesDir(), "lyrics.lrc");
        // LRC-style lines with time tags, written as UTF-8.
        Files.write(txt.toPath(), "[00:01]first line\n[00:02]second line".getBytes(StandardCharsets.UTF_8));
        // as TextReaderLauncher.open starts it
        Intent intent = new Intent(app, AdTxtReaderActivity.class).putExtra(TextReaderLauncher.EXTRA_PATH, txt.getAbsolutePath())
                .putExtra(TextReaderLauncher.EXTRA_NAME, txt.getName());
        AdTxtReaderActivity reader = Robolectric.buildActivity(AdTxtReaderActivity.class, intent).setup().get();
        TextView content = reader.findViewById(ViewIds.tv_content);
        // The file is read off the main thread, so the test waits until the view has text.
        AppDriver.waitUntil(() -> content.getText().length() > 0, 5000);
        // The text is shown as stored, with the time tags kept and no lines changed.
        assertEquals("[00:01]first line\n[00:02]second line", content.getText().toString());
    }
}
