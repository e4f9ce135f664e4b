package com.solroro.titanium.core;

import java.io.File;
import java.io.FileNotFoundException;

import org.eclipse.core.runtime.IPath;

import com.solroro.titanium.core.tiapp.TiManifestModel;

/**
 * Creates the models of tiapp.xml and manifest files.
 */
public final class TiModelFactory
{
	private TiModelFactory()
	{
	}

	/**
	 * @return the model of the tiapp.xml file; not valid when the file cannot be parsed
	 * @throws FileNotFoundException
	 *             if the file does not exist
	 */
	public static ITiAppModel createTiAppModel(File file) throws FileNotFoundException
	{
		if (file == null || !file.isFile())
		{
			throw new FileNotFoundException(String.valueOf(file));
		}
		return new TiAppModel(file);
	}

	public static ITiAppModel createTiAppModel(IPath location) throws FileNotFoundException
	{
		return createTiAppModel(location == null ? null : location.toFile());
	}

	/**
	 * @return the model of the manifest file
	 * @throws FileNotFoundException
	 *             if the file does not exist
	 */
	public static TiManifestModel createTiManifestModel(File file) throws FileNotFoundException
	{
		return new TiManifestModel(file);
	}

	public static TiManifestModel createTiManifestModel(IPath location) throws FileNotFoundException
	{
		return createTiManifestModel(location == null ? null : location.toFile());
	}
}
