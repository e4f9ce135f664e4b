package com.solroro.titanium.core.mobile;

import org.eclipse.core.runtime.IPath;

import com.solroro.titanium.core.ILegacyCommandsHelper;
import com.solroro.titanium.core.INodeJSCommandsHelper;
import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.cli.NodeJSExecuter;

/**
 * A mobile platform contributed through the extension point com.solroro.titanium.core.mobilePlatforms.
 */
public interface IMobilePlatform
{
	/**
	 * The platform's deploy target name, e.g. "mobileweb"; also the CLI's --platform value.
	 */
	String getType();

	String getName();

	boolean isSDKSupporting(SDKEntity sdk);

	/**
	 * "&lt;bundle id&gt;/&lt;icon path in the bundle&gt;".
	 */
	IPath getIconPath(boolean small);

	/**
	 * The helper for SDKs before the Node.js CLI, or null.
	 */
	ILegacyCommandsHelper getLegacyCommandsHelper();

	INodeJSCommandsHelper getNodeJSCommandsHelper(NodeJSExecuter executer);

	boolean hasModulesSupport();

	SDKEntity getLatestPlatformSDK();
}
