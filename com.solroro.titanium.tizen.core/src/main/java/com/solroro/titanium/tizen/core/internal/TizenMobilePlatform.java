/*
 * Describes Tizen as a mobile platform with fixed type and display name, icon paths inside the
 * plugin, a support test for SDKs, and factories for command helpers. It offers no legacy helper
 * and no module support, so Node.js builds go through TizenNodeJSCommandsHelper.
 */
package com.solroro.titanium.tizen.core.internal;

import com.solroro.titanium.core.ILegacyCommandsHelper;
import com.solroro.titanium.core.INodeJSCommandsHelper;
import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.cli.NodeJSExecuter;
import com.solroro.titanium.core.mobile.IMobilePlatform;
import com.solroro.titanium.core.mobile.MobileSDKEntity;
import com.solroro.titanium.tizen.core.TizenSDKLocator;
import com.solroro.titanium.tizen.core.cli.TizenNodeJSCommandsHelper;
import com.aptana.core.util.VersionUtil;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class TizenMobilePlatform implements IMobilePlatform {

	/**
	 * Lower bound passed to VersionUtil.compareVersions in isSDKSupporting.
	 */
	private final static String MIN_SDK_VERSION = "3.1.0";
	
	public String getType() {
		return "tizen";
	}

	public String getName() {
		return "Tizen";
	}

	/**
	 * The small icon comes from elcl12 and the large one from elcl16. Both are prefixed with the
	 * plugin id.
	 */
	public IPath getIconPath(boolean smallIcon) {
		String iconPath = smallIcon ? "/icons/full/elcl12/tizen.png" : "/icons/full/elcl16/tizen.png";
		
		return Path.fromOSString("com.solroro.titanium.tizen.core"+iconPath);
	}
	
	/**
	 * Only a MobileSDKEntity whose version is at least 3.1.0 and that has a "tizen" folder under
	 * its path qualifies. For example, 3.0.2 is rejected without touching the disk, while 3.1.0
	 * passes only if <sdk>/tizen exists.
	 */
	public boolean isSDKSupporting(SDKEntity sdk) {
		if (!(sdk instanceof MobileSDKEntity)) {
			return false;
		} else if (VersionUtil.compareVersions(sdk.getVersion() , MIN_SDK_VERSION) >= 0) {
			File tizenSDK = sdk.getPath().append(getType()).toFile();
			return (tizenSDK.exists()) ? true : false;
		} else {
			return false;
		}
	}

	/**
	 * Null signals that no legacy commands helper exists for Tizen.
	 */
	public ILegacyCommandsHelper getLegacyCommandsHelper() {
		return null;
	}
	
	public boolean hasModulesSupport() {
		return false;
	}

	/**
	 * Each call builds a new helper bound to the given executer.
	 */
	public INodeJSCommandsHelper getNodeJSCommandsHelper(NodeJSExecuter nodeExecutor) {
		return new TizenNodeJSCommandsHelper(nodeExecutor);
	}

	public SDKEntity getLatestPlatformSDK() {
		return TizenSDKLocator.getInstance().getLatestVersion();
	}
}
