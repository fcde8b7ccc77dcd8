package com.garrolix.vcompress.callback;

import java.util.List;

/**
 * Told by an FTP server controller what it is doing. Callers may be called from any thread.
 */
public interface FtpServerListener
{
	enum Status
	{
		RUNNING, STOPPED
	}

	void onStatusChanged(Status status);

	void onServerFailed();

	/** The device's IPv4 addresses the server can be reached at. */
	void onAddressesChanged(List<String> addresses);

	void onFormatsChanged(List<String> formats);

	void onPortChanged(int port);
}
