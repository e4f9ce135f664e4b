package com.solroro.titanium.ui.preferences;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.URIUtil;

import com.solroro.titanium.ui.preferences.TitaniumUpdatesPreferencePage.UpdateStream;

public class ProductP2Repository
{
	/**
	 * Path of the default stable update site below the prefix; {0} is the product update site.
	 */
	private static String REPOSITORY_SUFFIX_PATTERN = "appcelerator/{0}/standalone/update/stable/"; //$NON-NLS-1$
	private static final String APPC_STUDIO_UPDATE_SITE = "appc-studio"; //$NON-NLS-1$
	private static final String STUDIO_UPDATE_SITE = "studio"; //$NON-NLS-1$

	static URI REPOSITORY_TEMPLATE_URI_PREFIX = null;
	static
	{
		try
		{
			REPOSITORY_TEMPLATE_URI_PREFIX = new URI("http://preview.example/"); //$NON-NLS-1$
		}
		catch (URISyntaxException e)
		{

		}
	}

	private final String repoName;
	private String productUpdateSiteSuffix;

	/**
	 * Constructor that takes in the user-specified update site suffix. The prefix is defined by the {@link ProductP2Repository#REPOSITORY_TEMPLATE_URI_PREFIX}
	 *
	 * @param repoName
	 */
	public ProductP2Repository(String repoName, String productUpdateSite)
	{
		this.repoName = repoName;
		productUpdateSiteSuffix = productUpdateSite;
	}

	public String getRepositoryName()
	{
		return repoName;
	}

	public String getProductName()
	{
		return productUpdateSiteSuffix;
	}

	/**
	 * Get the list of repositories for the product with this {@link URI} as the {@link ProductP2Repository#REPOSITORY_TEMPLATE_URI_PREFIX}
	 *
	 * @return
	 */
	public List<URI> getRepositories()
	{
		URI productRepository = URIUtil.append(REPOSITORY_TEMPLATE_URI_PREFIX, productUpdateSiteSuffix);
		List<UpdateStream> updateStreams = Arrays.asList(UpdateStream.values());
		List<URI> repositories = new ArrayList<URI>(updateStreams.size());

		for (UpdateStream updateStream : UpdateStream.values())
		{
			URI repositoryPath = URIUtil.append(productRepository, updateStream.getStreamName());
			repositories.add(repositoryPath);
		}

		return repositories;
	}

	/**
	 * Returns the default studio product update site <code>URI</code> used for repositories. The product suffix is picked from the
	 * name of the running product.
	 *
	 * @return
	 */
	public static URI getDefaultStudioRepo()
	{
		String hostName = URIUtil.toUnencodedString(REPOSITORY_TEMPLATE_URI_PREFIX);
		try
		{
			final boolean isTitaniumStudio = Messages.ProductP2Repository_TitaniumStudioProductName.equals(Platform.getProduct().getName());
			String repositorySuffix = MessageFormat.format(REPOSITORY_SUFFIX_PATTERN,
					(isTitaniumStudio) ? STUDIO_UPDATE_SITE : APPC_STUDIO_UPDATE_SITE);

			return URIUtil.fromString(hostName.concat(repositorySuffix));
		}
		catch (URISyntaxException e)
		{
			return null;
		}
	}

	@Override
	public boolean equals(Object object)
	{
		if (object instanceof ProductP2Repository)
		{
			ProductP2Repository other = (ProductP2Repository) object;
			return productUpdateSiteSuffix.equals(other.getProductName());
		}
		else if (object instanceof String)
		{
			return productUpdateSiteSuffix.equals(object);
		}

		return super.equals(object);
	}

	@Override
	public int hashCode()
	{
		if (productUpdateSiteSuffix != null)
		{
			return productUpdateSiteSuffix.hashCode();
		}

		return super.hashCode();
	}
}
