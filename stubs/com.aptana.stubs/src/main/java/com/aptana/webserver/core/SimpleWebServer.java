// Stand-in for the base IDE's simple web server: serves the files under its document root over HTTP on
// 127.0.0.1, on a port the system chooses when it starts.
package com.aptana.webserver.core;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class SimpleWebServer implements IServer
{
	private final String name;
	private URI documentRoot;
	private HttpServer http;

	public SimpleWebServer(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public synchronized void setDocumentRoot(URI documentRoot)
	{
		this.documentRoot = documentRoot;
	}

	public synchronized State getState()
	{
		return http == null ? State.STOPPED : State.STARTED;
	}

	public synchronized IStatus start(String mode, IProgressMonitor monitor)
	{
		try
		{
			http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			http.createContext("/", this::serve); //$NON-NLS-1$
			http.start();
			return Status.OK_STATUS;
		}
		catch (IOException e)
		{
			http = null;
			return new Status(IStatus.ERROR, "com.aptana.webserver.core", e.getMessage(), e); //$NON-NLS-1$
		}
	}

	public synchronized URI resolve(IFileStore file)
	{
		URI path = documentRoot == null || http == null ? null : documentRoot.relativize(file.toURI());
		if (path == null || path.isAbsolute())
		{
			return null;
		}
		return URI.create("http://127.0.0.1:" + http.getAddress().getPort() + "/").resolve(path); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private void serve(HttpExchange exchange) throws IOException
	{
		URI root;
		synchronized (this)
		{
			root = documentRoot;
		}
		File base = root == null ? null : new File(root).getCanonicalFile();
		File file = base == null ? null : new File(base, exchange.getRequestURI().getPath()).getCanonicalFile();
		if (file == null || !file.isFile() || !file.toPath().startsWith(base.toPath()))
		{
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		String type = Files.probeContentType(file.toPath());
		exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type); //$NON-NLS-1$ //$NON-NLS-2$
		exchange.sendResponseHeaders(200, file.length());
		try (OutputStream out = exchange.getResponseBody())
		{
			Files.copy(file.toPath(), out);
		}
	}
}
