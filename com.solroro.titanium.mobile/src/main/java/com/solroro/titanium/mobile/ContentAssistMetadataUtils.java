package com.solroro.titanium.mobile;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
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
	 * 
	 * @return true if the metadata was copied; errors are logged
	 */
	public static boolean importContentAssistMetadata(IProject project, IProgressMonitor monitor)
	{
		try
		{
			SDKEntity sdk = TitaniumMobileSDKTools.getProjectSDK(project);
			File jsca = sdk == null ? null : sdk.getPath().append("api.jsca").toFile(); //$NON-NLS-1$
			if (jsca == null || !jsca.isFile())
			{
				return false;
			}
			Files.copy(jsca.toPath(), getMetadataFile(project).toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		}
		catch (Exception e)
		{
			MobilePlugin.getDefault().getLog().log(new Status(IStatus.ERROR, MobilePlugin.PLUGIN_ID, String.valueOf(e.getMessage()), e));
			return false;
		}
	}

	/**
	 * Removes the metadata of the SDK the project used (version) from the project's metadata folder.
	 */
	public static void deportContentAssistMetadata(IProject project, String version, IProgressMonitor monitor)
	{
		getMetadataFile(project).delete();
	}

	private static File getMetadataFile(IProject project)
	{
		return project.getWorkingLocation(MobilePlugin.PLUGIN_ID).append("api.jsca").toFile(); //$NON-NLS-1$
	}
}
