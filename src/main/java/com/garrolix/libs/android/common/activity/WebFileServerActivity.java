/*
 * Runs a file server over a directory named in the starting intent and shows the Wi-Fi address
 * that other devices can use to reach it. launch packs the root path and port as extras, and
 * onCreate reads them, builds the server with this activity as its listener and starts it at once.
 * The server answers through onServerStarted or onServerFailed, and both update the status views
 * inside runOnSafeUiThread. The start button retries with the same root and port. The stop button
 * only finishes the activity, and onDestroy is what stops the server.
 */
package com.garrolix.libs.android.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import unnamed.StringRes;
import unnamed.HttpFileServer;
import unnamed.FileServer;
import unnamed.FileServerListener;
import unnamed.BaseActivity;
import unnamed.UiResources;
import unnamed.LayoutIds;
import unnamed.ViewIds;
import unnamed.StringUtils;

public class WebFileServerActivity extends BaseActivity implements FileServerListener {
    public ViewGroup panel = null;
    public ImageView statusIcon = null;
    public TextView statusText = null;
    public TextView addressText = null;
    public Button startButton = null;
    public Button stopButton = null;

    public ViewGroup contentLayout;

    public FileServer server = null;

    public WifiManager wifiManager = null;

    public String rootPath = null;
    /**
     * Default port, used when the intent has no "PORT" extra.
     */
    public int port = 8888;

    public static void launch(Activity activity, String rootPath, int port, int reqCode) {
        Intent intent = new Intent(activity, WebFileServerActivity.class);
        intent.putExtra("ROOT_PATH", rootPath);
        intent.putExtra("PORT", port);
        // A reqCode of zero or below starts the activity without waiting for a result; the only
        // result this activity sets itself is RESULT_CANCELED when the root path is empty.
        if (reqCode > 0) {
            activity.startActivityForResult(intent, reqCode);
        } else {
            activity.startActivity(intent);
        }
    }

    // Converts the little-endian int address reported by WifiInfo to dotted IPv4 form
    public static String ipToString(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "."
                + (ip >> 24 & 0xFF);
    }

    public final boolean isWifiDisabled() {
        // Also true when no WifiManager was obtained, so callers never need their own null check.
        return wifiManager == null || !wifiManager.isWifiEnabled();
    }

    /**
     * Returns null when Wi-Fi is off, when there is no connection info, or when the address is 0
     * or its first octet is 0; otherwise it returns the dotted address.
     */
    public String getLocalIp() {
        if (isWifiDisabled()) {
            return null;
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return null;
        }
        int ipAddress = wifiInfo.getIpAddress();
        if (ipAddress == 0) {
            return null;
        }
        String ip = ipToString(ipAddress);
        // Octets print in decimal with no leading zeros, so only a first octet of 0 makes the
        // string start with "0".
        if (ip.startsWith("0")) {
            return null;
        }
        return ip;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the display on for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_web_file_server);
        initToolbar();
        setTitle(StringRes.web_file_server);

        contentLayout = getView(ViewIds.content_layout);

        statusIcon = getView(ViewIds.iv_status);
        statusText = getView(ViewIds.tv_status);
        addressText = getView(ViewIds.tv_address_tip);
        startButton = getView(ViewIds.btn_start);
        stopButton = getView(ViewIds.btn_stop);
        panel = getView(ViewIds.panel);

        // Finishing is enough, because onDestroy stops the server.
        stopButton.setOnClickListener(v -> finish());
        // Retries with the current rootPath and port after a failure or a missing Wi-Fi address.
        startButton.setOnClickListener(v -> startServer(v));

        server = new HttpFileServer(getApp(), this);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        rootPath = getIntent().getStringExtra("ROOT_PATH");
        // Passes the field's current value as the default, so the port stays 8888 when the extra
        // is absent.
        port = getIntent().getIntExtra("PORT", port);

        // With no root path the activity cancels and finishes before starting anything; the server
        // object already exists, and onDestroy still calls stop on it.
        if (StringUtils.isEmpty(rootPath)) {
            toastError(StringRes.invalid_parameter);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The button is passed only to fill the View parameter, which startServer ignores.
        startServer(startButton);
    }

    public final void startServer(View v) {
        server.start(new File(rootPath), port);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the server after the base class has torn the activity down.
        server.stop();
    }

    @Override
    public void onServerStarted(int port) {
        runOnSafeUiThread(() -> {
            // A successful start without a usable local IP is shown like a failure, with the start
            // button shown again so the user can retry.
            if (StringUtils.isEmpty(getLocalIp())) {
                toastError(StringRes.wifi_unavailable);

                statusText.setTextColor(getResources().getColor(UiResources.error_text));
                statusText.setText(StringRes.wifi_unavailable);
                addressText.setVisibility(View.GONE);
                startButton.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.GONE);

                statusIcon.setColorFilter(getResources().getColor(UiResources.icon_inactive));
            } else {
                statusText.setTextColor(getResources().getColor(UiResources.status_active));
                statusText.setText("http://" + getLocalIp() + ":" + port);
                addressText.setVisibility(View.VISIBLE);
                startButton.setVisibility(View.GONE);
                stopButton.setVisibility(View.VISIBLE);

                statusIcon.setColorFilter(getResources().getColor(UiResources.status_active));
            }
        });
    }

    @Override
    public void onServerFailed() {
        runOnSafeUiThread(() -> {
            // Separates Wi-Fi being off from any other start failure, so each case shows its own
            // message in both the status line and the toast.
            if (isWifiDisabled()) {
                statusText.setText(StringRes.wifi_unavailable);
                toastError(StringRes.wifi_unavailable);
            } else {
                statusText.setText(StringRes.server_start_failed);
                toastError(StringRes.server_start_failed);
            }

            statusText.setTextColor(getResources().getColor(UiResources.error_text));
            addressText.setVisibility(View.GONE);
            startButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);

            statusIcon.setColorFilter(getResources().getColor(UiResources.icon_inactive));
        });
    }
}
