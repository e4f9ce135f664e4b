package com.solroro.titanium.mobile;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IPath;

/**
 * Names the content-assist metadata ({@code api.jsca}) of a Titanium SDK.
 */
public class ContentAssistMetadataUtils
{
	/** The name of an SDK's {@code <sdk>/api.jsca}, from the SDK folder, which is named by its version. */
	public static String getDisplayName(IPath jsca)
	{
		return MessageFormat.format(Messages.ContentAssistMetadataUtils_DisplayName,
				jsca.removeLastSegments(1).lastSegment());
	}
}
