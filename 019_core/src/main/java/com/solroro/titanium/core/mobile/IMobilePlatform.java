package com.solroro.titanium.core.mobile;

import org.eclipse.core.runtime.IPath;

import com.solroro.titanium.core.ILegacyCommandsHelper;
import com.solroro.titanium.core.INodeJSCommandsHelper;
import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.cli.NodeJSExecuter;

// Placeholder for the core type being written elsewhere; drop on merge.
public interface IMobilePlatform
{
	String getType();

	String getName();

	boolean isSDKSupporting(SDKEntity sdk);

	IPath getIconPath(boolean small);

	ILegacyCommandsHelper getLegacyCommandsHelper();

	INodeJSCommandsHelper getNodeJSCommandsHelper(NodeJSExecuter executer);

	boolean hasModulesSupport();

	SDKEntity getLatestPlatformSDK();
}
