package com.garrolix.vcompress.service;

/**
 * Starts and stops the app's FTP server; results go to its listener.
 */
public interface FtpServerController
{
	void start();

	void stop();
}
