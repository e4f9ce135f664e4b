/*
 * Builds a plain-text diagnostic report of the mobile tool chain: the latest Android SDK version,
 * the Android NDK release from the preferred NDK folder, the Xcode version on Mac, every Titanium
 * SDK the locator reports with details from its version file, and the known web browsers. getLog
 * calls the private helpers in a fixed order, and each one adds its line to a single
 * StringBuilder. The three version helpers return the same fallback text when a tool can't be
 * found or read, so the report shows a missing tool as a line instead of failing.
 */
package com.solroro.titanium.mobile.ui;

import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKLocator;
import com.solroro.titanium.mobile.android.AndroidSDKLocator;
import com.aptana.core.diagnostic.IDiagnosticLog;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.CollectionsUtil;
import com.aptana.core.util.IBrowserUtil;
import com.aptana.core.util.IOUtil;
import com.aptana.core.util.PlatformUtil;
import com.aptana.core.util.StringUtil;
import com.aptana.plist.PListParserFactory;
import com.aptana.ui.BrowserManager;
import com.aptana.ui.IBrowserProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

public class MobileDiagnosticLog implements IDiagnosticLog
{
	/**
	 * Fallback text returned by getXCodeVersion, getAndroidNDKVersion and getAndroidSDKVersion
	 * when the tool is absent or its version can't be read.
	 */
	private static final String UNKNOWN_UNINSTALLED = "Unknown/Uninstalled"; //$NON-NLS-1$

	/**
	 * Name of the file in each Titanium SDK folder whose key=value lines addSdkInfo copies into
	 * the report.
	 */
	private static final String VERSION_FILE = "version.txt"; //$NON-NLS-1$

	/**
	 * getLog
	 * 
	 * @see com.aptana.core.diagnostic.IDiagnosticLog
	 */
	public String getLog()
	{
		StringBuilder buf = new StringBuilder();

		// Android version
		buf.append("Android SDK Version: ").append(getAndroidSDKVersion()).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$

		buf.append("Android NDK Version: ").append(getAndroidNDKVersion()).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$

		// The Xcode line is added only on Mac, because getXCodeVersion reads a fixed path under
		// /Applications.
		if (PlatformUtil.isMac())
		{
			buf.append("XCode Version: ").append(getXCodeVersion()).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		List<SDKEntity> sdks = TitaniumMobileSDKLocator.getInstance().getAvailable();
		// With no Titanium SDKs, the whole section, including the latest line, is left out.
		if (!CollectionsUtil.isEmpty(sdks))
		{
			// The last list entry is reported as latest, so the locator's list order decides which
			// SDK that is; with [3.1.0, 3.2.0] the line reads 3.2.0.
			SDKEntity latest = sdks.get(sdks.size() - 1);
			buf.append("Latest Titanium SDK: ").append(latest.getVersion()).append("\n\n"); //$NON-NLS-1$ //$NON-NLS-2$
			for (SDKEntity sdkEntity : sdks)
			{
				addSdkInfo(buf, sdkEntity);
			}
		}

		IBrowserProvider bManager = BrowserManager.getInstance();
		List<IBrowserUtil.BrowserInfo> browsers = bManager.getWebBrowsers();
		if (!CollectionsUtil.isEmpty(browsers))
		{
			buf.append("Browsers\n"); //$NON-NLS-1$
			for (IBrowserUtil.BrowserInfo browser : browsers)
			{
				String location = browser.getLocation();
				// Empty values are replaced by placeholders, so each browser line keeps its three
				// fields.
				if (StringUtil.isEmpty(location))
				{
					location = "N/A"; //$NON-NLS-1$
				}
				String version = bManager.getBrowserVersion(browser);
				if (StringUtil.isEmpty(version))
				{
					version = "Unknown"; //$NON-NLS-1$
				}
				// Each browser becomes one indented line of the form "  - name: version
				// (location)".
				buf.append(MessageFormat.format("  - {0}: {1} ({2})\n", //$NON-NLS-1$
						browser.getName(), version, location));
			}
		}

		return buf.toString();
	}

	/**
	 * Reads CFBundleShortVersionString from the Xcode version plist at the default install path. A
	 * missing file, a missing key or an IOException while parsing all return the fallback text,
	 * and only the IOException is logged as a warning.
	 */
	private String getXCodeVersion()
	{
		try
		{
			final File plistFile = new File("/Applications/Xcode.app/Contents/version.plist"); //$NON-NLS-1$
			if (!plistFile.isFile())
			{
				return UNKNOWN_UNINSTALLED;
			}

			Map<String, Object> plist = PListParserFactory.parse(plistFile);
			Object value = plist.get("CFBundleShortVersionString"); //$NON-NLS-1$
			if (value == null)
			{
				return UNKNOWN_UNINSTALLED;
			}

			return value.toString();
		}
		catch (IOException e)
		{
			IdeLog.logWarning(MobileUIPlugin.getDefault(), e);
		}
		return UNKNOWN_UNINSTALLED;
	}

	/**
	 * Looks up the NDK folder stored under ANDROID_NDK_PATH in the com.solroro.titanium.mobile
	 * preferences and returns the trimmed contents of RELEASE.TXT inside it. An unset preference
	 * gives the fallback silently, and a missing file gives the fallback after being logged as an
	 * error.
	 */
	private String getAndroidNDKVersion()
	{
		// Read the NDK location from the preferences
		String androidNDKPath = Platform.getPreferencesService().getString("com.solroro.titanium.mobile", "ANDROID_NDK_PATH", //$NON-NLS-1$ //$NON-NLS-2$
				null, null);
		if (androidNDKPath != null)
		{
			try
			{
				IPath androidNDK = Path.fromOSString(androidNDKPath);
				File versionfile = androidNDK.append("RELEASE.TXT").toFile(); //$NON-NLS-1$
				return IOUtil.read(new FileInputStream(versionfile)).trim();
			}
			catch (FileNotFoundException e)
			{
				IdeLog.logError(MobileUIPlugin.getDefault(), e);
				return UNKNOWN_UNINSTALLED;
			}
		}
		return UNKNOWN_UNINSTALLED;
	}

	/**
	 * Asks the Android locator for its latest SDK and returns that SDK's version, or the fallback
	 * when none is found.
	 */
	private String getAndroidSDKVersion()
	{
		SDKEntity androidSDK = AndroidSDKLocator.getInstance().getLatestVersion();
		if (androidSDK == null)
		{
			return UNKNOWN_UNINSTALLED;
		}

		return androidSDK.getVersion();
	}

	/**
	 * addSdkInfo
	 * 
	 * @param buf
	 * @param sdkEntity
	 */
	private static void addSdkInfo(StringBuilder buf, SDKEntity sdkEntity)
	{
		// SDKs without a path are skipped, and so is an SDK whose version.txt can't be opened, so
		// neither gets a block in the report.
		IPath sdkPath = sdkEntity.getPath();
		if (sdkPath != null)
		{
			FileInputStream versionInputStream;

			try
			{
				File f = new File(sdkPath.toOSString(), VERSION_FILE);
				versionInputStream = new FileInputStream(f);
				String buildInfo = IOUtil.read(versionInputStream);

				// Each known key prefix is replaced, first occurrence only, by its localized
				// label; any other text in the file passes through unchanged.
				buildInfo = buildInfo.replaceFirst("version=", Messages.MobileDiagnosticLog_sdk_version_label); //$NON-NLS-1$
				buildInfo = buildInfo.replaceFirst("module_apiversion=", Messages.MobileDiagnosticLog_modulesAPI_label); //$NON-NLS-1$
				buildInfo = buildInfo.replaceFirst("timestamp=", Messages.MobileDiagnosticLog_sdk_timestamp_label); //$NON-NLS-1$
				buildInfo = buildInfo.replaceFirst("githash=", Messages.MobileDiagnosticLog_build_number_label); //$NON-NLS-1$

				buf.append(buildInfo);

				// The location line and a blank line end each SDK's block, which separates it from
				// the next one.
				buf.append(Messages.MobileDiagnosticLog_sdk_location_label).append(sdkEntity.getPath().toOSString());
				buf.append("\n\n"); //$NON-NLS-1$
			}
			catch (FileNotFoundException e1)
			{
			}
		}
	}
}
