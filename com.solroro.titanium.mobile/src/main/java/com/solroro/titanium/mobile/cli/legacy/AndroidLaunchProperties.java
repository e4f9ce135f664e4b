/*
 * Holds the values of one Android launch. Everything is fixed at construction except the listen
 * socket and the debug target, which have setters so they can be set or replaced later.
 */
package com.solroro.titanium.mobile.cli.legacy;

import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;

import com.aptana.js.debug.core.internal.model.JSDebugProcess;
import com.aptana.js.debug.core.internal.model.JSDebugTarget;

/**
 * What an Android launch hands to the wait for the app's installation and the debugger connection.
 */
public class AndroidLaunchProperties
{
	private final IProcess appInstallProcess;
	private final JSDebugProcess debugProcess;
	private final ILaunch launch;
	private final IProject project;
	private final InetSocketAddress debugPortAddress;
	/**
	 * Not final, because setListenSocket can replace it after construction.
	 */
	private ServerSocket listenSocket;
	private final Process osProcess;
	private final boolean v8;
	/**
	 * The launch mode string, read only by isDebugMode and isProfileMode. A value that matches
	 * neither constant makes both return false, and so does null.
	 */
	private final String mode;
	private final boolean notifyAfterInstallation;
	private final IProgressMonitor monitor;
	/**
	 * Not a constructor argument, so it stays null until setDebugTarget is called.
	 */
	private JSDebugTarget debugTarget;

	public AndroidLaunchProperties(IProcess appInstallProcess, JSDebugProcess debugProcess, ILaunch launch,
			IProject project, InetSocketAddress debugPortAddress, ServerSocket listenSocket, Process osProcess,
			boolean v8, String mode, boolean notifyAfterInstallation, IProgressMonitor monitor)
	{
		this.appInstallProcess = appInstallProcess;
		this.debugProcess = debugProcess;
		this.launch = launch;
		this.project = project;
		this.debugPortAddress = debugPortAddress;
		this.listenSocket = listenSocket;
		this.osProcess = osProcess;
		this.v8 = v8;
		this.mode = mode;
		this.notifyAfterInstallation = notifyAfterInstallation;
		this.monitor = monitor;
	}

	public IProgressMonitor getMonitor()
	{
		return monitor;
	}

	public boolean isDebugMode()
	{
		// equals is called on the constant rather than on mode, so a null mode gives false instead
		// of a NullPointerException.
		return ILaunchManager.DEBUG_MODE.equals(mode);
	}

	public boolean isProfileMode()
	{
		return ILaunchManager.PROFILE_MODE.equals(mode);
	}

	public boolean isV8()
	{
		return v8;
	}

	public ServerSocket getListenSocket()
	{
		return listenSocket;
	}

	/**
	 * Whoever calls this afterwards gets the new socket from getListenSocket.
	 */
	public void setListenSocket(ServerSocket listenSocket)
	{
		this.listenSocket = listenSocket;
	}

	public IProcess getAppInstallProcess()
	{
		return appInstallProcess;
	}

	public ILaunch getLaunch()
	{
		return launch;
	}

	public boolean isNotifyAfterInstallation()
	{
		return notifyAfterInstallation;
	}

	/**
	 * Returns null until setDebugTarget has stored a target.
	 */
	public JSDebugTarget getDebugTarget()
	{
		return debugTarget;
	}

	public void setDebugTarget(JSDebugTarget debugTarget)
	{
		this.debugTarget = debugTarget;
	}

	public IProject getProject()
	{
		return project;
	}

	public InetSocketAddress getDebugPortAddress()
	{
		return debugPortAddress;
	}

	public JSDebugProcess getDebugProcess()
	{
		return debugProcess;
	}

	/**
	 * The raw operating-system process passed in. It is held apart from the IProcess and
	 * JSDebugProcess values.
	 */
	public Process getOsProcess()
	{
		return osProcess;
	}
}
