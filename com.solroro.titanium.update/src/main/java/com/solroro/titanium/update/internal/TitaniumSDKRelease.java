/*
 * Downloads and installs an SDK release from its URL into a temporary directory named by version
 * and OS. On success it writes the resolved SDK path preference into the instance scope and
 * replaces the status message with an install summary. The release is required when the SDK
 * locator finds no SDK at all, and installed when it finds this exact version. Any exception
 * during install is logged and turned into a cancel status.
 */
package com.solroro.titanium.update.internal;

import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKLocator;
import com.solroro.titanium.update.Messages;
import com.solroro.titanium.update.TitaniumRelease;
import com.solroro.titanium.update.TitaniumUpdatePlugin;
import com.solroro.titanium.update.TitaniumUpdaterUtil;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.CollectionsUtil;
import com.aptana.core.util.EclipseUtil;

import java.io.File;
import java.text.MessageFormat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;

public class TitaniumSDKRelease extends TitaniumRelease {

	private final String buildType;
	
	public TitaniumSDKRelease(String version, String url, String buildType)
	{
		super(Messages.TitaniumSDKRelease_Name, version, url);
		this.buildType = buildType;
	}

	public String getBuildType()
	{
		return buildType;
	}

	@Override
	public int workUnits()
	{
		return 5;
	}

	@Override
	public boolean isRequired()
	{
		TitaniumMobileSDKLocator locator = TitaniumMobileSDKLocator.getInstance();
		SDKEntity sdkLoc = locator.getLatestVersion();
		// True only when the locator finds no latest SDK, meaning no SDK is available.
		return (sdkLoc == null ? true : false);
	}

	@Override
	public boolean isInstalled()
	{
		return TitaniumMobileSDKLocator.getInstance().findVersion(getVersion()) != null;
	}

	@Override
	public IStatus install(char[] password, IProgressMonitor monitor)
	{
		try
		{
			// Install the Titanium SDKs
			String temp = System.getProperty("java.io.tmpdir"); //$NON-NLS-1$
			// Adds a trailing separator so the directory name can be appended directly, for
			// example "/tmp" becomes "/tmp/".
			if (!temp.endsWith(File.separator))
			{
				temp += File.separator;
			}
			String os = Platform.getOS();
			// The Mac OS identifier is shortened to "osx" for the directory name; other OS
			// identifiers are used as they are.
			if (Platform.OS_MACOSX.equals(os))
			{
				os = "osx"; //$NON-NLS-1$
			}
			// Example: temp "/tmp/", version 3.1.0 on Mac gives "/tmp/mobilesdk-3.1.0-osx".
			String titaniumSDKTmpDir = MessageFormat.format("{0}mobilesdk-{1}-{2}", temp, getVersion(), os); //$NON-NLS-1$

			// The single map entry pairs the download URL with its target temporary directory.
			IStatus status = TitaniumUpdaterUtil.installSDKs(monitor, CollectionsUtil.newMap(
					new String[] { getURL(), titaniumSDKTmpDir }));

			// Persist the Titanium SDK path in the instance scope
			if (status.isOK() == true)
			{

				// Read the current path from the instance or default scope
				IScopeContext[] contexts = new IScopeContext[] { EclipseUtil.instanceScope(),
						EclipseUtil.defaultScope() };

				// Falls back to an empty string when neither scope holds a value, and that empty
				// value is then stored in the instance scope.
				String titaniumSDKRoot = Platform.getPreferencesService().getString(
						"com.solroro.titanium.core", "TITANIUM_SDK_PATH", "", contexts); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

				IEclipsePreferences store = EclipseUtil.instanceScope().getNode("com.solroro.titanium.core"); //$NON-NLS-1$

				store.put("TITANIUM_SDK_PATH", titaniumSDKRoot); //$NON-NLS-1$

				// flush persists the node. If it throws, the catch below logs the exception and
				// cancel is returned.
				store.flush();
				// Keeps the severity, plugin, code and exception, but replaces the message with a
				// summary naming this release and version.
				status = new Status(status.getSeverity(), status.getPlugin(), status.getCode(), MessageFormat.format(
						Messages.TitaniumSDKUpdater_InstallSummary, getName(), getVersion()), status.getException());
			}

			return status;
		}
		catch (Exception e)
		{
			IdeLog.logError(TitaniumUpdatePlugin.getDefault(), e);
		}
		// Reached only after an exception has been caught and logged.
		return Status.CANCEL_STATUS;
	}

}
