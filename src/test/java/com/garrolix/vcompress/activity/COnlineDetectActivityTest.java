/*
 * Serves the test video from a local JDK HTTP server and opens the online detect screen on its URL
 * after buying VIP. The test follows the screen to the extract screen, downloads the video, and
 * checks that the record of kind 14 matches the served file byte for byte.
 */
package com.garrolix.vcompress.activity;

import static org.junit.Assert.assertArrayEquals;

import android.content.Intent;

import com.garrolix.vcompress.AppDriver;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.RecordItem;

@RunWith(RobolectricTestRunner.class)
public class COnlineDetectActivityTest {

    @Test
    public void downloadsTheDetectedVideoIntoTheRecords() throws Exception {
        byte[] video = Files.readAllBytes(Tools.video().toPath());
        // Port 0 lets the system pick a free port, which is read back through getAddress when the
        // URL is built.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/media/clip.mp4", ex -> {
            ex.getResponseHeaders().set("Content-Type", "video/mp4");
            // A HEAD request gets headers only, since -1 tells sendResponseHeaders there is no
            // body; a GET announces the exact body length.
            boolean head = "HEAD".equals(ex.getRequestMethod());
            ex.sendResponseHeaders(200, head ? -1 : video.length);
            try (OutputStream out = ex.getResponseBody()) {
                if (!head) out.write(video);
            }
        });
        http.start();
        try {
            Tools.startApp();
            // Live recording is a VIP feature.
            Tools.buyVip();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), COnlineDetectActivity.class);
            intent.putExtra("KVUL", "http://127.0.0.1:" + http.getAddress().getPort() + "/media/clip.mp4");
            COnlineDetectActivity screen = Robolectric.buildActivity(COnlineDetectActivity.class, intent).setup().get();
            // The info text changing to the file name shows that the URL has been probed.
            AppDriver.waitUntil(() -> "clip.mp4".contentEquals(screen.infoView.getText()), 20000);

            CVideoExtractActivity extract = AppDriver.startNext(CVideoExtractActivity.class, 60000);
            AppDriver.waitUntil(() -> extract.adapter.getCount() > 0, 10000);
            extract.actionButton.performClick();

            RecordItem record = Tools.awaitRecords(14, 1).get(0);
            assertArrayEquals(video, Files.readAllBytes(record.getFile().toPath()));
        } finally {
            // The server is stopped even when the test fails, so its port and thread do not
            // outlive the test.
            http.stop(0);
        }
    }
}
