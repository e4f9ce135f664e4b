package com.solroro.titanium.mobile;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKTools;

/**
 * The content-assist metadata ({@code api.jsca}) of a Titanium SDK: its name, and its copy in a project's metadata.
 */
public class ContentAssistMetadataUtils
{
	/** The name of an SDK's {@code <sdk>/api.jsca}, from the SDK folder, which is named by its version. */
	public static String getDisplayName(IPath jsca)
	{
		return MessageFormat.format(Messages.ContentAssistMetadataUtils_DisplayName,
				jsca.removeLastSegments(1).lastSegment());
	}

	/**
	 * Copies the api.jsca of the project's SDK into the project's metadata folder of this plug-in, where content
	 * assist reads it; a project whose SDK is not installed gets none.
	 */
	public static void importContentAssistMetadata(IProject project, IProgressMonitor monitor) throws CoreException
	{
		SDKEntity sdk = TitaniumMobileSDKTools.getProjectSDK(project);
		File jsca = sdk.getPath().append("api.jsca").toFile(); //$NON-NLS-1$
		if (!jsca.isFile())
		{
			return;
		}
		try
		{
			Files.copy(jsca.toPath(), project.getWorkingLocation(MobilePlugin.PLUGIN_ID).append("api.jsca").toFile() //$NON-NLS-1$
					.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		catch (IOException e)
		{
			throw new CoreException(new Status(IStatus.ERROR, MobilePlugin.PLUGIN_ID, e.getMessage(), e));
		}
	}
}
