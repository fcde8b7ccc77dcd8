package com.garrolix.vcompress.activity;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrolix.vcompress.android.R;
import com.garrolix.vcompress.callback.FtpServerListener;
import com.garrolix.vcompress.service.FtpServerController;
import com.garrolix.vcompress.service.impl.FtpServerImpl;

import unnamed.Analytics;
import unnamed.AppBaseActivity;
import unnamed.StringUtils;

import java.util.List;

public class CFtpServerActivity extends AppBaseActivity implements FtpServerListener
{
	/**
	 * Banner container; it is also the View used to post and cancel showAdsTask.
	 */
	private ViewGroup bannerAdLayout;

	private ImageView iconView = null;
	private TextView urlText = null;
	private TextView tipsText = null;
	private Button retryButton = null;
	private Button stopButton = null;
	private ViewGroup areaAdLayout = null;
	private FtpServerController ftpServer = null;
	private WifiManager wifiManager = null;
	/**
	 * A single instance, so the removeCallbacks calls in onResume and onDestroy cancel the same
	 * pending post.
	 */
	private final Runnable showAdsTask = () -> showAds();

	private boolean isWifiDisabled()
	{
		// A missing WifiManager counts as Wi-Fi being off, so callers never dereference a null
		// manager.
		return wifiManager == null || (!wifiManager.isWifiEnabled());
	}

	private void onStopClick(View v)
	{
		finish();
	}

	private void refreshRunningState(int port)
	{
		if (StringUtils.isEmpty(getServerIp()))
		{
			toastError(R.string.qxljdwfwl);
			urlText.setTextColor(getResources().getColor(R.color.lib_common_danger));
			urlText.setText(R.string.qxljdwfwl);
			tipsText.setVisibility(View.GONE);
			retryButton.setVisibility(View.VISIBLE);
			stopButton.setVisibility(View.GONE);
			iconView.setColorFilter(getResources().getColor(R.color.lib_common_info));
		}
		else
		{
			urlText.setTextColor(getResources().getColor(R.color.lib_common_success));
			urlText.setText("ftp://" + getServerIp() + ":" + port);
			tipsText.setVisibility(View.VISIBLE);
			retryButton.setVisibility(View.GONE);
			stopButton.setVisibility(View.VISIBLE);
			iconView.setColorFilter(getResources().getColor(R.color.lib_common_success));
		}
	}

	private void showServerError()
	{
		int msgId;
		// The message depends on the cause: Wi-Fi off gives qxljdwfwl, anything else gives
		// qdftpfwqsb. The rest of the error layout is the same in both cases.
		if (isWifiDisabled())
		{
			msgId = R.string.qxljdwfwl;
			urlText.setText(msgId);
		}
		else
		{
			msgId = R.string.qdftpfwqsb;
			urlText.setText(msgId);
		}
		toastError(msgId);
		urlText.setTextColor(getResources().getColor(R.color.lib_common_danger));
		tipsText.setVisibility(View.GONE);
		retryButton.setVisibility(View.VISIBLE);
		stopButton.setVisibility(View.GONE);
		iconView.setColorFilter(getResources().getColor(R.color.lib_common_info));
	}

    private void showAds()
    {
        showBanner(bannerAdLayout);
        showAreaAd(areaAdLayout);
    }

	/**
	 * Also used as the retry handler. The server starts only when hasFeatureAuth("ftp_vip")
	 * passes; otherwise it shows cgnzszdhykf, hides tips and stop, and leaves retry's visibility
	 * as it was.
	 */
	private void startServer(View v)
	{
		if (hasFeatureAuth("ftp_vip"))
		{
			ftpServer.start();
		}
		else
		{
			toastInfo(R.string.cgnzszdhykf);
			urlText.setText(R.string.cgnzszdhykf);
			tipsText.setVisibility(View.GONE);
			stopButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		// Keeps the display on while this screen is in front.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_ftp_server);
		initToolbar();setTitle(R.string.jywgx);

		bannerAdLayout = (ViewGroup) getView(R.id.ll_ad);

		iconView = (ImageView) getView(R.id.iv_icon);

		urlText = (TextView) getView(R.id.tv_url);
		tipsText = (TextView) getView(R.id.tv_tips);
		retryButton = (Button) getView(R.id.btn_retry);
		stopButton = (Button) getView(R.id.btn_stop);
		areaAdLayout = (ViewGroup) getView(R.id.ll_area_ad);

		stopButton.setOnClickListener((view) -> onStopClick(view));
		retryButton.setOnClickListener((view) -> startServer(view));

		// Because this activity is the listener, port and failure events arrive in onPortChanged
		// and onServerFailed below.
		ftpServer = new FtpServerImpl(getApp(), this);
		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		Analytics.getInstance().trackEvent(this,"point_236");

		// startServer ignores its View argument, so any view can be passed here.
		startServer(retryButton);
	}

	@Override
	public void onResume()
	{
		super.onResume();
        // Any pending post is cancelled before a new one is queued, so repeated resumes still show
        // ads only once, 2000 ms after the latest resume.
        bannerAdLayout.removeCallbacks(showAdsTask);
        bannerAdLayout.postDelayed(showAdsTask,2000);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Removes a pending ad post so it cannot run after destruction, then stops the server.
		bannerAdLayout.removeCallbacks(showAdsTask);
		ftpServer.stop();
	}

	@Override
	public void onStatusChanged(Status status)
	{
	}

	@Override
	public void onServerFailed()
	{
		// The error layout changes views, so the update goes through runOnSafeUiThread.
		runOnSafeUiThread(()->showServerError());
	}

	@Override
	public void onAddressesChanged(List<String> addresses)
	{
	}

	@Override
	public void onFormatsChanged(List<String> formats)
	{
	}

	@Override
	public void onPortChanged(int port)
	{
		runOnSafeUiThread(()->refreshRunningState(port));
	}

	/**
	 * 获取可用的ip地址
	 */
	public String getServerIp()
	{		
		// Returns null when Wi-Fi is off, connection info is missing, the address is 0, or the
		// dotted form starts with "0"; refreshRunningState treats empty as no network.
		if (isWifiDisabled())
		{
			return null;
		}
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if(wifiInfo == null)
		{
			return null;
		}
		int ipInt = wifiInfo.getIpAddress();
		if (ipInt == 0)
		{
			return null;
		}
		String addr = intToIp(ipInt);
		if (addr.startsWith("0"))
		{
			return null;
		}
		return addr;
	}

	private static String intToIp(int i)
	{
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
				+ (i >> 24 & 0xFF);
	}
}
