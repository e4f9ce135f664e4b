/*
 * Describes the mobile web platform to the Titanium core: its identity, its icons, which SDKs
 * carry it and the helpers that build for it. Each helper is created lazily on first request and
 * then reused by the same platform instance, so later requests return the cached object.
 */
package com.solroro.titanium.mobileweb.core.internal;

import com.solroro.titanium.core.ILegacyCommandsHelper;
import com.solroro.titanium.core.INodeJSCommandsHelper;
import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.cli.NodeJSExecuter;
import com.solroro.titanium.core.mobile.IMobilePlatform;
import com.solroro.titanium.core.mobile.MobileSDKEntity;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKLocator;
import com.solroro.titanium.mobileweb.core.IMobileWebCoreConstants;
import com.solroro.titanium.mobileweb.core.cli.legacy.MobileWebLegacyCommandsHelper;
import com.solroro.titanium.mobileweb.core.cli.legacy.MobileWebNodeJSCommandsHelper;
import com.aptana.core.util.VersionUtil;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class MobileWebPlatform implements IMobilePlatform 
{
	private ILegacyCommandsHelper mobileWebCommandsHelper;
	private INodeJSCommandsHelper mobileWebNodeJSCommandsHelper;
	
	public String getType() {
		return IMobileWebCoreConstants.PLATFORM_TYPE;
	}

	public String getName() {
		return IMobileWebCoreConstants.PLATFORM_NAME;
	}

	public boolean isSDKSupporting(SDKEntity sdkEntity) {
		// Only mobile SDK entities qualify; any other SDK kind is rejected before its path or
		// version is read.
		if(sdkEntity instanceof MobileSDKEntity == false) {
			return false;
		}
		// Check platform exists
		IPath platformPath = sdkEntity.getPath();
		String sdkVersion = sdkEntity.getVersion();
		// Both conditions must hold: the version must be at least 1.7.0 and a mobileweb folder
		// must exist under the SDK path. A 1.6.2 SDK is therefore rejected even if the folder
		// exists.
		if(VersionUtil.compareVersions(sdkVersion, "1.7.0") >= 0 && //$NON-NLS-1$
			platformPath.append(IMobileWebCoreConstants.PLATFORM_TYPE).toFile().exists()
		) {
			return true;
		}
		return false;
	}

	public IPath getIconPath(boolean isSmall) {
		String path = isSmall ? IMobileWebCoreConstants.MOBILEWEB_ICON_SHORT : IMobileWebCoreConstants.MOBILEWEB_ICON;
		// The bundle id is joined with the icon path. For example, small gives
		// "com.solroro.titanium.mobileweb.core/icons/full/elcl12/mobileweb.png".
		return Path.fromOSString(
			"com.solroro.titanium.mobileweb.core" + path //$NON-NLS-1$
		);
	}
	
	@Override
	public ILegacyCommandsHelper getLegacyCommandsHelper() {
		if(mobileWebCommandsHelper == null) {
			mobileWebCommandsHelper = new MobileWebLegacyCommandsHelper(); 
		}

		return mobileWebCommandsHelper;
	}

	@Override
	public INodeJSCommandsHelper getNodeJSCommandsHelper(
			NodeJSExecuter nodeExecutor) {
		// The executer is used only when the helper is first created; later calls with another
		// executer still get the helper bound to the first one.
		if (mobileWebNodeJSCommandsHelper == null) {
			mobileWebNodeJSCommandsHelper = new MobileWebNodeJSCommandsHelper(
					nodeExecutor);
		}
		return mobileWebNodeJSCommandsHelper;
	}

	@Override
	public boolean hasModulesSupport() {
		return true;
	}

	@Override
	public SDKEntity getLatestPlatformSDK() {
		return TitaniumMobileSDKLocator.getInstance().getLatestVersion();
	}

}
