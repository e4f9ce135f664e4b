package com.solroro.titanium.mobile.ui.portal.processor;

import java.io.File;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.MessageDialog;

import com.aptana.configurations.processor.AbstractConfigurationProcessor;
import com.aptana.configurations.processor.ConfigurationStatus;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.StringUtil;
import com.aptana.core.util.ZipUtil;
import com.aptana.ide.core.io.downloader.DownloadManager;
import com.aptana.jetty.util.epl.ajax.JSON;
import com.aptana.ui.util.UIUtils;
import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.mobile.MobilePlugin;
import com.solroro.titanium.mobile.android.AndroidSDKLocator;
import com.solroro.titanium.mobile.android.AndroidSDKTools;
import com.solroro.titanium.mobile.ui.MobileUIPlugin;

/**
 * The dashboard's Mobile SDK processor. The attributes are the dashboard's arguments: the SDK name
 * (MobileSDKConfigurationHelper's *_SDK_NAME) and, to install the Android SDK, the folder to install it into. Its
 * status holds the attribute sdkInfo, the SDK's installed and required versions
 * (MobileSDKConfigurationHelper.getVersionInfo) as JSON. Configuring installs the Android SDK from the requirements'
 * sdkURL (a .zip) into that folder and sets it as the Android SDK, then runs the Android SDK's updater for the parts
 * that need an update. A failure sets the status "error" and the attribute message.
 */
public class MobileSDKConfigurationProcessor extends AbstractConfigurationProcessor
{
	/** The SDK name, the first of the attributes; null when there is none. */
	public static String getSDKName(Object attributes)
	{
		Object[] values = attributes instanceof Object[] ? (Object[]) attributes : new Object[0];
		return values.length > 0 && values[0] instanceof String ? (String) values[0] : null;
	}

	@Override
	public ConfigurationStatus computeStatus(IProgressMonitor monitor, Object attributes)
	{
		String sdkName = getSDKName(attributes);
		if (sdkName == null)
		{
			return fail(Messages.MobileSDKConfigurationProcessor_missingSDKIdentifier);
		}
		configurationStatus.setAttribute("sdkInfo", JSON.toString(MobileSDKConfigurationHelper.getVersionInfo(sdkName))); //$NON-NLS-1$
		configurationStatus.setStatus("ok"); //$NON-NLS-1$
		return configurationStatus;
	}

	@Override
	public ConfigurationStatus configure(IProgressMonitor monitor, Object attributes)
	{
		configurationStatus.setStatus("processing"); //$NON-NLS-1$
		String sdkName = getSDKName(attributes);
		if (sdkName == null)
		{
			return fail(Messages.MobileSDKConfigurationProcessor_missingSDKIdentifier);
		}
		if (!MobileSDKConfigurationHelper.ANDROID_SDK_NAME.equalsIgnoreCase(sdkName))
		{
			return fail(MessageFormat.format(Messages.MobileSDKConfigurationProcessor_installationSupportsAndroidOnly,
					sdkName));
		}
		monitor.beginTask(Messages.MobileSDKConfigurationProcessor_installingAndroidSDK, IProgressMonitor.UNKNOWN);
		Map<String, Object> info = MobileSDKConfigurationHelper.getVersionInfo(sdkName);
		AndroidSDKLocator locator = AndroidSDKLocator.getInstance();
		if (locator.getInitializationStatus().isOK())
		{
			IdeLog.logInfo(MobileUIPlugin.getDefault(), MessageFormat.format(Messages.MobileSDKConfigurationProcessor_detectedExistingAndroid,
					locator.getSDKPath()));
		}
		else
		{
			Object[] values = (Object[]) attributes;
			String folder = values.length > 1 ? (String) values[1] : null;
			if (StringUtil.isEmpty(folder))
			{
				return fail(Messages.MobileSDKConfigurationProcessor_errorLoadingAndroidSDKPath);
			}
			IStatus installed = install((String) info.get(MobileSDKConfigurationHelper.SDK_URL), new File(folder),
					monitor);
			if (!installed.isOK())
			{
				return fail(installed.getMessage());
			}
			info = MobileSDKConfigurationHelper.getVersionInfo(sdkName);
		}
		boolean tools = Boolean.parseBoolean((String) info.get(MobileSDKConfigurationHelper.NEEDS_TOOLS_UPDATE));
		boolean platformTools = Boolean.parseBoolean((String) info
				.get(MobileSDKConfigurationHelper.NEEDS_PLATFORM_TOOLS_UPDATE));
		boolean platforms = Boolean.parseBoolean((String) info.get(MobileSDKConfigurationHelper.NEEDS_API_LEVELS_UPDATE));
		boolean addOns = Boolean.parseBoolean((String) info.get(MobileSDKConfigurationHelper.NEEDS_ADD_ONS_UPDATE));
		String message = Messages.MobileSDKConfigurationProcessor_noUpdateRequired;
		if (tools || platformTools || platforms || addOns)
		{
			monitor.subTask(Messages.MobileSDKConfigurationProcessor_updatingAndroid);
			IStatus updated = AndroidSDKTools.startAndroidInstallProcess(tools, platformTools, platforms, addOns, false,
					monitor);
			if (!updated.isOK())
			{
				return fail(MessageFormat.format(Messages.MobileSDKConfigurationProcessor_errorUpdatingAndroid,
						updated.getMessage()));
			}
			message = MessageFormat.format(Messages.MobileSDKConfigurationProcessor_updaterMessage, AndroidSDKLocator
					.getInstance().getSDKPath());
		}
		UIUtils.showMessageDialogFromBgThread(MessageDialog.INFORMATION,
				Messages.MobileSDKConfigurationProcessor_updaterTitle, message, null);
		configurationStatus.setAttribute("message", message); //$NON-NLS-1$
		configurationStatus.setStatus("ok"); //$NON-NLS-1$
		return configurationStatus;
	}

	/** Downloads the SDK archive, extracts it into the folder and sets the folder as the Android SDK. */
	private IStatus install(String sdkURL, File folder, IProgressMonitor monitor)
	{
		monitor.subTask(MessageFormat.format(Messages.MobileSDKConfigurationProcessor_installingAndroidMessage, folder));
		if (sdkURL == null || !sdkURL.endsWith(".zip")) //$NON-NLS-1$
		{
			return new Status(IStatus.ERROR, MobileUIPlugin.PLUGIN_ID, MessageFormat.format(
					Messages.MobileSDKConfigurationProcessor_unsupportedFileExtension, sdkURL));
		}
		DownloadManager download = new DownloadManager();
		try
		{
			download.addURL(new URL(sdkURL));
		}
		catch (java.net.MalformedURLException e)
		{
			return new Status(IStatus.ERROR, MobileUIPlugin.PLUGIN_ID, e.getMessage(), e);
		}
		IStatus status = download.start(monitor);
		if (status.isOK())
		{
			status = ZipUtil.extract(download.getContentsLocations().get(0).toFile(), folder, true, monitor);
		}
		if (status.isOK())
		{
			// the SDK's programs
			for (String programs : new String[] { "tools", "platform-tools" }) //$NON-NLS-1$ //$NON-NLS-2$
			{
				File[] files = new File(folder, programs).listFiles(File::isFile);
				for (File file : files == null ? new File[0] : files)
				{
					file.setExecutable(true);
				}
			}
			InstanceScope.INSTANCE.getNode(MobilePlugin.PLUGIN_ID).put("ANDROID_SDK_PATH", folder.getAbsolutePath()); //$NON-NLS-1$
			TitaniumCorePlugin.getDefault().getSDKManager().update(AndroidSDKLocator.class);
		}
		return status;
	}

	private ConfigurationStatus fail(String message)
	{
		configurationStatus.setAttribute("message", message); //$NON-NLS-1$
		configurationStatus.setStatus("error"); //$NON-NLS-1$
		return configurationStatus;
	}
}
