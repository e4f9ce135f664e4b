// Stand-in for the base IDE's file-to-URL mapper: the URL a file is served at.
package com.aptana.core;

import java.net.URI;

import org.eclipse.core.filesystem.IFileStore;

public interface IURIMapper
{
	/** The URL the file is served at, or null when it is not served. */
	URI resolve(IFileStore file);
}
