package com.solroro.titanium.mobile.launching;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.aptana.core.logging.IdeLog;
import com.solroro.titanium.mobile.MobilePlugin;

/**
 * Finds the debug proxy of a Titanium app on a device in the local network. A discovery request
 * {@code "discover <mode> <device>"} is broadcast over UDP (to the address of the system property
 * {@code titanium.debuggerDiscoveryAddress}, by default the local network's broadcast); each app answers
 * {@code "<app name> <port>"}. {@link #sendConnect(String, int)} then asks the app to connect back
 * to this machine on the debugger port.
 */
public class TitaniumDebuggerDiscovery
{
	private static final int DISCOVERY_PORT = 8600;
	private static final int REPLY_TIMEOUT = 500;

	private final String deviceName;
	private final String mode;
	private final Map<String, InetSocketAddress> apps = new HashMap<String, InetSocketAddress>();
	private DatagramSocket socket;

	public TitaniumDebuggerDiscovery(String deviceName, String mode)
	{
		this.deviceName = deviceName;
		this.mode = mode;
	}

	/** Broadcasts one request and returns the apps that answered within half a second. */
	public synchronized Map<String, InetSocketAddress> discoverSync()
	{
		try
		{
			if (socket == null)
			{
				socket = new DatagramSocket();
				socket.setBroadcast(true);
				socket.setSoTimeout(REPLY_TIMEOUT);
			}
			byte[] request = ("discover " + mode + ' ' + deviceName).getBytes(StandardCharsets.UTF_8); //$NON-NLS-1$
			socket.send(new DatagramPacket(request, request.length, InetAddress.getByName(System.getProperty(
					"titanium.debuggerDiscoveryAddress", "255.255.255.255")), //$NON-NLS-1$ //$NON-NLS-2$
					DISCOVERY_PORT));
			byte[] buffer = new byte[512];
			while (true)
			{
				DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
				socket.receive(reply);
				String[] fields = new String(reply.getData(), 0, reply.getLength(), StandardCharsets.UTF_8).trim()
						.split(" "); //$NON-NLS-1$
				if (fields.length == 2)
				{
					apps.put(fields[0], new InetSocketAddress(reply.getAddress(), Integer.parseInt(fields[1])));
				}
			}
		}
		catch (SocketTimeoutException e)
		{
			// no more replies
		}
		catch (IOException | NumberFormatException e)
		{
			IdeLog.logError(MobilePlugin.getDefault(), e);
		}
		return new HashMap<String, InetSocketAddress>(apps);
	}

	public synchronized void stop()
	{
		if (socket != null)
		{
			socket.close();
			socket = null;
		}
	}

	/** Asks the discovered app to connect its debugger client back to this machine on the port. */
	public void sendConnect(String app, int port)
	{
		InetSocketAddress address = apps.get(app);
		if (address == null)
		{
			return;
		}
		try (Socket s = new Socket(address.getAddress(), address.getPort()))
		{
			OutputStream out = s.getOutputStream();
			out.write(("connect " + port + '\n').getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
			out.flush();
		}
		catch (IOException e)
		{
			IdeLog.logError(MobilePlugin.getDefault(), e);
		}
	}
}
