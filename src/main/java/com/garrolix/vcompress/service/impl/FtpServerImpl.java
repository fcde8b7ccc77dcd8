/*
 * Serves the app's root folder over FTP to one user named anonymous, who may write and hold up to
 * 10 concurrent logins. start and stop are synchronized, so the server and port fields change
 * under one lock. start builds a fresh server for each candidate port, keeps the first that
 * starts, then reports RUNNING, the IPv4 addresses and the port. If every port fails, only
 * onServerFailed is called; stop halts the server and reports STOPPED.
 */
package com.garrolix.vcompress.service.impl;

import android.content.Context;

import com.garrolix.vcompress.callback.FtpServerListener;
import com.garrolix.vcompress.service.FtpServerController;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.AppFileUtils;
import unnamed.Logger;

/**
 * The LAN sharing FTP server (Apache FtpServer): anonymous users read and write the app's save
 * folder. It listens on the first free port from FIRST_PORT and reports the port and the device's
 * IPv4 addresses to its listener.
 */
public class FtpServerImpl implements FtpServerController
{
	public static final Logger LOG = Logger.getLogger(FtpServerImpl.class);
	public static final int FIRST_PORT = 2121;
	/**
	 * With FIRST_PORT 2121 and 10 tries, ports 2121 through 2130 are attempted, since the loop
	 * bound is exclusive.
	 */
	public static final int PORT_TRIES = 10;

	private final Context context;
	private final FtpServerListener listener;
	/**
	 * Null until a start succeeds and again after stop; port keeps its last value after stop.
	 */
	private FtpServer server = null;
	private int port = 0;

	public FtpServerImpl(Context context, FtpServerListener listener)
	{
		this.context = context;
		this.listener = listener;
	}

	@Override
	public synchronized void start()
	{
		// A retry while running reports the running server again.
		if (server != null && !server.isStopped())
		{
			// Only the port is repeated here; status and addresses were sent when the server first
			// started.
			listener.onPortChanged(port);
			return;
		}
		File root = new File(AppFileUtils.getRootDir(context));
		for (int p = FIRST_PORT; p < FIRST_PORT + PORT_TRIES; p++)
		{
			try
			{
				FtpServer s = createServer(root, p);
				s.start();
				// The fields are set only after s.start() returns, so a port that fails leaves
				// them untouched.
				server = s;
				port = p;
				listener.onStatusChanged(FtpServerListener.Status.RUNNING);
				listener.onAddressesChanged(getAddresses());
				listener.onPortChanged(p);
				return;
			}
			catch (Exception e)
			{
				// Any exception, such as the port already being taken, moves on to the next port.
				LOG.w("cannot listen on port", p, e);
			}
		}
		listener.onServerFailed();
	}

	@Override
	public synchronized void stop()
	{
		if (server != null)
		{
			server.stop();
			server = null;
			listener.onStatusChanged(FtpServerListener.Status.STOPPED);
		}
	}

	/**
	 * A new factory for each attempt means nothing from a failed port carries over to the next
	 * one.
	 */
	private static FtpServer createServer(File root, int port) throws Exception
	{
		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listenerFactory = new ListenerFactory();
		listenerFactory.setPort(port);
		serverFactory.addListener("default", listenerFactory.createListener());

		BaseUser user = new BaseUser();
		user.setName("anonymous");
		user.setHomeDirectory(root.getAbsolutePath());
		user.setAuthorities(Arrays.<Authority>asList(new WritePermission(), new ConcurrentLoginPermission(10, 10)));
		serverFactory.getUserManager().save(user);
		return serverFactory.createServer();
	}

	/**
	 * Collects the non-loopback IPv4 addresses of all interfaces; if listing throws, the addresses
	 * gathered so far are returned, possibly none.
	 */
	public static List<String> getAddresses()
	{
		List<String> addresses = new ArrayList<>();
		try
		{
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
			{
				for (InetAddress address : Collections.list(ni.getInetAddresses()))
				{
					if (address instanceof Inet4Address && !address.isLoopbackAddress())
					{
						addresses.add(address.getHostAddress());
					}
				}
			}
		}
		catch (Exception e)
		{
			LOG.w("cannot list addresses", e);
		}
		return addresses;
	}
}
