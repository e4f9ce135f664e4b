// Stand-in for the base IDE's zip helper: extracts a zip archive into a folder.
package com.aptana.core.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ZipUtil
{
	/** Extracts every entry under destination, replacing existing files when overwrite is set. */
	public static IStatus extract(File zip, File destination, boolean overwrite, IProgressMonitor monitor)
	{
		try (ZipFile zipFile = new ZipFile(zip))
		{
			String root = destination.getCanonicalPath() + File.separator;
			for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements();)
			{
				ZipEntry entry = entries.nextElement();
				File file = new File(destination, entry.getName());
				if (!file.getCanonicalPath().startsWith(root))
				{
					continue;
				}
				if (entry.isDirectory())
				{
					file.mkdirs();
				}
				else if (overwrite || !file.exists())
				{
					file.getParentFile().mkdirs();
					try (InputStream in = zipFile.getInputStream(entry))
					{
						Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}
			return Status.OK_STATUS;
		}
		catch (IOException e)
		{
			return new Status(IStatus.ERROR, "com.aptana.stubs", "Unable to extract " + zip + ": " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}
}
