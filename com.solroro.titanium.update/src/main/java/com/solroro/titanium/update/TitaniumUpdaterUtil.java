package com.solroro.titanium.update;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Map;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;

import com.aptana.core.util.CollectionsUtil;
import com.aptana.core.util.IOUtil;
import com.aptana.core.util.ZipUtil;
import com.aptana.ide.core.io.downloader.DownloadManager;
import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKLocator;
import com.solroro.titanium.update.component.TitaniumComponentRelease;
import com.solroro.titanium.update.internal.TitaniumNPMRelease;
import com.solroro.titanium.update.internal.TitaniumNodeRelease;
import com.solroro.titanium.update.internal.TitaniumSDKRelease;
import com.solroro.titanium.update.module.TitaniumModuleRelease;

/**
 * Installs Titanium SDK zips into the Titanium SDK home.
 */
public class TitaniumUpdaterUtil
{
	/**
	 * The install order of a release's type: Node.js, npm packages, SDKs, modules, other components.
	 */
	public static int getReleaseTypeValue(TitaniumRelease release)
	{
		if (release instanceof TitaniumNodeRelease)
		{
			return 0;
		}
		if (release instanceof TitaniumNPMRelease)
		{
			return 1;
		}
		if (release instanceof TitaniumSDKRelease)
		{
			return 2;
		}
		if (release instanceof TitaniumModuleRelease)
		{
			return 3;
		}
		return release instanceof TitaniumComponentRelease ? 4 : 5;
	}

	/**
	 * Downloads each SDK zip (key: its URL), extracts it in the temporary folder given as its value and
	 * copies the result into the Titanium SDK home, which the SDK zips lay out (mobilesdk/&lt;os&gt;/&lt;version&gt;,
	 * modules). The SDK locator then looks again.
	 */
	public static IStatus installSDKs(IProgressMonitor monitor, Map<String, String> sdkUrlsToTempDirs)
	{
		SubMonitor sub = SubMonitor.convert(monitor, sdkUrlsToTempDirs.size() * 3);
		IPath sdkHome = TitaniumMobileSDKLocator.getInstance().getSDKPath();
		try
		{
			for (Map.Entry<String, String> entry : sdkUrlsToTempDirs.entrySet())
			{
				DownloadManager downloadManager = new DownloadManager();
				downloadManager.addURL(new URL(entry.getKey()));
				IStatus status = downloadManager.start(sub.newChild(1));
				if (!status.isOK())
				{
					return status;
				}
				File tempDir = new File(entry.getValue());
				status = ZipUtil.extract(downloadManager.getContentsLocations().get(0).toFile(), tempDir, true,
						sub.newChild(1));
				if (status.isOK())
				{
					IOUtil.copyDirectory(tempDir, sdkHome.toFile());
				}
				EFS.getLocalFileSystem().fromLocalFile(tempDir).delete(EFS.NONE, null);
				downloadManager.getContentsLocations().get(0).toFile().delete();
				if (!status.isOK())
				{
					return status;
				}
				sub.worked(1);
			}
		}
		catch (IOException | CoreException e)
		{
			return new Status(IStatus.ERROR, TitaniumUpdatePlugin.PLUGIN_ID, MessageFormat.format(
					"Unable to install the Titanium SDK: {0}", e.getMessage()), e); //$NON-NLS-1$
		}
		finally
		{
			TitaniumCorePlugin.getDefault().getSDKManager().update(TitaniumMobileSDKLocator.class);
		}
		return Status.OK_STATUS;
	}

	/**
	 * Installs the SDK zip at this URL (a file: URL for a local file).
	 */
	public static IStatus installCustomSDK(IProgressMonitor monitor, String url)
	{
		String tempDir = new File(System.getProperty("java.io.tmpdir"), "mobilesdk-" + System.currentTimeMillis()).getPath(); //$NON-NLS-1$ //$NON-NLS-2$
		return installSDKs(monitor, CollectionsUtil.newMap(url, tempDir));
	}
}
