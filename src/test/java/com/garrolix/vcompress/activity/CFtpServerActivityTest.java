/*
 * Starts the FTP server screen with a Wi-Fi address set through the Robolectric shadow and reads
 * the ftp URL it shows. An Apache Commons FTP client on the loopback address then logs in
 * anonymously, lists the app's root folder and downloads a file written there beforehand. The port
 * is taken from the shown URL, so the test never chooses one itself.
 */
package com.garrolix.vcompress.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import com.garrolix.vcompress.CApp;
import com.garrolix.vcompress.android.R;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppFileUtils;

@RunWith(RobolectricTestRunner.class)
public class CFtpServerActivityTest {

    @Test
    public void ftpClientLogsInListsAndDownloads() throws Exception {
        CApp app = Tools.startApp();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.5"));
        // The screen builds its URL from the Wi-Fi connection info, so the shadowed address must
        // be set before the screen is created.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        File root = new File(AppFileUtils.getRootDir(app));
        Files.write(new File(root, "shared.txt").toPath(), "over ftp".getBytes(StandardCharsets.UTF_8));

        ActivityController<CFtpServerActivity> controller = Robolectric.buildActivity(CFtpServerActivity.class).setup();
        // Idling the main looper runs the posted work that fills in the URL text.
        shadowOf(Looper.getMainLooper()).idle();
        String url = ((TextView) controller.get().findViewById(R.id.tv_url)).getText().toString();
        assertTrue(url, url.startsWith("ftp://192.168.1.5:"));
        // The port is whatever follows the last colon, so for a URL ending in ":2121" this parses
        // 2121.
        int port = Integer.parseInt(url.substring(url.lastIndexOf(':') + 1));

        FTPClient client = new FTPClient();
        // The client connects on loopback, since the shown address exists only in the shadowed
        // Wi-Fi info.
        client.connect("127.0.0.1", port);
        assertTrue(client.login("anonymous", "guest@example.org"));
        // In passive mode the client opens the data connections, so the server never has to
        // connect back to the client.
        client.enterLocalPassiveMode();
        // Binary transfer keeps the bytes unchanged, so the downloaded text compares exactly.
        client.setFileType(FTP.BINARY_FILE_TYPE);
        List<String> names = new ArrayList<>();
        for (FTPFile f : client.listFiles()) names.add(f.getName());
        assertTrue(names.toString(), names.contains("shared.txt"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(client.retrieveFile("shared.txt", out));
        assertEquals("over ftp", out.toString("UTF-8"));
        client.logout();
        client.disconnect();

        // The screen is taken through pause, stop and destroy so that its lifecycle ends within
        // this test.
        controller.pause().stop().destroy();
    }
}
