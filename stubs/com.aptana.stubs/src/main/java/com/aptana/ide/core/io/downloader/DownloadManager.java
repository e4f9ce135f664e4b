// Stand-in for the base IDE's download manager: downloads URLs (http, https, file) into a temporary folder.
package com.aptana.ide.core.io.downloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;

public class DownloadManager
{
	private final List<URL> urls = new ArrayList<URL>();
	private final List<IPath> locations = new ArrayList<IPath>();

	public void addURL(URL url)
	{
		urls.add(url);
	}

	/** Downloads each URL; an ERROR names the first one that fails (such as one the server answers 404). */
	public IStatus start(IProgressMonitor monitor)
	{
		SubMonitor sub = SubMonitor.convert(monitor, urls.size());
		for (URL url : urls)
		{
			if (sub.isCanceled())
			{
				return Status.CANCEL_STATUS;
			}
			sub.subTask(url.toString());
			try
			{
				URLConnection connection = url.openConnection();
				if (connection instanceof HttpURLConnection
						&& ((HttpURLConnection) connection).getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST)
				{
					HttpURLConnection http = (HttpURLConnection) connection;
					return new Status(IStatus.ERROR, "com.aptana.stubs", "Unable to download " + url + ": the server answered " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							+ http.getResponseCode() + ' ' + http.getResponseMessage());
				}
				String name = new File(url.getPath()).getName();
				File folder = Files.createTempDirectory("download").toFile(); //$NON-NLS-1$
				File file = new File(folder, name.isEmpty() ? "download" : name); //$NON-NLS-1$
				try (InputStream in = connection.getInputStream())
				{
					Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				locations.add(Path.fromOSString(file.getAbsolutePath()));
			}
			catch (IOException e)
			{
				return new Status(IStatus.ERROR, "com.aptana.stubs", "Unable to download " + url + ": " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			sub.worked(1);
		}
		return Status.OK_STATUS;
	}

	/** Where the downloaded files are, in the order the URLs were added. */
	public List<IPath> getContentsLocations()
	{
		return locations;
	}
}
