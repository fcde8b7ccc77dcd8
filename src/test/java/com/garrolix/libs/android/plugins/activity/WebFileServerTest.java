package com.garrolix.libs.android.plugins.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WebFileServerTest {

    @Test
    public void servesDownloadsAndUploadsTheFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The status address is built from this Wi-Fi IP, so it can be predicted exactly.
        shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.5"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        File root = new File(app.getFilesDir(), "share");
        root.mkdirs();
        Files.write(new File(root, "clip one.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        int port;
        // Binding to port 0 gets a free port from the system. The socket is closed right after, so
        // the server can bind that port.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }

        // as AdWebFileServerActivity.startWithPort starts it
        Intent intent = new Intent(app, AdWebFileServerActivity.class).putExtra("ROOT_PATH", root.getAbsolutePath()).putExtra("PORT", port);
        ActivityController<AdWebFileServerActivity> controller = Robolectric.buildActivity(AdWebFileServerActivity.class, intent).setup();
        // Runs the queued start work, so the status shows the address before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://192.168.1.5:" + port, controller.get().statusText.getText().toString());
        // Start again while serving (the retry button) keeps the running server
        controller.get().startButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The status stays the same, which means the running server was kept rather than
        // restarted.
        assertEquals("http://192.168.1.5:" + port, controller.get().statusText.getText().toString());

        // Requests go through loopback, while the status shows the Wi-Fi address.
        String base = "http://127.0.0.1:" + port + "/";
        // %20 is decoded to the space in the file name.
        assertEquals("hello", body(base + "clip%20one.txt"));
        // The folder listing links the file under its percent-encoded name.
        assertTrue(body(base).contains("clip%20one.txt"));

        HttpURLConnection upload = (HttpURLConnection) new URL(base).openConnection();
        upload.setDoOutput(true);
        // The boundary given here must match the one written between the parts below.
        upload.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0undary");
        String[] sent = {"up.txt", "two.txt", "three.txt"}; // the page's <input type="file" name="file" multiple>
        try (OutputStream os = upload.getOutputStream()) {
            for (String name : sent) {
                // One form-data part per file, all with the field name file; each body is text
                // naming its file, so the contents can be checked afterwards.
                os.write(("--b0undary\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\r\n"
                        + "Content-Type: text/plain\r\n\r\nsent from a browser as " + name + "\r\n").getBytes(StandardCharsets.UTF_8));
            }
            // The closing boundary ends with two dashes.
            os.write("--b0undary--\r\n".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, upload.getResponseCode());
        // The format=json query returns the listing as JSON, checked below for each uploaded name.
        String listing = body(base + "?format=json");
        for (String name : sent) {
            assertEquals("sent from a browser as " + name, new String(Files.readAllBytes(new File(root, name).toPath()), StandardCharsets.UTF_8));
            assertTrue(listing.contains("\"name\":\"" + name + "\""));
        }

        // nothing outside the shared folder
        HttpURLConnection outside = (HttpURLConnection) new URL(base + "..%2F..%2F").openConnection();
        assertEquals(403, outside.getResponseCode());

        // Running the lifecycle down to destroy stops the server and frees the port.
        controller.pause().stop().destroy();
    }

    private static String body(String url) throws Exception {
        // Asserts status 200 before reading, so a failed request fails here and not in a later
        // comparison.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
